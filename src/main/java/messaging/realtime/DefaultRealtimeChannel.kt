/*
 * Turns a realtime socket's frames into actions for the rest of the kit, and lets callers wait for
 * one specific message. The listener's callbacks parse each batch of frames and pass them to
 * receive, which drives the handshake, subscribe and connect sequence and sends channel data to
 * receiveEvent. That maps events to actions queued in an unbounded channel, which one coroutine on
 * scope drains into onAction. The socket, the client id, the frame counter and the two message
 * maps are guarded by the instance lock. Callbacks from any socket but the current one are
 * dropped, so a replaced socket cannot change state after a reconnect.
 */
package messaging.realtime

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import conversation.action.Action
import conversation.action.TransportFactory
import dates.ConversationDates.fromEpochSeconds
import dates.ConversationDates.parseDate
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import lorlavex.api.ConnectionStatus
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.io.IOException
import sdk.conversation.model.ActivityData
import sdk.conversation.model.ActivityEvent
import sdk.conversation.model.toUserMerge
import zendesk.conversationkit.android.internal.rest.model.MessageDto
import zendesk.conversationkit.android.internal.rest.model.UserMergeDataDTO
import zendesk.conversationkit.android.model.Authentication
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.RealtimeSettings
import zendesk.conversationkit.android.model.toMessage

/**
 * Speaks Faye (Bayeux) over a WebSocket: a handshake, a subscription to the user's channel with
 * the user's authentication, then a connect that is sent again after each reply. Each event on the
 * user's channel becomes an [Action] for onAction, one at a time and in order of arrival.
 * A drop is reported as DISCONNECTED; connect() opens a new socket.
 */
