/*
 * Drives the conversation screen end to end under Robolectric, with each test following the same
 * pattern. It starts the SDK against a local MessagingBackendStub, creates a user and a
 * conversation, and lets the business side post. It then opens ConversationScreenView bound to a
 * ConversationScreenViewModel and checks both the visible texts and what the stub received.
 * conversation() must run before open(), because open() reads the params and id that
 * conversation() sets. State flows one way, from the view model's stateFlow into the view's
 * rendering, while the rendering's callbacks turn taps into view-model actions. Every wait goes
 * through await(), which advances the main looper between checks so that Main-dispatcher
 * coroutines and layout can run.
 */
package app.conversation

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.common.ConversationItem
import cc.uat.cdp.yesplay.R
import images.ImageInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import lorlavex.api.ConnectionStatus
import lorlavex.api.LorlaVex
import lorlavex.api.Result
import nativemessaging.NativeMessagingFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import storage.ConversationPersistence
import storage.MessagingStorage
import storage.StorageFactory
import storage.StorageStrategy
import stubs.backend.MessagingBackendStub
import ui.bottomsheet.BottomSheetView
import java.time.Duration

/**
 * The conversation screen's view, fed as its activity will feed it: a view model on a kit from the SDK's
 * start against the backend stand-in, its state rendered into ConversationScreenView, the rendering's
 * callbacks dispatching the view model's actions. A tall screen keeps every cell laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class ConversationScreenViewTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own running stub, and
     * stop() closes it.
     */
    private val backend = MessagingBackendStub().start()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Runs the stateFlow collector launched in open(). The SupervisorJob keeps a failing child
     * from cancelling the scope's other children.
     */
    private val main = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Set by conversation(). The kit getter below reads it on every access, so the kit is only
     * usable after conversation() has run.
     */
    private lateinit var params: NativeMessagingFactory.Params
    /**
     * Set by open(). await() checks ::view.isInitialized, because conversation() already polls
     * before any view exists.
     */
    private lateinit var vm: ConversationScreenViewModel
    private lateinit var view: ConversationScreenView
    /**
     * Set by conversation(). olderMessagesLoadAtTheTopOfTheList reassigns it before open(), and
     * open() captures it in every callback.
     */
    private lateinit var id: String
    private val kit: LorlaVex get() = params.lorlaVex

    @After
    fun stop() {
        // Cancelling the scope stops the state collector, so it cannot keep rendering after the
        // test ends.
        main.cancel()
        backend.close()
    }

    /** A user and a conversation on the kit the SDK's start creates, its realtime channel up. */
    private fun conversation() = runBlocking {
        // Keeps the params the SDK hands to its native-messaging factory; see
        // startKeepingScreensParams.
        params = startKeepingScreensParams(context, backend.settingsUrl)
        // Bounds both requests together. A result other than Result.Success fails the cast with a
        // ClassCastException.
        withTimeout(30_000) {
            (kit.createUser(null) as Result.Success).value
            // The conversation id is what every action, backend call and storage entry in these
            // tests is keyed by.
            id = (kit.createConversation(null) as Result.Success).value.id
        }
        // The business side's messages reach the kit over the realtime channel once it is up.
        await("connected") { kit.connectionStatus == ConnectionStatus.CONNECTED_REALTIME }
    }

    /** The screen as its activity shows it: callbacks to the view model's actions, each state rendered. */
    private fun open() {
        // setup() takes the activity through create, start and resume, so the content view is
        // attached to a live window and isShown can be true.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The store name "conversation-view" is the one
        // aKeptDraftFillsTheComposerAndStaysWhenAReplyArrives writes its draft under. That shared
        // name is how the saved draft reaches this view model.
        val storage = MessagingStorage(Dispatchers.IO, StorageFactory.create("conversation-view", activity, StorageStrategy.Default))
        // Goes through ViewModelProvider, so the view model is scoped to this activity.
        vm = conversationViewModel(activity, params, storage, id)
        view = ConversationScreenView(activity)
        activity.setContentView(view)
        // A bound reference, so every callback below dispatches to this view model instance.
        val act = vm::dispatchAction
        // Each callback carries the conversation id captured here. The casts to
        // ConversationItem.MessageItem throw if the view passes another item type.
        val callbacks = ConversationRendering.Builder()
            .setSendButtonClicked { act(ConversationAction.SendTextMessage(it, conversationId = id)) }
            .setReplyActionSelected { act(ConversationAction.SendTextMessage(it.text, it.payload, it.metadata, id)) }
            .setFailedMessageClicked { act(ConversationAction.ResendFailedMessage(it as ConversationItem.MessageItem, id)) }
            .setSendPostbackMessage { actionId, text -> act(ConversationAction.SendPostbackMessage(id, actionId, text)) }
            .setLoadMoreMessages { act(ConversationAction.LoadMoreMessages(id, it)) }
            .setRetryConnectionClicked { act(ConversationAction.RetryConnection) }
            .setPostbackFailedDismissed { act(ConversationAction.DismissPostbackError) }
            .setFormCompleted { fields, item -> act(ConversationAction.SendFormResponse(fields, item as ConversationItem.MessageItem, id)) }
            .build()
        // The first rendering holds only the callbacks; state arrives through the collector below.
        view.render { callbacks }
        // Each state is merged into the current rendering through toBuilder(), which keeps the
        // callbacks. Building a fresh rendering from the state alone would drop them.
        main.launch { vm.stateFlow.collect { state -> view.render { it.toBuilder().updateState { state }.build() } } }
    }

    /** Waits until the kit holds the business side's messages, so that the screen opens on them rather than racing their arrival. */
    private fun awaitKitMessages(count: Int) =
        await("took the messages") { runBlocking { (kit.getConversation(id) as Result.Success).value.messages.size } == count }

    /**
     * Polls for up to 20 s of wall time. Each round moves the main looper 20 ms of virtual time,
     * checks the condition, then sleeps 20 ms so the IO and network threads can progress.
     */
    private fun await(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            // The main looper's clock moves on too, so that layout frames and delayed tasks run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (check()) return
            Thread.sleep(20)
        }
        // The failure message lists the texts on screen, which shows what the screen reached
        // instead.
        throw AssertionError("Never $what; the screen shows ${if (::view.isInitialized) texts() else "nothing yet"}")
    }

    /**
     * A depth-first, pre-order walk of the view and all its descendants. The order follows child
     * order, which the first test's ordered list of texts depends on.
     */
    private fun views(root: View = view): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Keeps only TextViews that are shown, which requires the view and all its ancestors to be
     * visible. EditText is a TextView, so the composer's text is included.
     */
    private fun texts(): List<String> = views().filter { it.isShown && it is TextView }.map { (it as TextView).text.toString() }

    // A tap lands on the view, or on the first of its parents that takes taps.
    private fun tap(text: String) {
        // Takes the first TextView in tree order whose whole text matches; none matching throws
        // NoSuchElementException.
        var target: View = views().first { it is TextView && it.text.toString() == text }
        // Precondition: the matched view or one of its ancestors has a click listener.
        while (!target.hasOnClickListeners()) target = target.parent as View
        target.performClick()
    }

    /**
     * Counts only clickable ImageViews under the message list, so images elsewhere on the screen
     * are left out.
     */
    private fun images() = views(view.findViewById(R.id.messageList)).filter { it is ImageView && it.hasOnClickListeners() }

    /**
     * Matches a whole text, not a substring; "Yes" does not match "Yes!".
     */
    private fun showing(text: String) = text in texts()

    /**
     * Each action's id is its own label; for example, action("reply", "Yes", "YES") gives id
     * "Yes".
     */
    private fun action(type: String, text: String, payload: String) = mapOf("id" to text, "type" to type, "text" to text, "payload" to payload)

    @Test
    fun showsEachMessageAsItsCellInGroupsWithDividersAndLabels() {
        conversation()
        // Six business messages follow: a plain reply, text with a postback button, an image, a
        // file, a one-item carousel, and text with a quick reply.
        backend.postBusinessReply(id, "Hello!")
        backend.postBusinessMessage(id, mapOf("type" to "text", "text" to "Track it", "actions" to listOf(action("postback", "Track", "TRACK"))))
        backend.postBusinessMessage(id, mapOf("type" to "image", "mediaUrl" to backend.baseUrl + "photo.png", "mediaType" to "image/png"))
        // A mediaSize of 2048 bytes is the file cell's "terms.pdf (2 KB)" below.
        backend.postBusinessMessage(id, mapOf("type" to "file", "mediaUrl" to backend.baseUrl + "terms.pdf", "mediaType" to "application/pdf", "mediaSize" to 2048))
        backend.postBusinessMessage(id, mapOf("type" to "carousel", "items" to listOf(
            mapOf("title" to "Red shoes", "description" to "Size 42", "actions" to listOf(action("postback", "Buy", "BUY"))))))
        backend.postBusinessMessage(id, mapOf("type" to "text", "text" to "Happy?", "actions" to listOf(action("reply", "Yes", "YES"))))
        // Waits for the kit to hold all six messages before opening, so the first rendering has
        // them all.
        awaitKitMessages(6)
        open()

        // Waits for every cell's text before checking the order, since cells appear as rendering
        // and layout catch up.
        await("showed every cell") { listOf("Hello!", "Track it", "Track", "terms.pdf (2 KB)", "Red shoes", "Size 42", "Buy", "Happy?", "Yes").all(::showing) }
        // The day divider, the author's name over the group, each cell, the group's label under its last bubble,
        // the quick replies after it.
        assertEquals(listOf("Just now", "Agent", "Hello!", "Track it", "Track", "terms.pdf (2 KB)", "Red shoes", "Size 42", "Buy",
            "Happy?", "Just now", "Yes"), views(view.findViewById(R.id.messageList)).filterIsInstance<TextView>().map { it.text.toString() })
        // Only the image message yields a clickable image; the carousel item has none.
        assertEquals(1, images().size)
    }

    @Test
    fun theHeaderShowsTheTitleAndDescription() {
        conversation()
        open()
        // The header's title and description come from the settings the stub serves at
        // settingsUrl, and they appear once the first state is rendered.
        await("showed the header") { views().any { it.id == R.id.headerTitle && (it as TextView).text == "Messaging stand-in" } }
        assertEquals("Replies within minutes", view.findViewById<TextView>(R.id.headerDescription).text.toString())
    }

    @Test
    fun typedTextIsSentAndShown() {
        conversation()
        open()
        // Typing before the conversation is in the state would send with no conversation loaded.
        await("opened") { vm.stateFlow.value.conversation != null }
        view.findViewById<EditText>(R.id.composerInput).setText("Where is my order?")
        view.findViewById<View>(R.id.sendButton).performClick()
        await("showed the sent message") { showing("Where is my order?") && showing("Sent · Just now") }
        // A successful send empties the composer.
        assertEquals("", view.findViewById<EditText>(R.id.composerInput).text.toString())
        // single() fails unless the stub holds exactly one user message, so a duplicate send also
        // fails the test.
        assertEquals("Where is my order?", backend.conversation(id).messages.single()["text"])
    }

    @Test
    fun aKeptDraftFillsTheComposerAndStaysWhenAReplyArrives() {
        conversation()
        // Saves the draft under the same store name and conversation id that open() uses, before
        // the view model exists, so the view model starts from it.
        runBlocking { MessagingStorage(Dispatchers.IO, StorageFactory.create("conversation-view", context, StorageStrategy.Default))
            .savePersistence(ConversationPersistence(id, composerText = "Half a thought")) }
        open()
        val input = view.findViewById<EditText>(R.id.composerInput)
        await("showed the draft") { input.text.toString() == "Half a thought" }
        backend.postBusinessReply(id, "Still there?")
        await("showed the reply") { showing("Still there?") }
        // A re-render caused by the incoming reply must not overwrite the draft.
        assertEquals("Half a thought", input.text.toString())
    }

    @Test
    fun tappingAFailedMessageSendsItAgain() {
        conversation()
        // The 27-character text is over the stub's 10-byte limit, so the first send fails.
        backend.maxMessageBytes = 10
        open()
        await("opened") { vm.stateFlow.value.conversation != null }
        view.findViewById<EditText>(R.id.composerInput).setText("A message too large for now")
        view.findViewById<View>(R.id.sendButton).performClick()
        await("showed the failure") { showing(context.getString(R.string.messaging_label_too_large, 50)) }
        // Raising the limit lets the resend go through.
        backend.maxMessageBytes = 4096
        // Tapping the failed bubble's text reaches its clickable parent, which raises
        // ResendFailedMessage.
        tap("A message too large for now")
        await("showed it sent") { showing("Sent · Just now") }
        // One stored message shows that the rejected attempt was not stored and the resend was
        // stored once.
        assertEquals(1, backend.conversation(id).messages.size)
    }

    @Test
    fun aQuickReplySendsItsTextAndPayload() {
        conversation()
        backend.postBusinessMessage(id, mapOf("type" to "text", "text" to "Happy?", "actions" to listOf(action("reply", "Yes", "YES"))))
        awaitKitMessages(1)
        open()
        await("showed the reply") { showing("Yes") }
        // The quick reply sends the label "Yes" as text and "YES" as payload.
        tap("Yes")
        await("sent the reply") { backend.conversation(id).messages.any { it["text"] == "Yes" && it["payload"] == "YES" } }
        // After the send, "Yes" appears once, as the sent message, because the quick-reply chip is
        // gone.
        await("showed the reply as a message, without the quick replies") { texts().count { it == "Yes" } == 1 && showing("Sent · Just now") }
    }

    @Test
    fun aPostbackButtonSendsItsPostback() {
        conversation()
        backend.postBusinessMessage(id, mapOf("type" to "text", "text" to "Track it", "actions" to listOf(action("postback", "Track", "TRACK"))))
        awaitKitMessages(1)
        open()
        await("showed the button") { showing("Track") }
        tap("Track")
        // A postback is recorded in the stub's postbacks, not among its messages.
        await("sent the postback") { backend.conversation(id).postbacks.isNotEmpty() }
    }

    @Test
    fun aFailingPostbackShowsItsBottomSheetAndDismissingItClearsIt() {
        conversation()
        // The stub answers every postback with status 500.
        backend.postbackErrorCode = 500
        backend.postBusinessMessage(id, mapOf("type" to "text", "text" to "Track it", "actions" to listOf(action("postback", "Track", "TRACK"))))
        awaitKitMessages(1)
        open()
        await("showed the button") { showing("Track") }
        tap("Track")
        // The bottom sheet is a dialog, so it is found through ShadowDialog rather than in the
        // view tree.
        await("showed the bottom sheet") { (ShadowDialog.getLatestDialog() as? BottomSheetView)?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetView
        assertEquals("\"Track\" couldn't be sent. Try again.", sheet.findViewById<TextView>(R.id.bottomSheetMessage)!!.text.toString())
        // Cancelling the sheet must lead the view model to clear showPostbackErrorBanner, which
        // the next line waits for.
        sheet.cancel()
        await("cleared the error") { !vm.stateFlow.value.showPostbackErrorBanner }
        assertFalse(sheet.isShowing)
    }

    @Test
    fun olderMessagesLoadAtTheTopOfTheList() {
        conversation()
        // History the kit has not seen: it fetches the conversation a page at a time, older pages as the list reaches its top.
        id = backend.addConversation(backend.conversation(id).userId, push = false)
        (1..5).forEach { backend.postBusinessMessage(id, mapOf("type" to "text", "text" to "Message $it"), push = false) }
        // Five messages at a page size of 2 need three fetches (2, 2, 1), each one triggered by
        // LoadMoreMessages from the list.
        backend.messagesPageSize = 2
        open()
        await("loaded every older message") { (1..5).all { showing("Message $it") } }
    }

    @Test
    fun theConnectionBannerRetriesTheConnection() {
        conversation()
        open()
        await("opened") { vm.stateFlow.value.conversation != null }
        // Dropping the realtime channel is what makes the connection banner appear.
        backend.dropRealtime()
        await("showed the banner") { view.findViewById<View>(R.id.connectionBanner).isShown }
        view.findViewById<View>(R.id.connectionBanner).performClick()
        // The banner click raises RetryConnection, and the banner hides once the kit is connected
        // again.
        await("reconnected") { !view.findViewById<View>(R.id.connectionBanner).isShown }
    }

    @Test
    fun anImageTapHandsItsImageToTheImageListener() {
        conversation()
        val url = backend.baseUrl + "photo.png"
        backend.postBusinessMessage(id, mapOf("type" to "image", "mediaUrl" to url, "mediaType" to "image/png"))
        awaitKitMessages(1)
        val tapped = mutableListOf<ImageInfo>()
        open()
        // The listener is set after open() and before the image is shown.
        view.setOnImageClickListener { tapped += it }
        await("showed the image") { images().isNotEmpty() }
        images().single().performClick()
        // The tap yields exactly one ImageInfo, carrying the message's mediaUrl and mediaType.
        assertEquals(listOf(ImageInfo(url, "image/png")), tapped)
    }

    @Test
    fun aFormIsFilledInItsCellAndShownAsItsResponse() {
        conversation()
        // blockChatInput is set and there is one text field with sizes 1 to 20, so the cell shows
        // the step counter "1 of 1".
        backend.postBusinessMessage(id, mapOf("type" to "form", "blockChatInput" to true, "fields" to listOf(
            mapOf("id" to "f1", "name" to "name", "label" to "Your name", "type" to "text", "minSize" to 1, "maxSize" to 20))))
        awaitKitMessages(1)
        open()
        await("showed the form") { showing("1 of 1") && showing("Your name") }
        (views().first { it is EditText && it.id != R.id.composerInput } as EditText).setText("Ann")
        tap("Send")
        // The form cell gives way to the response bubble, so the counter disappears and "Ann"
        // shows as sent.
        await("showed the response in place of the form") { !showing("1 of 1") && showing("Ann") && showing("Sent · Just now") }
        // The response reaches the stub as a message of type "formResponse".
        assertEquals("formResponse", backend.conversation(id).messages.last()["type"])
    }
}
