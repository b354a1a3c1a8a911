package uri

import logging.Logger

/**
 * The handler a rendering has until one is set: it only logs the link.
 */
object DefaultUriHandler : UriHandler {

    private const val TAG = "DefaultUriHandler"

    override fun onUriClicked(uri: String) {
        // Only warns; the link is not opened, so a tap shows nothing.
        Logger.warn(TAG, "No UriHandler set, link not opened: $uri")
    }
}
