// A stand-in for the messaging backend's realtime endpoint, for tests and launchers: not the real service.
// One Faye (Bayeux) session over one WebSocket that MessagingBackendStub upgrades at /faye.
package stubs.backend

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.internal.ws.RealWebSocket
import java.util.UUID
import java.util.concurrent.TimeUnit

internal class FayeSession(private val backend: MessagingBackendStub) : WebSocketListener() {

    @Volatile private var socket: WebSocket? = null
    @Volatile var clientId: String? = null
        private set
    val subscriptions: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    private var connects = 0

    override fun onOpen(webSocket: WebSocket, response: Response) {
        socket = webSocket
        backend.sessionOpened(this)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val parsed = backend.parse(text)
        val messages = (parsed as? List<*>) ?: listOf(parsed)
        val replies = messages.filterIsInstance<Map<*, *>>().mapNotNull { reply(it) }
        if (replies.isNotEmpty()) send(replies)
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(1000, null)
        backend.sessionClosed(this)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        backend.sessionClosed(this)
    }

    /** Pushes [data] on [channel] if this session subscribed to it. */
    fun push(channel: String, data: Any?) {
        if (channel in subscriptions) send(listOf(mapOf("channel" to channel, "data" to data, "id" to UUID.randomUUID().toString())))
    }

    /**
     * Drops the socket without a closing handshake, as a lost connection would: the client sees a failure.
     * A server-side socket cannot be cancelled, so its underlying stream is closed.
     */
    fun drop() {
        val streams = RealWebSocket::class.java.getDeclaredField("streams").apply { isAccessible = true }.get(socket)
        (streams as? RealWebSocket.Streams)?.source?.close()
        backend.sessionClosed(this)
    }

    private fun send(messages: List<Map<String, Any?>>) {
        socket?.send(backend.json(messages))
    }

    private fun reply(message: Map<*, *>): Map<String, Any?>? {
        val channel = message["channel"] as? String ?: return null
        val base = mapOf("channel" to channel, "id" to message["id"], "clientId" to clientId)
        if (channel != "/meta/handshake" && (clientId == null || message["clientId"] != clientId)) {
            return base + mapOf("successful" to false, "error" to "401::Unknown client", "advice" to mapOf("reconnect" to "handshake"))
        }
        return when (channel) {
            "/meta/handshake" -> {
                clientId = UUID.randomUUID().toString()
                base + mapOf(
                    "clientId" to clientId, "successful" to true, "version" to "1.0",
                    "supportedConnectionTypes" to listOf("websocket"),
                    "advice" to mapOf("reconnect" to "retry", "interval" to 0, "timeout" to backend.connectHoldMillis),
                )
            }
            "/meta/subscribe" -> {
                val subscription = message["subscription"] as? String ?: ""
                val refusal = backend.subscriptionRefusal(subscription)
                if (refusal == null) subscriptions += subscription
                base + mapOf("subscription" to subscription, "successful" to (refusal == null), "error" to refusal)
            }
            "/meta/connect" -> {
                val answer = base + mapOf("successful" to true, "advice" to mapOf("reconnect" to "retry", "interval" to 0))
                // The first connect is answered at once; later ones are held, as a long poll would be.
                if (connects++ == 0) answer else {
                    backend.executor.schedule({ if (socket != null && clientId != null) send(listOf(answer)) },
                        backend.connectHoldMillis, TimeUnit.MILLISECONDS)
                    null
                }
            }
            "/meta/disconnect" -> {
                send(listOf(base + mapOf("successful" to true)))
                clientId = null
                subscriptions.clear()
                socket?.close(1000, "disconnected")
                backend.sessionClosed(this)
                null
            }
            else -> base + mapOf("successful" to false, "error" to "403::Publishing is not allowed")
        }
    }
}
