/*
 * Tests the conversations list screen. kit() gets a DefaultLorlaVex through
 * Messaging.Instance.messaging against the stub, and each test seeds users and conversations in
 * the stub. open() then builds the repository, view-model factory and ConversationsListView on a
 * fresh activity, collecting view-model states into the view on the activity's lifecycleScope.
 * Assertions read the rendered rows, the view model's state and the stub's records. waitUntil
 * advances the main looper between checks, which is what lets the collector and RecyclerView
 * layout run.
 */
package app.conversationslist

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.common.ThemeColors
import app.conversation.storage.ConversationCache
import app.conversation.storage.ConversationsListLocalStorageFactory
import app.time.ConversationsListRepository
import app.time.TimestampFormatter
import cc.uat.cdp.yesplay.R
import cell.ConversationCellView
import conversation.action.Action
import core.Identity
import core.Messaging
import core.Outcome
import defaults.DefaultSettings
import featureflags.FeatureFlagManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import listdata.ConversationsListMapper
import lorlavex.api.DefaultLorlaVex
import lorlavex.api.Result
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import runtime.DispatcherProvider
import settings.ConversationSettings
import settings.MessagingSettings
import settings.WebSettings
import stubs.backend.MessagingBackendStub
import support.VisibleScreenTracker
import ui.messaging.messaging
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent
import java.time.Duration
import java.util.Base64
import java.util.Locale

/**
 * The conversations list, on a kit from the SDK's start against the backend stand-in, with the
 * list view hosted the way a screen hosts it.
 */
@RunWith(RobolectricTestRunner::class)
class ConversationsListScreenTest {

    /**
     * A new stub per test instance, closed in stop().
     */
    private val backend = MessagingBackendStub().start()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = backend.close()

    private class Screen(val viewModel: ConversationsViewModel, val view: ConversationsListView)

    /**
     * Each call sets up a messaging instance against the stub and casts its success value and kit;
     * any other outcome throws.
     */
    private fun kit(): DefaultLorlaVex = runBlocking {
        val outcome = Messaging.Instance.messaging(context, Identity("channel-key"), DefaultSettings(settingsUrl = backend.settingsUrl))
        (outcome as Outcome.Success).value.lorlaVex as DefaultLorlaVex
    }

    /**
     * Bounds each suspending call at 30 s.
     */
    private fun <T> run(block: suspend () -> T): T = runBlocking { withTimeout(30_000) { block() } }

    /**
     * Throws ClassCastException for any result that is not Result.Success.
     */
    private fun <T> Result<T>.value(): T = (this as Result.Success).value

    private fun open(kit: DefaultLorlaVex): Screen {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // "Support" is the title, and it also stands as the participant of a conversation with no
        // business reply, as in the row "Support |  |  | ".
        val settings = MessagingSettings("Support", "We answer", "", ConversationSettings(), WebSettings())
        // The storage test later reads this same store through the application context.
        val storage = ConversationsListLocalStorageFactory(activity).createStorage()
        val mapper = ConversationsListMapper(activity, TimestampFormatter(activity, Locale.US, true), settings, storage)
        val repository = ConversationsListRepository(kit, Dispatchers.IO, mapper, ConversationCache())
        val factory = ConversationsListViewModelFactory(settings, ThemeColors, kit, activity, null, DispatcherProvider(),
            repository, VisibleScreenTracker(), FeatureFlagManager())
        val viewModel = ViewModelProvider(activity, factory)[ConversationsViewModel::class.java]
        val view = ConversationsListView(activity)
        activity.setContentView(view)
        // Every state is rendered; the empty lambda passed to rendering does nothing.
        activity.lifecycleScope.launch { viewModel.getStateFlow().collect { view.render(viewModel.rendering(it) {}) } }
        // Waits for the first load to finish, then for the rows to be laid out, so the returned
        // screen is ready to be read.
        waitUntil { viewModel.getStateFlow().value.conversationsListState != ConversationsListState.LOADING }
        return Screen(viewModel, view).apply { waitUntil { shown() } }
    }

