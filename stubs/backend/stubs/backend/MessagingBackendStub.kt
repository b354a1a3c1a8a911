// A stand-in for the messaging backend, for tests and launchers: not the real service.
// An in-memory server on OkHttp's MockWebServer (127.0.0.1, a free port) that keeps users, conversations,
// messages and uploads, serves the settings and the conversation field definitions, and pushes what
// changes over a Faye WebSocket (FayeSession). Tests act as the business side through its public methods.
package stubs.backend

import com.squareup.moshi.Moshi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.Closeable
import java.net.InetAddress
import java.time.Instant
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

class MessagingBackendStub : Closeable {

    class User(val id: String, var externalId: String?, val sessionToken: String?) {
        var locale: String? = null
        val pushTokens = mutableMapOf<String, String>()
        val conversationIds = mutableListOf<String>()
    }

    class Conversation(val id: String, val userId: String, val createRequest: Map<String, Any?>) {
        var metadata: Map<String, Any?>? = null
        val messages = mutableListOf<Map<String, Any?>>()
        val activities = mutableListOf<Map<String, Any?>>()
        val postbacks = mutableListOf<Map<String, Any?>>()
        val referrals = mutableListOf<Map<String, Any?>>()
        var userLastRead: Double? = null
        var createdAt = 0.0
        /** When it last changed: its newest message, else its creation; the list is newest first. */
        val lastActivity: Double get() = messages.lastOrNull()?.get("received") as Double? ?: createdAt
    }

    class Upload(val conversationId: String, val messageId: String, val fileName: String, val mimeType: String,
                 val bytes: ByteArray, val author: Any?, val message: Any?)

    private val server = MockWebServer()
    private val jsonAdapter = Moshi.Builder().build().adapter(Any::class.java)
    internal val executor: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor { Thread(it, "backend-stub").apply { isDaemon = true } }
    private val sessions = CopyOnWriteArrayList<FayeSession>()
    private val lock = Any()
    private var nextId = 0
    private var lastTime = 0.0

    val appId = "stub-app"
    val integrationId = "stub-integration"
    val users = linkedMapOf<String, User>()
    val conversations = linkedMapOf<String, Conversation>()
    val uploads = CopyOnWriteArrayList<Upload>()

    // Rules and answers a test may change.
    @Volatile var multiConversationsEnabled = true
    /** The most conversations one user may have; null for no limit. */
    @Volatile var conversationLimit: Int? = null
    @Volatile var settingsWithIntegrationId = true
    /** When set, the settings endpoint answers this HTTP status with an error body. */
    @Volatile var settingsErrorCode: Int? = null
    @Volatile var fieldDefinitions: List<Map<String, Any?>> = emptyList()
    @Volatile var fieldsErrorCode: Int? = null
    /** While true, every request carrying the user's credentials (and every realtime subscription) gets 401. */
    @Volatile var credentialsRefused = false
    /** A message request body larger than this is refused with 413. */
    @Volatile var maxMessageBytes = 4096L
    @Volatile var maxUploadBytes = 1024L * 1024
    /** When set, a postback is answered with this HTTP status. */
    @Volatile var postbackErrorCode: Int? = null
    @Volatile var conversationsPageSize = 10
    /** When set, listing a user's conversations answers this HTTP status with an error body. */
    @Volatile var conversationsErrorCode: Int? = null
    @Volatile var messagesPageSize = 20
    @Volatile var connectHoldMillis = 25_000L
    /** The colours the settings give for each mode, by ColorTheme property name. */
    @Volatile var lightColors: Map<String, String> = mapOf("primaryColor" to "#0B5394", "textColor" to "#1B1B1B", "accentColor" to "#6AA84F")
    @Volatile var darkColors: Map<String, String> = mapOf("primaryColor" to "#9FC5E8", "textColor" to "#F3F3F3", "accentColor" to "#B6D7A8")

    /** The REST base URL, `http://127.0.0.1:<port>/`. */
    val baseUrl: String get() = "http://${InetAddress.getLoopbackAddress().hostAddress}:${server.port}/"
    /** The realtime (Faye WebSocket) URL; a WebSocket upgrade is accepted on any path. */
    val realtimeUrl: String get() = baseUrl.replaceFirst("http", "ws") + "faye"
    /** The settings URL a caller passes to the SDK's start; any GET under /settings answers them. */
    val settingsUrl: String get() = baseUrl + "settings"

