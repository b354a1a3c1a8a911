/*
 * Drives DefaultLorlaVex, built by LorlaVexFactory, against MessagingBackendStub and checks both
 * the events it emits and what the stub stored. Each test gets a fresh stub. kit() builds a kit
 * from a Config that mirrors the stub's settings and registers a listener that appends to events.
 * Most calls are awaited directly, so assertions made right after sendMessage or dispatch see
 * results already in place. Tests that need the realtime channel or an offline send instead poll
 * events. The later tests probe the conversation processor's rules through the kit: refresh
 * merging, duplicate pending messages, read receipts and the order in which a conversation is
 * looked up.
 */
package lorlavex.api

import app.conversation.errors.ConversationLimitException
import app.conversation.errors.MultiConversationDisabledException
import android.content.Context
import android.net.ConnectivityManager
import conversation.action.Action
import conversation.action.ConversationEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.conversation.model.ActivityData
import sdk.conversation.model.ActivityEvent
import sdk.conversation.model.App
import sdk.conversation.model.AppSettings
import sdk.conversation.model.Config
import sdk.conversation.model.Integration
import stubs.backend.MessagingBackendStub
import zendesk.conversationkit.android.model.Authentication
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.android.model.ProactiveMessage
import java.time.LocalDateTime
import java.util.Base64

