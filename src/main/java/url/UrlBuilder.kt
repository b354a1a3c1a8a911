package url

/**
 * Turns the realtime base url from the settings into the socket's url: http(s) becomes ws(s),
 * and the faye path is added when the base url does not end with it.
 */
internal class UrlBuilder(private val baseUrl: String) {
    fun build(): String {
        val url = baseUrl.trimEnd('/')
            .replaceFirst(Regex("^http(s?)://"), "ws$1://")
        return if (url.endsWith(FAYE_PATH)) url else url + FAYE_PATH
    }

    private companion object {
        const val FAYE_PATH = "/faye"
    }
}