    /**
     * Checks before idling, so a condition that already holds costs only the final idle. Otherwise
     * the main looper moves 50 ms per round, and check() throws IllegalStateException after 20 s.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        // Moves the looper another 100 ms so rendering started by the last state can settle.
        // waitUntil { true } in aFailedPageLoadsAgainOnlyOnRetry relies on this step alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private val Screen.recycler get() = view.findViewById<RecyclerView>(R.id.conversations_list_recycler)

    /**
     * A view that is not VISIBLE reads as "", which gives the blank columns in the rows.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    /** Each row shown: participant | last message | time | unread badge. */
    private fun Screen.rows(): List<String> = (0 until recycler.childCount).map { recycler.getChildAt(it) }
        .filterIsInstance<ConversationCellView>().map { cell ->
            listOf(R.id.conversation_cell_participant, R.id.conversation_cell_last_message, R.id.conversation_cell_timestamp,
                R.id.conversation_cell_unread).joinToString(" | ") { cell.text(it) }
        }

    /** The rows of the state are the adapter's, laid out. */
    private fun Screen.shown() = recycler.adapter!!.itemCount == rowIds().size && !recycler.isLayoutRequested

    private fun Screen.shown(id: Int) = view.findViewById<View>(id).visibility == View.VISIBLE

    private fun Screen.click(id: Int) = view.findViewById<View>(id).performClick()

    private fun Screen.rowIds() = viewModel.getStateFlow().value.conversations.map { it.id }