/**
 * The kit, run from LorlaVexFactory against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LorlaVexKitTest {

    private val backend = MessagingBackendStub().start()
    /**
     * Written by the listener, which may run on another thread, so the listener and the helpers
     * lock on the list before touching it.
     */
    private val events = mutableListOf<LorlaVexEvent>()

    @After
    fun stop() = backend.close()

    /**
     * The Integration's second flag is derived from the stub's limit. With conversationLimit 1, 1
     * > 1 is false; with no limit, Int.MAX_VALUE > 1 is true.
     */
    private fun config() = Config(
        App(backend.appId),
        backend.baseUrl,
        "1.0.0",
        AppSettings(backend.multiConversationsEnabled),
        Integration(backend.integrationId, (backend.conversationLimit ?: Int.MAX_VALUE) > 1, true)
    )

    /**
     * Each call makes a new kit on the same application, so kits share whatever is persisted
     * there, which restoresThePersistedUserInANewKit relies on.
     */
    private suspend fun kit(): DefaultLorlaVex =
        (LorlaVexFactory.create(RuntimeEnvironment.getApplication())
            .create(LorlaVexConfig.createBuilder(backend.integrationId).build(), config()) as DefaultLorlaVex)
            .apply { addEventListener { synchronized(events) { events += it } } }

    private suspend fun kitWithConversation(): Pair<DefaultLorlaVex, Conversation> =
        kit().let { kit ->
            kit.createUser(null).value()
            // A user is created first because createConversation without one fails with
            // UserNotFound, as reportsAFailedUserCreationAndStaysWithoutAUser shows.
            kit to kit.createConversation(null).value()
        }

    private fun run(block: suspend () -> Unit) = runBlocking { withTimeout(30_000) { block() } }

    private fun <T> Result<T>.value(): T = (this as? Result.Success)?.value ?: throw AssertionError("Expected a success: $this")

    /**
     * Returns the statuses of the MessageUpdated events for one local message id, in emission
     * order, so a list such as Pending then Sent traces a whole send.
     */
    private fun updates(messageId: String) = synchronized(events) {
        events.filterIsInstance<LorlaVexEvent.MessageUpdated>().filter { it.message.localId == messageId }.map { it.message.status }
    }

    private fun text(text: String) = Message.create(MessageContent.Text(text))

    /** Waits until [kits] kits' realtime channels are up; each fetches its conversations as it connects. */
    private suspend fun awaitChannelsUp(kits: Int) = withTimeout(20_000) {
        val connected = LorlaVexEvent.ConnectionStatusChanged(ConnectionStatus.CONNECTED_REALTIME)
        while (synchronized(events) { events.count { it == connected } } < kits) delay(10)
    }

    @Test
    fun createsAUser() = run {
        val kit = kit()
        val user = kit.createUser(null).value()
        assertEquals(user, kit.user.value)
        assertTrue(user.id in backend.users)
        assertTrue(events.any { it is LorlaVexEvent.UserUpdated && it.user.id == user.id })
    }

    @Test
    fun reportsAFailedUserCreationAndStaysWithoutAUser() = run {
        val kit = kit()
        // Closing the stub makes the user request fail; the kit keeps no user, so the next call
        // has none to create a conversation for.
        backend.close()
        assertTrue(kit.createUser(null) is Result.Failure)
        assertNull(kit.user.value)
        assertEquals(Result.Failure(LorlaVexException.UserNotFound), kit.createConversation(null))
    }

    @Test
    fun createsAConversation() = run {
        val (kit, conversation) = kitWithConversation()
        assertEquals(listOf(conversation.id), backend.user(kit.user.value!!.id).conversationIds)
        assertTrue(events.contains(LorlaVexEvent.ConversationUpdated(conversation)))
    }

    @Test
    fun refusesASecondConversationWhenMultipleConversationsAreOff() = run {
        backend.multiConversationsEnabled = false
        val (kit, _) = kitWithConversation()
        // The first conversation is allowed even with the setting off; only the second is refused,
        // and the stub still holds just one.
        val refused = kit.createConversation(null) as Result.Failure
        assertTrue(refused.cause is MultiConversationDisabledException)
        assertEquals(1, backend.conversations.size)
    }

    @Test
    fun refusesAConversationOverTheLimit() = run {
        backend.conversationLimit = 1
        val (kit, _) = kitWithConversation()
        // With a limit of 1, the second conversation is over the limit.
        assertTrue((kit.createConversation(null) as Result.Failure).cause is ConversationLimitException)
    }

    @Test
    fun getsAConversation() = run {
        val kit = kit()
        val user = kit.createUser(null).value()
        val id = backend.addConversation(user.id)
        backend.postBusinessReply(id, "Hello")
        val conversation = kit.getConversation(id).value()
        assertEquals(id, conversation.id)
        assertEquals("Hello", (conversation.messages.single().content as MessageContent.Text).text)
    }

    @Test
    fun listsConversationsWithPaging() = run {
        val kit = kit()
        val user = kit.createUser(null).value()
        repeat(12) { backend.addConversation(user.id) }
        // Offsets 0 and 10 over 12 conversations: the first page has 10 and reports more, and the
        // second holds the remaining 2 and reports none.
        val first = kit.conversationClient.dispatch(Action.GetConversations(0)) as ConversationEvent.GetConversationsResult
        val second = kit.conversationClient.dispatch(Action.GetConversations(10)) as ConversationEvent.GetConversationsResult
        assertEquals(10, first.result.value().conversations.size)
        assertTrue(first.result.value().hasMore)
        assertEquals(2, second.result.value().conversations.size)
        assertTrue(!second.result.value().hasMore)
    }

    @Test
    fun sendsTextMessagesAndMarksATooLargeOneFailed() = run {
        val (kit, conversation) = kitWithConversation()
        val messages = listOf(text("one"), text("two"), text("x".repeat(5000)))
        messages.forEach { kit.sendMessage(it, conversation.id) }
        assertEquals(listOf(MessageStatus.Pending(), MessageStatus.Sent()), updates(messages[0].id))
        assertEquals(listOf(MessageStatus.Pending(), MessageStatus.Sent()), updates(messages[1].id))
        assertEquals(
            listOf(MessageStatus.Pending(), MessageStatus.Failed(MessageStatus.FailureReason.CONTENT_TOO_LARGE)),
            updates(messages[2].id)
        )
        assertEquals(listOf("one", "two"), backend.conversation(conversation.id).messages.map { it["text"] })
    }

    @Test
    fun resendsAFailedMessage() = run {
        val (kit, conversation) = kitWithConversation()
        val message = text("x".repeat(5000))
        kit.sendMessage(message, conversation.id)
        // Raising the limit to 10_000 lets the same message, resent under its local id, go
        // through; the stub then holds exactly one copy.
        backend.maxMessageBytes = 10_000
        kit.sendMessage(message, conversation.id)
        assertEquals(MessageStatus.Sent(), updates(message.id).last())
        assertEquals(1, backend.conversation(conversation.id).messages.size)
    }

    @Test
    fun loadsOlderMessages() = run {
        val kit = kit()
        val user = kit.createUser(null).value()
        val id = backend.addConversation(user.id)
        // 25 replies are posted, but getConversation returns only the newest 20, reply 5 to reply
        // 24.
        repeat(25) { backend.postBusinessReply(id, "reply $it") }
        val conversation = kit.getConversation(id).value()
        assertEquals(20, conversation.messages.size)
        // Loading before the oldest loaded timestamp returns the 5 earlier replies, oldest first,
        // and emits them as a LoadMoreMessages event.
        val older = kit.loadMoreMessages(id, conversation.messages.first().timestamp).value()
        assertEquals((0..4).map { "reply $it" }, older.map { (it.content as MessageContent.Text).text })
        assertTrue(events.contains(LorlaVexEvent.LoadMoreMessages(older, id)))
    }

    @Test
    fun sendsAPostback() = run {
        val (kit, conversation) = kitWithConversation()
        kit.sendPostback(conversation.id, "action-1")
        assertTrue(events.contains(LorlaVexEvent.PostbackSuccess("action-1")))
        // The postback reaches the stub once and is reported back by its action id.
        assertEquals(1, backend.conversation(conversation.id).postbacks.size)
    }

    @Test
    fun sendsTypingAndReadActivity() = run {
        val (kit, conversation) = kitWithConversation()
        kit.sendActivityData(conversation.id, ActivityData.TYPING_START)
        kit.sendActivityData(conversation.id, ActivityData.CONVERSATION_READ)
        val activities = backend.conversation(conversation.id).activities
        // Both activities reach the stub in the order sent, and the read activity also sets the
        // user's last-read time there.
        assertEquals(listOf(ActivityData.TYPING_START.type, ActivityData.CONVERSATION_READ.type),
            activities.map { (it["activityData"] as Map<*, *>)["type"] })
        assertTrue(backend.conversation(conversation.id).userLastRead != null)
    }

    @Test
    fun updatesConversationMetadataWithTheNextMessage() = run {
        val (kit, conversation) = kitWithConversation()
        // The fields are checked only after the next message, which is what carries them to the
        // stub.
        kit.updateConversationFields(mapOf("order" to "42"), conversation.id)
        kit.sendMessage(text("about my order"), conversation.id)
        assertEquals(mapOf("order" to "42"), backend.conversation(conversation.id).metadata)
    }

    @Test
    fun setsThePushTokenAndTheLocale() = run {
        val kit = kit()
        val user = kit.createUser(null).value()
        kit.conversationClient.dispatch(Action.PreparePushToken("token-1"))
        kit.conversationClient.dispatch(Action.UpdateAppUserLocale("fr-FR"))
        // pushTokens is a map, and its values are the tokens registered for the user.
        assertEquals(listOf("token-1"), backend.user(user.id).pushTokens.values.toList())
        assertEquals("fr-FR", backend.user(user.id).locale)
        assertTrue(events.contains(LorlaVexEvent.PushTokenUpdateResult(Result.Success(Unit), "token-1")))
    }

    @Test
    fun logsInWithAJwtAndLogsOut() = run {
        val kit = kit()
        // jwt builds a token whose sub names the external id; the stub stores that id on the user
        // it logs in, and the kit marks the user as JWT-authenticated.
        kit.conversationClient.dispatch(Action.LoginUser(jwt("customer-7")))
        val user = kit.user.value!!
        assertEquals("customer-7", backend.user(user.id).externalId)
        assertTrue(user.authenticationState is Authentication.Jwt)
        kit.conversationClient.dispatch(Action.LogoutUser)
        assertNull(kit.user.value)
        assertTrue(events.contains(LorlaVexEvent.LogoutUserCompleted(Result.Success(Unit))))
    }

    @Test
    fun aMergeIntoAnotherUserLogsInAgainWithTheJwt() = run {
        val kit = kit()
        kit.conversationClient.dispatch(Action.LoginUser(jwt("customer-8")))
        val userId = kit.user.value!!.id
        // Counts UserUpdated events, so the loop below can tell when the re-login after the merge
        // has finished.
        val updates = { synchronized(events) { events.count { it is LorlaVexEvent.UserUpdated } } }
        // The channel must be up for the pushed merge to reach the kit.
        awaitChannelsUp(1)
        val before = updates()
        // The merge asks for re-authentication: the kit logs in again with the JWT it holds.
        backend.push(userId, mapOf("type" to "user:merge", "userMerge" to mapOf("reason" to "login", "user" to mapOf("appUserId" to "u-other"))))
        while (updates() == before) delay(10)
        // After the merge and the re-login, the kit still holds the same user id.
        assertEquals(userId, kit.user.value!!.id)
    }

    @Test
    fun storesAProactiveMessageAndSendsItsReferral() = run {
        val (kit, conversation) = kitWithConversation()
        // Stores proactive message 7 with its campaign. Asking for its referral in the
        // conversation returns that conversation and leaves one referral on the stub carrying the
        // campaign data.
        kit.conversationClient.dispatch(Action.AddProactiveMessage(ProactiveMessage(7, "campaign-1")))
        assertEquals(conversation.id, kit.getProactiveMessageReferral(7, conversation.id).value().id)
        assertEquals("campaign-1", backend.conversation(conversation.id).referrals.single()["campaignData"])
    }

    @Test
    fun restoresThePersistedUserInANewKit() = run {
        val (_, conversation) = kitWithConversation()
        val restored = kit()
        // A new kit restores the persisted user with its conversation list and can fetch the
        // conversation by id.
        assertEquals(listOf(conversation.id), restored.user.value!!.conversations.map { it.id })
        assertEquals(conversation.id, restored.getConversation(conversation.id).value().id)
    }

    // The processor's rules, seen through the kit.

    /** Takes the device offline and starts sending [message], which then waits, pending, for the network. */
    private suspend fun CoroutineScope.sendOffline(kit: DefaultLorlaVex, message: Message, conversationId: String): Job {
        val connectivityManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Removing the active network makes the device look offline to the kit.
        shadowOf(connectivityManager).setActiveNetworkInfo(null)
        // The send is launched as a child of the caller's scope, and that send waits for the
        // network. The caller must cancel the returned Job, or runBlocking would keep waiting for
        // it.
        val sending = launch { kit.sendMessage(message, conversationId) }
        // The first update, Pending, shows that the message has been queued before the helper
        // returns.
        while (updates(message.id).isEmpty()) delay(10)
        return sending
    }

    @Test
    fun keepsPendingAndFailedLocalMessagesBesideTheServersOnRefresh() = runBlocking {
        val (kit, conversation) = kitWithConversation()
        // Rejected for size as in sendsTextMessagesAndMarksATooLargeOneFailed, so this message
        // ends Failed.
        val failed = text("x".repeat(5000))
        kit.sendMessage(failed, conversation.id)
        val pending = text("later")
        val sending = sendOffline(kit, pending, conversation.id)
        backend.postBusinessReply(conversation.id, "reply")
        val refreshed = kit.conversationClient.dispatch(Action.RefreshConversation(conversation.id))
            as ConversationEvent.RefreshConversationResult
        // The refresh merges the server's messages, which include the reply, with the local ones
        // not yet sent: both the failed and the pending message survive.
        val messages = refreshed.result.value().messages
        sending.cancel()
        assertEquals(setOf(failed.id, pending.id), messages.filter { it.status !is MessageStatus.Sent }.map { it.id }.toSet())
        assertTrue(messages.any { (it.content as MessageContent.Text).text == "reply" })
    }

    @Test
    fun dropsADuplicatePendingMessage() = runBlocking {
        val (kit, conversation) = kitWithConversation()
        val pending = text("once")
        val sending = sendOffline(kit, pending, conversation.id)
        // Preparing the same message while its first copy is still pending yields IdleState and
        // adds no second Pending update.
        val again = kit.conversationClient.dispatch(Action.PrepareMessage(pending, conversation.id))
        sending.cancel()
        assertEquals(ConversationEvent.IdleState, again)
        assertEquals(1, updates(pending.id).size)
    }

    @Test
    fun marksASendThatCannotReachTheBackendAsAGenericFailure() = run {
        val (kit, conversation) = kitWithConversation()
        backend.close()
        val message = text("hello")
        kit.sendMessage(message, conversation.id)
        // With the stub closed, the send fails for a reason other than size, so the status is
        // GENERIC.
        assertEquals(MessageStatus.Failed(MessageStatus.FailureReason.GENERIC), updates(message.id).last())
    }

    @Test
    fun allowsTheFirstConversationAndChecksTheMultiConversationSettingBeforeTheLimit() = run {
        backend.multiConversationsEnabled = false
        backend.conversationLimit = 1
        val (kit, _) = kitWithConversation()
        // Both rules would refuse the second conversation, and the
        // MultiConversationDisabledException shows that the setting is checked before the limit.
        assertTrue((kit.createConversation(null) as Result.Failure).cause is MultiConversationDisabledException)
    }

    @Test
    fun appliesAReadReceiptByItsAuthorType() = run {
        val kit = kit()
        val user = kit.createUser(null).value()
        val id = backend.addConversation(user.id)
        backend.postBusinessReply(id, "unread")
        // One business reply leaves the single participant with one unread message.
        assertEquals(1, kit.getConversation(id).value().participantItems.single().unreadCount)
        val time = LocalDateTime.of(2026, 1, 2, 3, 4)
        fun read(authorType: AuthorType, authorId: String) = runBlocking {
            val event = ActivityEvent(id, ActivityData.CONVERSATION_READ, authorId, authorType, null, time)
            (kit.conversationClient.dispatch(Action.ActivityEventReceived(event)) as ConversationEvent.ActivityEventReceived).conversation!!
        }
        val readByBusiness = read(AuthorType.BUSINESS, "business")
        // A read by the business moves only the conversation's lastReadTimestamp and leaves the
        // participant's unread count at 1.
        assertEquals(time, readByBusiness.lastReadTimestamp)
        assertEquals(1, readByBusiness.participantItems.single().unreadCount)
        // A read authored by the user, under the user's own id, clears the participant's unread
        // count and sets its read time.
        val readByUser = read(AuthorType.USER, user.id).participantItems.single()
        assertEquals(0, readByUser.unreadCount)
        assertEquals(time, readByUser.lastReadTimestamp)
    }

    @Test
    fun looksForAConversationInMemoryThenInItsStoreThenInTheStoredUser() = runBlocking {
        val (kit, conversation) = kitWithConversation()
        kit.sendMessage(text("first"), conversation.id)
        kit.sendMessage(text("second"), conversation.id)
        // Refreshing keeps both in the conversation's store, and only the last in the stored user.
        kit.conversationClient.dispatch(Action.RefreshConversation(conversation.id))
        val pending = text("in memory only")
        val sending = sendOffline(kit, pending, conversation.id)
        suspend fun DefaultLorlaVex.persisted() =
            (conversationClient.dispatch(Action.GetConversation(conversation.id)) as ConversationEvent.GetConversationResult)
                .also { assertTrue(it.finishActivity) }.conversationResult.value().messages.map { it.id }
        // The pending message exists only in this kit's memory, and it is the last one its lookup
        // returns.
        assertEquals(pending.id, kit.persisted().last())
        sending.cancel()
        // A new kit has nothing in memory and reads the conversation's store. That store holds the
        // two refreshed messages but not the cancelled pending one.
        assertEquals(2, kit().persisted().size)
        // Both kits have fetched the conversation into its store before the store is cleared.
        awaitChannelsUp(2)
        // Clearing this preferences file empties the store that both kits filled.
        RuntimeEnvironment.getApplication().getSharedPreferences("lorlavex.user.${kit.user.value!!.id}", Context.MODE_PRIVATE)
            .edit().clear().commit()
        // Out of the backend's reach, so a new kit has nothing in memory: its channel would fetch the conversation.
        backend.close()
        // With memory empty, the store cleared and the stub closed, only the stored user remains,
        // and it holds just the last message.
        assertEquals(1, kit().persisted().size)
    }

    /**
     * Joins a header naming alg none and a payload carrying sub, each base64url-encoded without
     * padding, with a dot between them. Its signature segment is the literal text signature.
     */
    private fun jwt(userId: String) = listOf("""{"alg":"none"}""", """{"sub":"$userId"}""")
        .joinToString(".", postfix = ".signature") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) }
}