internal class DefaultRealtimeChannel(
    private val url: String,
    private val realtimeSettings: RealtimeSettings,
    private val authenticationType: Authentication,
    private val transportFactory: TransportFactory,
    private val scope: CoroutineScope,
    private val onAction: suspend (Action) -> Unit = {}
) : RealtimeChannel {

    // The current socket, or null when not connected; dropped() and onMessage compare against it
    // by identity.
    private var socket: WebSocket? = null
    // Set from the handshake reply and written into every later frame; null before the handshake
    // and after a drop or disconnect.
    private var clientId: String? = null
    // Frame id counter, incremented inside the synchronized frame(), so ids run 1, 2, 3 and so on
    // over the channel's life and are not reset on reconnect.
    private var nextId = 0

    // fetchMessage calls waiting for a message id.
    private val waiters = mutableMapOf<String, CompletableDeferred<Message>>()

    // Messages that arrived while nobody waited for them; only the latest few are kept.
    private val arrived = object : LinkedHashMap<String, Message>() {
        // Called after each put: when the size goes over MAX_ARRIVED the oldest entry is evicted,
        // so storing a 51st unclaimed message removes the first one and 50 remain.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Message>?) = size > MAX_ARRIVED
    }

    // Unbounded, so trySend from socket threads never suspends or fails for lack of room; actions
    // reach onAction in the order they were sent.
    private val actions = Channel<Action>(Channel.UNLIMITED)

    // The user's Bayeux channel; receive matches each incoming frame's channel against it to
    // recognise events.
    private val subscription = "/sdk/apps/${realtimeSettings.appId}/appusers/${realtimeSettings.userId}"

    init {
        // A single consumer runs onAction for one action at a time, so a slow onAction delays
        // later actions but never reorders them; the loop lives as long as scope.
        scope.launch { for (action in actions) onAction(action) }
    }

    @Synchronized
    override fun connect() {
        // Does nothing when a socket already exists or realtime is disabled, so repeated calls
        // never open a second socket; the handshake is sent from onOpen.
        if (socket == null && realtimeSettings.enabled) socket = transportFactory.create(url, listener)
    }

    // Sends a disconnect frame and closes the socket under the lock, then reports DISCONNECTED
    // outside it; with no socket it returns at once and reports nothing.
    override fun disconnect() {
        synchronized(this) {
            val webSocket = socket ?: return
            webSocket.send(frame(DISCONNECT))
            webSocket.close(NORMAL_CLOSURE, null)
            // Cleared here so the close callbacks that follow see a different socket in dropped()
            // and do not report DISCONNECTED a second time.
            socket = null
            clientId = null
        }
        actions.trySend(Action.RealtimeConnectionStatusUpdate(ConnectionStatus.DISCONNECTED))
    }

    /**
     * Returns the message at once if it has already arrived, otherwise waits for it.
     */
    override suspend fun fetchMessage(messageId: String): Message {
        // Under the lock, a message already stored is removed and returned at once; otherwise the
        // caller gets the deferred for that id, shared with any other caller waiting for the same
        // id.
        val waiter = synchronized(this) {
            arrived.remove(messageId)?.let { return it }
            waiters.getOrPut(messageId) { CompletableDeferred() }
        }
        return try {
            // Completed by arrive() when the message comes in; if the coroutine is cancelled,
            // await throws and the finally block still runs.
            waiter.await()
        } finally {
            // Also runs on cancellation, so a later arrival of this id is stored in arrived rather
            // than completing an abandoned deferred.
            synchronized(this) { waiters.remove(messageId) }
        }
    }

    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            // Opens the Bayeux exchange; the server's reply comes back on the HANDSHAKE channel
            // and is handled in receive.
            webSocket.send(frame(HANDSHAKE, "version" to "1.0", "supportedConnectionTypes" to listOf(WEBSOCKET)))
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // Frames from a socket that disconnect() or a drop has already replaced are ignored.
            if (webSocket !== synchronized(this@DefaultRealtimeChannel) { socket }) return
            try {
                // One WebSocket text holds a JSON array of Bayeux messages, handled in order; an
                // exception in any of them ends the handling of the rest of that array.
                framesAdapter.fromJson(text)?.forEach { receive(webSocket, it) }
            } catch (e: IOException) {
                // A frame that is not JSON is ignored.
            } catch (e: JsonDataException) {
                // An event that does not fit its type is ignored.
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answers the server's close with a normal close, then treats the socket as dropped.
            webSocket.close(NORMAL_CLOSURE, null)
            dropped(webSocket)
        }

        // dropped() acts only for the current socket, so whichever of onClosing, onClosed and
        // onFailure comes first reports DISCONNECTED and the others do nothing.
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = dropped(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = dropped(webSocket)
    }

    private fun receive(webSocket: WebSocket, message: Map<String, Any?>) {
        // Only a JSON true counts; a missing, false or non-boolean value is treated as failure.
        val successful = message["successful"] == true
        when (message["channel"]) {
            HANDSHAKE -> if (successful) {
                // Stored before the next frames are built, because frame() writes clientId into
                // each of them.
                synchronized(this) { clientId = message["clientId"] as? String }
                // Subscribe and the first connect are sent back to back, without waiting for the
                // subscribe reply.
                webSocket.send(frame(SUBSCRIBE, "subscription" to subscription, "ext" to authenticationExt()))
                webSocket.send(frame(CONNECT, "connectionType" to WEBSOCKET))
            } else {
                fail(webSocket)
            }
            SUBSCRIBE -> if (successful) {
                // CONNECTED_REALTIME is reported only once the subscription succeeds, not after
                // the handshake.
                actions.trySend(Action.RealtimeConnectionStatusUpdate(ConnectionStatus.CONNECTED_REALTIME))
            } else {
                fail(webSocket)
            }
            // Each successful connect reply is answered with a new connect, so one is always
            // outstanding; a failed reply closes the socket.
            CONNECT -> if (successful) webSocket.send(frame(CONNECT, "connectionType" to WEBSOCKET)) else fail(webSocket)
            // A frame on the user's channel without a data map is ignored.
            subscription -> (message["data"] as? Map<*, *>)?.let { receiveEvent(it) }
        }
    }

    /**
     * Maps an event on the user's channel to its action. Unknown types, typing by the user
     * themselves and events missing what their action needs are ignored.
     */
    private fun receiveEvent(data: Map<*, *>) {
        // Read once from data.conversation.id; message, activity and conversation events need it,
        // user:merge does not.
        val conversationId = (data["conversation"] as? Map<*, *>)?.get("id") as? String
        val action = when (data["type"]) {
            "message" -> conversationId?.let {
                // The Message is handed to arrive() while the action is being built, so a waiting
                // fetchMessage call can get it before onAction runs; its received time is
                // converted from epoch seconds.
                messageAdapter.fromJsonValue(data["message"])?.let { dto ->
                    Action.MessageReceived(conversationId, toMessage(dto, fromEpochSeconds(dto.received), dto.id).also(::arrive))
                }
            }
            "activity" -> (data["activity"] as? Map<*, *>)?.let { activity ->
                val activityData = ActivityData.values().find { it.type == activity["type"] }
                // Both values are matched by their wire strings; an unmatched author type stays
                // null and does not by itself drop the event.
                val authorType = AuthorType.values().find { it.value == activity["authorType"] }
                // For example, CONVERSATION_READ by a USER passes, any other activity by a USER is
                // dropped, and any known activity by a non-user author passes.
                if (conversationId == null || activityData == null ||
                    (authorType == AuthorType.USER && activityData != ActivityData.CONVERSATION_READ)
                ) {
                    null
                } else {
                    Action.ActivityEventReceived(
                        ActivityEvent(
                            conversationId,
                            activityData,
                            activity["authorId"] as? String,
                            authorType,
                            activity["avatarUrl"] as? String,
                            parseDate(activity["timestamp"] as? String)
                        )
                    )
                }
            }
            "conversation:added" -> conversationId?.let { Action.ConversationAdded(it) }
            "conversation:removed" -> conversationId?.let { Action.ConversationRemoved(it) }
            "user:merge" -> userMergeAdapter.fromJsonValue(data["userMerge"])?.let {
                // Converts the merge DTO into the domain model carried by the action.
                Action.UserMergeReceived(it.toUserMerge())
            }
            else -> null
        }
        // The result is ignored; on this unbounded channel trySend cannot fail for lack of room.
        action?.let { actions.trySend(it) }
    }

    // Either completes and removes the waiter for this id, or, when nobody waits, stores the
    // message for a later fetchMessage.
    private fun arrive(message: Message) {
        synchronized(this) {
            waiters.remove(message.id)?.complete(message) ?: arrived.put(message.id, message)
        }
    }

    // Becomes the ext field of the subscribe frame, carrying the credential that matches the
    // authentication type; an unauthenticated user subscribes with an empty ext.
    private fun authenticationExt(): Map<String, String> = when (authenticationType) {
        is Authentication.Jwt -> mapOf("jwt" to authenticationType.jwt)
        is Authentication.SessionToken -> mapOf("sessionToken" to authenticationType.sessionToken)
        is Authentication.Unauthenticated -> emptyMap()
    }

    // Used for every unsuccessful meta reply; it closes the socket and calls dropped() at once
    // rather than waiting for a close callback.
    private fun fail(webSocket: WebSocket) {
        webSocket.close(NORMAL_CLOSURE, null)
        dropped(webSocket)
    }

    // Reports DISCONNECTED at most once per socket: only for the current one, which it clears
    // together with the client id.
    private fun dropped(webSocket: WebSocket) {
        synchronized(this) {
            if (webSocket !== socket) return
            socket = null
            clientId = null
        }
        actions.trySend(Action.RealtimeConnectionStatusUpdate(ConnectionStatus.DISCONNECTED))
    }

    /**
     * One Bayeux message, sent as a one-element array.
     */
    @Synchronized
    private fun frame(channel: String, vararg fields: Pair<String, Any>): String =
        framesAdapter.toJson(
            listOf(mapOf("channel" to channel, "id" to (++nextId).toString(), "clientId" to clientId) + fields)
        )

    private companion object {
        const val HANDSHAKE = "/meta/handshake"
        const val SUBSCRIBE = "/meta/subscribe"
        const val CONNECT = "/meta/connect"
        const val DISCONNECT = "/meta/disconnect"
        const val WEBSOCKET = "websocket"
        // WebSocket close code for a normal closure, used for every close made here.
        const val NORMAL_CLOSURE = 1000
        const val MAX_ARRIVED = 50

        // Moshi with Kotlin reflection, shared by all instances through the companion.
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        // Reads and writes arrays of untyped maps. frame() puts channel, id and clientId first and
        // then the extra fields, so on a fresh channel the third frame is a one-element array
        // holding channel /meta/connect, id "3", the client id and connectionType websocket.
        val framesAdapter = moshi.adapter<List<Map<String, Any?>>>(
            Types.newParameterizedType(List::class.java, Map::class.java)
        )
        val messageAdapter = moshi.adapter(MessageDto::class.java)
        val userMergeAdapter = moshi.adapter(UserMergeDataDTO::class.java)
    }
}
