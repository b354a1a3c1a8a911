package ui

/** Style resources looked up by the views, one `val name = R.style.name` a line. */
object StyleIds {
}
