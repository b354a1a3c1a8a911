package ui

/** Theme attributes looked up by the views, one `val name = R.attr.name` a line. */
object AttrIds {
}
