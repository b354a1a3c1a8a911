package conversation.action

import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Opens the socket a realtime channel speaks over.
 */
internal interface TransportFactory {
    /**
     * Each call opens a new socket; listener receives that socket's events.
     */
    fun create(url: String, listener: WebSocketListener): WebSocket
}