    @Test
    fun showsEachConversationNewestFirst() {
        val kit = kit()
        val user = run { kit.createUser(null).value() }
        // The seeding gives Ann one reply, Bob two (an unread count of 2), and leaves the third
        // conversation empty.
        backend.postBusinessReply(backend.addConversation(user.id), "First answer", name = "Ann")
        val second = backend.addConversation(user.id)
        backend.postBusinessReply(second, "Hello", name = "Bob")
        backend.postBusinessReply(second, "Still there?", name = "Bob")
        backend.addConversation(user.id)
        val screen = open(kit)
        // Newest first means the empty third conversation, then Bob's, then Ann's.
        assertEquals(listOf("Support |  |  | ", "Bob | Still there? | Just now | 2", "Ann | First answer | Just now | 1"), screen.rows())
        assertEquals("Support", screen.view.text(R.id.conversations_list_title))
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPageAndAFailedPageIsRetried() {
        val kit = kit()
        val user = run { kit.createUser(null).value() }
        repeat(12) { backend.addConversation(user.id) }
        val screen = open(kit)
        // Twelve conversations load ten on the first page, leaving the offset at 10.
        assertEquals(10, screen.viewModel.getStateFlow().value.currentPaginationOffset)
        // From here on, conversation pages fail with 503.
        backend.conversationsErrorCode = 503
        // Scrolling to the last row asks for the next page, which fails.
        screen.recycler.scrollToPosition(9)
        val retry = { screen.recycler.findViewById<TextView>(R.id.load_more_retry) }
        waitUntil { screen.rowIds().size == 11 }
        // Position 10 is scrolled into view so the retry view gets laid out.
        screen.recycler.scrollToPosition(10)
        waitUntil { retry()?.visibility == View.VISIBLE }
        assertEquals("Couldn't load more conversations. Tap to retry.", retry().text)
        backend.conversationsErrorCode = null
        retry().performClick()
        waitUntil { screen.rowIds().size == 12 }
        // After the retry, all twelve are listed newest first, which is the reverse of the stub's
        // creation order.
        assertEquals(backend.user(user.id).conversationIds.reversed(), screen.rowIds())
    }

    @Test
    fun newConversationIsCreatedAddedFirstAndOpened() {
        val kit = kit()
        val user = run { kit.createUser(null).value() }
        backend.addConversation(user.id)
        val screen = open(kit)
        assert(screen.shown(R.id.conversations_list_new_conversation))
        screen.click(R.id.conversations_list_new_conversation)
        // The new conversation joins the list and the adapter catches up.
        waitUntil { screen.rowIds().size == 2 && screen.shown() }
        // The view model also emits the new id to be opened.
        val opened = run { screen.viewModel.conversationToOpen.first() }
        assertEquals(backend.user(user.id).conversationIds.last(), opened)
        assertEquals(opened, screen.rowIds().first())
    }

    @Test
    fun newConversationIsOfferedAsTheSettingsAllowAndARefusalShowsItsError() {
        // With multiple conversations disabled, the new-conversation button stays hidden.
        backend.multiConversationsEnabled = false
        assert(!open(kit()).shown(R.id.conversations_list_new_conversation))
        backend.multiConversationsEnabled = true
        // A limit of 1 also hides the button.
        backend.conversationLimit = 1
        assert(!open(kit()).shown(R.id.conversations_list_new_conversation))
        // With a limit of 2 and two conversations present, the button shows but creation is
        // refused.
        backend.conversationLimit = 2
        val kit = kit()
        val user = run { kit.createUser(null).value() }
        repeat(2) { backend.addConversation(user.id) }
        val screen = open(kit)
        screen.click(R.id.conversations_list_new_conversation)
        waitUntil { screen.shown(R.id.conversations_list_create_failed) }
        screen.click(R.id.conversations_list_dismiss)
        waitUntil { !screen.shown(R.id.conversations_list_create_failed) }
        // The refusal created nothing in the stub.
        assertEquals(2, backend.user(user.id).conversationIds.size)
    }

    @Test
    fun tappingARowHandsOverItsConversationId() {
        val kit = kit()
        val user = run { kit.createUser(null).value() }
        val id = backend.addConversation(user.id)
        val screen = open(kit)
        // The only row is at child index 0.
        screen.recycler.getChildAt(0).performClick()
        assertEquals(id, run { screen.viewModel.conversationToOpen.first() })
    }

    @Test
    fun theUIStorageKeepsTheLastBusinessAuthorUntilLogout() {
        val kit = kit()
        // The login goes through the kit's client with the unsigned token built by jwt().
        run { kit.conversationClient.dispatch(Action.LoginUser(jwt("customer-1"))) }
        val id = run { kit.createConversation(null).value().id }
        backend.postBusinessReply(id, "How can I help?", name = "Ann")
        open(kit)
        run { kit.sendMessage(Message.create(MessageContent.Text("My order")), id) }
        // The stub now holds Ann's reply and the user's own message.
        waitUntil { backend.conversation(id).messages.size == 2 }
        // Reopening shows the user's message as the last one, but the participant stays "Ann", the
        // last business author kept in the list storage, with an unread count of 1.
        assertEquals(listOf("Ann | My order | Just now | 1"), open(kit).rows())
        val storage = ConversationsListLocalStorageFactory(context).createStorage()
        assertEquals("Ann", run { storage.getConversationsListPersistence(id) }?.participantName)
        run { kit.conversationClient.dispatch(Action.LogoutUser) }
        // Logout clears the kept entry, which may happen after dispatch returns, so the test
        // polls.
        waitUntil { run { storage.getConversationsListPersistence(id) } == null }
        assertNull(kit.user.value)
    }

    @Test
    fun aFailedPageLoadsAgainOnlyOnRetry() {
        val kit = kit()
        val user = run { kit.createUser(null).value() }
        // Eleven conversations leave one for a second page.
        repeat(11) { backend.addConversation(user.id) }
        val screen = open(kit)
        val model = screen.viewModel
        backend.conversationsErrorCode = 503
        model.loadMore()
        // The first loadMore fails under the 503.
        waitUntil { model.getStateFlow().value.loadMoreStatus == ConversationEntryStatus.FAILED }
        backend.conversationsErrorCode = null
        // A second loadMore does not leave FAILED, even though the error is gone.
        model.loadMore()
        waitUntil { true }
        assertEquals(ConversationEntryStatus.FAILED, model.getStateFlow().value.loadMoreStatus)
        // Only retry() loads the eleventh conversation, after which there is nothing more to load.
        model.retry()
        waitUntil { model.getStateFlow().value.currentPaginationOffset == 11 }
        assertEquals(false, model.getStateFlow().value.shouldLoadMore)
    }

    @Test
    fun aSecondCreationWhileOneIsLoadingIsIgnored() {
        val kit = kit()
        run { kit.createUser(null).value() }
        val screen = open(kit)
        // Both calls are made before the first can finish, and only one conversation is created.
        screen.viewModel.createConversation()
        screen.viewModel.createConversation()
        waitUntil { screen.viewModel.getStateFlow().value.createConversationState == CreateConversationState.SUCCESS }
        assertEquals(1, backend.user(kit.user.value!!.id).conversationIds.size)
    }

    /**
     * Builds a three-part token: the header {"alg":"none"} and a payload naming userId as sub,
     * each base64url-encoded without padding and joined by ".", with ".signature" appended as the
     * third part.
     */
    private fun jwt(userId: String) = listOf("""{"alg":"none"}""", """{"sub":"$userId"}""")
        .joinToString(".", postfix = ".signature") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) }
}

/**
 * A file-private short name for the list's load-more status enum.
 */
private typealias ConversationEntryStatus = zendesk.messaging.android.internal.model.ConversationEntry.LoadMoreStatus
