/*
 * Tests form handling through ConversationScreenViewModel without the conversation view.
 * openWithForm starts the SDK against the stub, waits for the realtime channel and a successful
 * refresh, and has the business side post FormViews.formContent. It returns the conversation id
 * and the form's log item. Tests render the fields with FormViews.show, fill them in, and check
 * either the response the stub received or the drafts kept in MessagingStorage. openWithForm sets
 * vm and storage, so each test calls it first.
 */
package app.conversation

import androidx.activity.ComponentActivity
import app.common.ConversationItem
import app.form.FormViews
import app.form.FormViews.findViewWithText
import app.form.FormViews.inputs
import app.form.FormViews.next
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import lorlavex.api.ConnectionStatus
import lorlavex.api.Result
import nativemessaging.NativeMessagingFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.MessagingStorage
import storage.StorageFactory
import storage.StorageStrategy
import stubs.backend.MessagingBackendStub
import zendesk.conversationkit.android.model.MessageContent

/**
 * Forms through the conversation screen's view model: a kit from the SDK's start
 * against the backend stand-in, the view model built by its factory, a form message from the business side.
 */
@RunWith(RobolectricTestRunner::class)
class FormViewModelTest {

    /**
     * A new stub per test instance, closed in stop().
     */
    private val backend = MessagingBackendStub().start()
    private lateinit var params: NativeMessagingFactory.Params
    private lateinit var vm: ConversationScreenViewModel
    private lateinit var storage: MessagingStorage
    /**
     * One resumed activity per test. It is the ViewModelStoreOwner, the storage context and the
     * host of every rendered form.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    @After
    fun stop() = backend.close()

    /**
     * Returns the first non-null value, checking before the deadline so a value already present
     * returns at once. Between rounds it idles through FormViews.idle() and sleeps 20 ms, and it
     * throws after 20 s.
     */
    private fun <T : Any> await(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            value()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("Never $what")
            FormViews.idle()
            Thread.sleep(20)
        }
    }

    /** The screen's view model on a new conversation in which the business side has posted a form; the form's log item. */
    private fun openWithForm(): Pair<String, ConversationItem.MessageItem> {
        val context = RuntimeEnvironment.getApplication()
        params = startKeepingScreensParams(context, backend.settingsUrl)
        val kit = params.lorlaVex
        // Only the conversation result is cast; the createUser result is not checked.
        val id = runBlocking { kit.createUser(null); (kit.createConversation(null) as Result.Success).value.id }
        // takeIf turns the boolean into null or true, which is what await polls for.
        await("connected") { true.takeIf { kit.connectionStatus == ConnectionStatus.CONNECTED_REALTIME } }
        storage = MessagingStorage(Dispatchers.IO, StorageFactory.create("forms", activity, StorageStrategy.Default))
        vm = conversationViewModel(activity, params, storage, id)
        // Waits for the first refresh to succeed before the form is posted, so the form arrives
        // after the conversation has loaded.
        await("opened the conversation") { vm.stateFlow.value.takeIf { it.status == RefreshStatus.SUCCESS } }
        // FormViews.formContent supplies the form message the tests fill in.
        backend.postBusinessMessage(id, FormViews.formContent)
        // Picks the first MessageItem whose content is a form. It stays null, and await keeps
        // polling, until the form reaches the log.
        return id to await("showed the form") {
            vm.stateFlow.value.messageLog.filterIsInstance<ConversationItem.MessageItem>().firstOrNull { it.message.content is MessageContent.Form }
        }
    }

    /**
     * Throws ClassCastException if the item's content is not a form.
     */
    private val ConversationItem.MessageItem.fields get() = (message.content as MessageContent.Form).fields

    @Test
    fun theAnswersReachTheStandInAsAFormResponse() {
        val (id, item) = openWithForm()
        // On completion, the answers, the form item and the conversation id go to the view model
        // as SendFormResponse.
        val form = FormViews.show(activity, item.fields, item.id,
            onCompleted = { vm.dispatchAction(ConversationAction.SendFormResponse(it, item, id)) })
        form.inputs()[0].setText("Ann")
        // Each next() steps through a field: text, then email, then the "Pro" choice, with the
        // third next() completing the form.
        form.next()
        form.inputs()[1].setText("ann@example.com")
        form.next()
        form.findViewWithText("Pro").performClick()
        form.next()
        val sent = await("received the form response") { backend.conversation(id).messages.firstOrNull { it["type"] == "formResponse" } }
        // The response quotes the form message through its id.
        assertEquals(item.id, sent["quotedMessageId"])
        val answers = (sent["fields"] as List<*>).map { it as Map<*, *> }
        // Each answer holds either "text", "email" or a one-element "select" list. The choice
        // labelled "Pro" is sent by its name "pro", and single() fails unless exactly one option
        // is chosen.
        assertEquals(listOf("Ann", "ann@example.com", "pro"),
            answers.map { it["text"] ?: it["email"] ?: (it["select"] as List<*>).map { (it as Map<*, *>)["name"] }.single() })
    }

    @Test
    fun storedDraftsAreShownWhenTheFormIsRenderedAnew() {
        val (id, item) = openWithForm()
        // Each draft change goes to updateListOfStoredForm, which keeps it under this conversation
        // and form id.
        val form = FormViews.show(activity, item.fields, item.id, onDraft = { entry, formId -> vm.updateListOfStoredForm(entry, id, formId) })
        // Reads the kept field values for this form, or null until any are stored.
        val drafts = { runBlocking { storage.getPersistence(id).storedForms[item.id]?.fields } }
        form.inputs()[0].setText("Ann")
        await("stored the first draft") { drafts() }
        form.next()
        form.inputs()[1].setText("ann@")
        // Waits for the second field's value specifically, since an earlier stored draft may lack
        // it.
        await("stored the second draft") { drafts()?.takeIf { it[1] == "ann@" } }
        // The returned map is polled on the next line until it holds this form's entry.
        val stored = vm.getListOfDisplayedForm(id)
        await("read the drafts") { stored[item.id] }
        val again = FormViews.show(activity, item.fields, item.id, displayed = stored)
        // Rendering again with the stored drafts fills both fields as typed.
        assertEquals(listOf("Ann", "ann@"), again.inputs().map { it.text.toString() })
    }
}
