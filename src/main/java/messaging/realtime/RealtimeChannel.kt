package messaging.realtime

import zendesk.conversationkit.android.model.Message

/**
 * A channel that manages the connection to the realtime backend.
 */
interface RealtimeChannel {
    /**
     * Connect to the realtime backend.
     */
    fun connect()

    /**
     * Disconnect from the realtime backend.
     */
    fun disconnect()

    /**
     * Suspends until the message with this id has been fetched from the backend.
     */
    suspend fun fetchMessage(messageId: String): Message
}