    fun start(): MessagingBackendStub {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.getHeader("Upgrade").equals("websocket", ignoreCase = true)) {
                    MockResponse().withWebSocketUpgrade(FayeSession(this@MessagingBackendStub))
                } else try {
                    synchronized(lock) { route(request) }
                } catch (e: HttpError) {
                    errorResponse(e.code, e.message ?: "")
                }
        }
        server.start(InetAddress.getLoopbackAddress(), 0)
        return this
    }

    override fun close() {
        sessions.forEach { it.drop() }
        executor.shutdownNow()
        server.shutdown()
    }

    // ---- Test hooks: the business side ----

    /** Posts a text reply from the business side and pushes it; returns the message id. */
    fun postBusinessReply(conversationId: String, text: String, name: String = "Agent", avatarUrl: String? = null): String =
        postBusinessMessage(conversationId, mapOf("type" to "text", "text" to text), name, avatarUrl)

    /** Posts any message content (MessageDto fields such as type, text, actions, items) from the business side. */
    fun postBusinessMessage(conversationId: String, content: Map<String, Any?>, name: String = "Agent", avatarUrl: String? = null,
                            push: Boolean = true): String =
        synchronized(lock) {
            val conversation = conversation(conversationId)
            val message = content + mapOf("id" to newId("m"), "received" to now(), "authorType" to "business",
                "authorId" to "business", "displayName" to name, "avatarUrl" to avatarUrl)
            conversation.messages += message
            if (push) pushConversationEvent(conversation, "message", "message" to message)
            message["id"] as String
        }

    fun postBusinessTyping(conversationId: String, typing: Boolean = true, avatarUrl: String? = null) = synchronized(lock) {
        val conversation = conversation(conversationId)
        pushConversationEvent(conversation, "activity", "activity" to mapOf("type" to if (typing) "typing:start" else "typing:stop",
            "authorType" to "business", "authorId" to "business", "avatarUrl" to avatarUrl, "timestamp" to iso(now())))
    }

    /** The business side starts a conversation with the user; it is pushed as added. */
    fun addConversation(userId: String, push: Boolean = true): String = synchronized(lock) {
        val conversation = newConversation(user(userId), emptyMap())
        if (push) pushConversationEvent(conversation, "conversation:added")
        conversation.id
    }

    /** Pushes any [data] on the user's channel (for events this stub does not produce itself). */
    fun push(userId: String, data: Map<String, Any?>) {
        val channel = userChannel(userId)
        sessions.forEach { it.push(channel, data) }
    }

    /** Drops every realtime socket, as a lost connection would. */
    fun dropRealtime() = sessions.forEach { it.drop() }

    fun userChannel(userId: String) = "/sdk/apps/$appId/appusers/$userId"

    fun user(userId: String): User = synchronized(lock) { users[userId] ?: throw HttpError(404, "No user $userId") }

    fun conversation(conversationId: String): Conversation =
        synchronized(lock) { conversations[conversationId] ?: throw HttpError(404, "No conversation $conversationId") }

    // ---- Realtime sessions ----

    internal fun sessionOpened(session: FayeSession) { sessions += session }

    internal fun sessionClosed(session: FayeSession) { sessions -= session }

    /** Null when the subscription is allowed, else the Bayeux error. */
    internal fun subscriptionRefusal(subscription: String): String? = synchronized(lock) {
        val userId = subscription.removePrefix(userChannel(""))
        when {
            !subscription.startsWith(userChannel("")) || userId !in users -> "403::Unknown channel"
            credentialsRefused -> "401::Unauthorized"
            else -> null
        }
    }

    internal fun parse(text: String): Any? = jsonAdapter.fromJson(text)

    internal fun json(value: Any?): String = jsonAdapter.toJson(value)

    // ---- REST ----

    private class HttpError(val code: Int, message: String) : Exception(message)

    private fun errorResponse(code: Int, description: String) =
        respond(mapOf("error" to mapOf("code" to code.toString(), "description" to description)), code)

    private fun respond(body: Any?, code: Int = 200) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(json(body))

    private fun empty() = MockResponse().setResponseCode(200)

    private fun route(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val segments = url.pathSegments
        val method = request.method ?: ""
        if (segments.firstOrNull() == "settings" && method == "GET") return settings()
        if (segments == listOf("embeddable", "messaging", "custom_ticket_fields") && method == "GET") {
            return fieldsErrorCode?.let { errorResponse(it, "Field definitions unavailable") } ?: respond(fieldDefinitions)
        }
        if (segments.size == 3 && segments[0] == "files" && method == "GET") {
            val upload = uploads.firstOrNull { it.messageId == segments[1] } ?: throw HttpError(404, "No file")
            return MockResponse().setHeader("Content-Type", upload.mimeType).setBody(Buffer().write(upload.bytes))
        }
        if (segments.size < 4 || segments[0] != "v2" || segments[1] != "apps") throw HttpError(404, "No route ${url.encodedPath}")
        if (segments[2] != appId) throw HttpError(404, "No app ${segments[2]}")
        val path = segments.drop(3)
        val body = request.body.clone().readUtf8()
        if (path == listOf("appusers") && method == "POST") return createUser(request.getHeader("x-smooch-clientid"))
        if (request.getHeader("Authorization").isNullOrBlank() || credentialsRefused) throw HttpError(401, "Invalid credentials")
        if (path == listOf("login") && method == "POST") return login(parseMap(body))
        return when (path[0]) {
            "appusers" -> userRoute(user(path[1]), path.drop(2), method, url.queryParameter("offset"), parseMap(body))
            "conversations" -> conversationRoute(conversation(path[1]), path.drop(2), method, request)
            else -> throw HttpError(404, "No route ${url.encodedPath}")
        }
    }

    private fun userRoute(user: User, path: List<String>, method: String, offset: String?, body: Map<String, Any?>): MockResponse =
        when {
            path.isEmpty() && method == "GET" -> respond(appUserResponse(user))
            path.isEmpty() && method == "PUT" -> { user.locale = body["locale"] as? String; empty() }
            path == listOf("logout") && method == "POST" -> empty()
            path.size == 2 && path[0] == "clients" && method == "PUT" -> {
                user.pushTokens[path[1]] = body["pushId"] as? String ?: throw HttpError(400, "Missing pushId")
                empty()
            }
            path == listOf("conversations") && method == "GET" && conversationsErrorCode != null ->
                errorResponse(conversationsErrorCode ?: 500, "Conversations unavailable")
            path == listOf("conversations") && method == "GET" -> {
                val from = offset?.toIntOrNull() ?: 0
                val ids = user.conversationIds.sortedByDescending { conversations.getValue(it).lastActivity }.drop(from)
                respond(mapOf("conversations" to ids.take(conversationsPageSize).map { conversationDto(conversations.getValue(it)) },
                    "pagination" to mapOf("hasMore" to (ids.size > conversationsPageSize))))
            }
            path == listOf("conversations") && method == "POST" -> {
                if (user.conversationIds.isNotEmpty() && !multiConversationsEnabled) {
                    throw HttpError(400, "Multiple conversations are disabled")
                }
                if (user.conversationIds.size >= (conversationLimit ?: Int.MAX_VALUE)) throw HttpError(403, "Conversation limit reached")
                respond(conversationResponse(newConversation(user, body)), 201)
            }
            else -> throw HttpError(404, "No route")
        }

    private fun conversationRoute(conversation: Conversation, path: List<String>, method: String, request: RecordedRequest): MockResponse {
        val body = if (path == listOf("files")) emptyMap<String, Any?>() else parseMap(request.body.clone().readUtf8())
        return when {
            path.isEmpty() && method == "GET" -> respond(conversationResponse(conversation))
            path.isEmpty() && method == "PUT" -> {
                @Suppress("UNCHECKED_CAST")
                (body["metadata"] as? Map<String, Any?>)?.let { conversation.metadata = it }
                respond(conversationResponse(conversation))
            }
            path == listOf("messages") && method == "GET" -> respond(messagePage(conversation, request.requestUrl!!.queryParameter("before")))
            path == listOf("messages") && method == "POST" -> {
                if (request.bodySize > maxMessageBytes) throw HttpError(413, "Message too large")
                val message = storeUserMessage(conversation, body["author"], body["message"] as? Map<*, *> ?: emptyMap<String, Any?>())
                respond(mapOf("messages" to listOf(message)), 201)
            }
            path == listOf("files") && method == "POST" -> upload(conversation, request)
            path == listOf("activity") && method == "POST" -> {
                conversation.activities += body
                if ((body["activityData"] as? Map<*, *>)?.get("type") == "conversation:read") {
                    conversation.userLastRead = now()
                    pushConversationEvent(conversation, "activity", "activity" to mapOf("type" to "conversation:read",
                        "authorType" to "user", "authorId" to conversation.userId, "timestamp" to iso(conversation.userLastRead)))
                }
                empty()
            }
            path == listOf("postback") && method == "POST" -> {
                postbackErrorCode?.let { throw HttpError(it, "Postback refused") }
                conversation.postbacks += body; empty()
            }
            path == listOf("referral") && method == "POST" -> {
                conversation.referrals += body
                respond(conversationResponse(conversation))
            }
            else -> throw HttpError(404, "No route")
        }
    }

    private fun upload(conversation: Conversation, request: RecordedRequest): MockResponse {
        if (request.bodySize > maxUploadBytes) throw HttpError(413, "File too large")
        val boundary = request.getHeader("Content-Type")?.toMediaType()?.parameter("boundary") ?: throw HttpError(400, "Not multipart")
        val parts = mutableMapOf<String, Pair<String?, ByteArray>>()
        var mimeType = "application/octet-stream"
        MultipartReader(request.body.clone(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"] ?: ""
                val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                if (name == "source") part.headers["Content-Type"]?.let { mimeType = it }
                parts[name] = fileName to part.body.readByteArray()
            }
        }
        val (fileName, bytes) = parts["source"] ?: throw HttpError(400, "No source part")
        val author = parts["author"]?.let { parse(String(it.second)) }
        val metadata = parts["message"]?.let { parse(String(it.second)) }
        val id = newId("m")
        val name = fileName ?: "file"
        uploads += Upload(conversation.id, id, name, mimeType, bytes, author, metadata)
        val image = mimeType.startsWith("image/")
        val content = mapOf("type" to if (image) "image" else "file", "text" to name.takeUnless { image },
            "mediaUrl" to "${baseUrl}files/$id/$name", "mediaType" to mimeType, "mediaSize" to bytes.size,
            "metadata" to (metadata as? Map<*, *>)?.get("metadata"))
        val message = storeUserMessage(conversation, author, content, id)
        executor.execute { synchronized(lock) { pushConversationEvent(conversation, "message", "message" to message) } }
        return respond(mapOf("messageId" to id), 201)
    }

    private fun settings(): MockResponse {
        settingsErrorCode?.let { return errorResponse(it, "Settings unavailable") }
        val integration = integrationId.takeIf { settingsWithIntegrationId }
        return respond(mapOf(
            "enabled" to true,
            "sunCoConfig" to mapOf(
                "app" to mapOf("id" to appId, "settings" to mapOf("enabled" to true, "multiConversationsEnabled" to multiConversationsEnabled)),
                "integration" to mapOf("id" to integration, "enabled" to true,
                    "canUserCreateMoreConversations" to ((conversationLimit ?: Int.MAX_VALUE) > 1)),
                "baseUrl" to baseUrl,
            ),
            "messagingSettings" to mapOf("integrationId" to integration, "enabled" to true, "title" to "Messaging stand-in",
                "description" to "Replies within minutes", "lightTheme" to lightColors, "darkTheme" to darkColors),
            "conversationSettings" to emptyMap<String, Any?>(),
            "webSettings" to emptyMap<String, Any?>(),
        ))
    }

    // ---- State ----

    private fun createUser(clientId: String?): MockResponse {
        if (clientId.isNullOrBlank()) throw HttpError(400, "Missing client id")
        val user = User(newId("u"), null, newId("session-"))
        users[user.id] = user
        return respond(appUserResponse(user), 201)
    }

    private fun login(body: Map<String, Any?>): MockResponse {
        val externalId = body["userId"] as? String ?: throw HttpError(400, "Missing userId")
        val anonymous = (body["appUserId"] as? String)?.let { users[it] }?.takeIf { it.externalId == null }
        val user = users.values.firstOrNull { it.externalId == externalId }
            ?: anonymous?.apply { this.externalId = externalId }
            ?: User(newId("u"), externalId, null).also { users[it.id] = it }
        return respond(appUserResponse(user))
    }

    private fun newConversation(user: User, request: Map<String, Any?>): Conversation {
        val conversation = Conversation(newId("c"), user.id, request).apply { createdAt = now() }
        conversations[conversation.id] = conversation
        user.conversationIds += conversation.id
        (request["text"] as? String)?.takeIf { it.isNotEmpty() }?.let {
            conversation.messages += mapOf("id" to newId("m"), "received" to now(), "authorType" to "business", "authorId" to "business",
                "type" to "text", "text" to it)
        }
        return conversation
    }

    private fun storeUserMessage(conversation: Conversation, author: Any?, content: Map<*, *>, id: String = newId("m")): Map<String, Any?> {
        val authorMap = author as? Map<*, *>
        val message = content.entries.associate { it.key.toString() to it.value } + mapOf("id" to id, "received" to now(),
            "authorType" to (authorMap?.get("type") ?: "user"), "authorId" to (authorMap?.get("userId") ?: conversation.userId),
            "externalId" to (authorMap?.get("client") as? Map<*, *>)?.get("id"))
        conversation.messages += message
        return message
    }

    private fun messagePage(conversation: Conversation, before: String?): Map<String, Any?> {
        val limit = before?.toDoubleOrNull()?.takeIf { it > 0 } ?: Double.MAX_VALUE
        val older = conversation.messages.filter { (it["received"] as Double) < limit }
        return mapOf("messages" to older.takeLast(messagesPageSize), "hasPrevious" to (older.size > messagesPageSize))
    }

    private fun pushConversationEvent(conversation: Conversation, type: String, vararg extra: Pair<String, Any?>) =
        push(conversation.userId, mapOf("type" to type, "conversation" to mapOf("id" to conversation.id)) + extra)

    // ---- Wire shapes (the kit's DTOs: AppUserResponseDto, ConversationDto, ConversationResponseDto) ----

    private fun appUserResponse(user: User): Map<String, Any?> = mapOf(
        "appUser" to mapOf("id" to user.id, "externalId" to user.externalId),
        "conversations" to user.conversationIds.map { conversationDto(conversations.getValue(it)) },
        "realtime" to mapOf("enabled" to true, "baseUrl" to realtimeUrl),
        "sessionToken" to user.sessionToken,
    )

    private fun conversationDto(conversation: Conversation): Map<String, Any?> = mapOf(
        "id" to conversation.id,
        "isDefault" to (users[conversation.userId]?.conversationIds?.firstOrNull() == conversation.id),
        "status" to "active",
        "lastUpdatedAt" to iso(conversation.messages.lastOrNull()?.get("received") as Double?),
        "participants" to listOf(mapOf("id" to "p-${conversation.userId}", "appUserId" to conversation.userId,
            "lastRead" to iso(conversation.userLastRead),
            "unreadCount" to conversation.messages.count {
                it["authorType"] == "business" && (it["received"] as Double) > (conversation.userLastRead ?: 0.0)
            })),
        "messages" to conversation.messages.takeLast(1),
        "metadata" to conversation.metadata,
    )

    private fun conversationResponse(conversation: Conversation): Map<String, Any?> =
        mapOf("conversation" to conversationDto(conversation)) + messagePage(conversation, null)

    // ---- Helpers ----

    @Suppress("UNCHECKED_CAST")
    private fun parseMap(body: String): Map<String, Any?> =
        if (body.isBlank()) emptyMap() else parse(body) as? Map<String, Any?> ?: throw HttpError(400, "Expected a JSON object")

    private fun newId(prefix: String) = "$prefix${++nextId}"

    private fun iso(seconds: Double?): String? = seconds?.let { Instant.ofEpochMilli((it * 1000).toLong()).toString() }

    /** Seconds since the epoch, strictly increasing so that messages keep their order. */
    private fun now(): Double {
        lastTime = maxOf(System.currentTimeMillis() / 1000.0, lastTime + 0.001)
        return lastTime
    }
}
