package conversation.action

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Opens an OkHttp WebSocket; every socket shares this factory's client.
 */
internal class DefaultTransportFactory : TransportFactory {
    /**
     * One client for all sockets, so they share its connection pool and dispatcher.
     */
    private val okHttpClient = OkHttpClient()

    override fun create(url: String, listener: WebSocketListener): WebSocket =
        okHttpClient.newWebSocket(Request.Builder().url(url).build(), listener)
}
