package uri

/**
 * Opens a link tapped in a message.
 */
fun interface UriHandler {
    /**
     * A fun interface, so a lambda can be passed as a handler.
     */
    fun onUriClicked(uri: String)
}
