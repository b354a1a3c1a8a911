/*
 * Shows one conversation on top of the started messaging component. A view callback becomes an
 * action through dispatch, which needs a known conversation id; the view model handles the action,
 * and its state flows back into the view while the screen is started. Attaching first asks for
 * permission to read storage, then opens the system picker, and the picked uris are described
 * through the content resolver before upload.
 */
package zendesk.messaging.android.internal.conversationscreen

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.provider.Settings
import android.webkit.MimeTypeMap
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.common.ConversationItem
import app.common.UploadFile
import app.conversation.ConversationAction
import app.conversation.ConversationRendering
import app.conversation.ConversationScreenView
import app.conversation.ConversationScreenViewModel
import app.conversation.ConversationScreenViewModelFactory
import cc.uat.cdp.yesplay.R
import config.ConversationConfig
import core.Messaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import sdk.conversation.model.ActivityData
import settings.MessagingSettings
import settings.UserColors
import support.VisibleScreenTracker

/**
 * The conversation screen: it draws the view model's state in a [ConversationScreenView] and turns each of
 * the view's callbacks into the view model's action. Picked files go up as one upload action; a denied
 * permission to read them shows its notice. It finishes when no started messaging is there.
 */
class ConversationActivity : AppCompatActivity() {

    /**
     * Set by the component's inject call in onCreate; reading one earlier throws.
     */
    internal lateinit var viewModelFactory: ConversationScreenViewModelFactory
    internal lateinit var coroutineScope: CoroutineScope
    internal lateinit var messagingSettings: MessagingSettings
    internal lateinit var alternateUserColors: UserColors
    internal lateinit var userColors: UserColors
    internal lateinit var conversationConfig: ConversationConfig

    private lateinit var viewModel: ConversationScreenViewModel
    private val visibleScreenTracker = VisibleScreenTracker()

    /**
     * Registered at construction, before the activity starts, as the result API requires; a
     * cancelled pick returns an empty list, which dispatches nothing, and several files go out as
     * one action.
     */
    private val pickFiles = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) dispatch { ConversationAction.UploadFiles(uris.map(::uploadFile), it) }
    }

    /**
     * Granted opens the picker for any MIME type; denied asks the view model to show its notice.
     */
    private val requestReadPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) pickFiles.launch(ANY_FILE) else dispatch { ConversationAction.ShowDeniedPermission }
    }

    /**
     * The view model's conversation wins; until it has one, the id from the opening intent is
     * used.
     */
    private val conversationId: String?
        get() = viewModel.stateFlow.value.conversation?.id ?: intent.getStringExtra(EXTRA_CONVERSATION_ID)

    /**
     * Without a started messaging component, super.onCreate still runs, as the platform requires,
     * and the screen closes without being built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val component = Messaging.screens
        if (component == null) {
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        // Runs before super.onCreate and before the theme below, which reads four of the injected
        // fields.
        component.conversationScreenComponentFactory().create(this, supportFragmentManager, savedInstanceState).inject(this)
        super.onCreate(savedInstanceState)
        val theme = applyMessagingTheme(conversationConfig, messagingSettings, userColors, alternateUserColors)

        viewModel = ViewModelProvider(this, viewModelFactory)[ConversationScreenViewModel::class.java]
        viewModel.updateTheme(theme)
        val view = ConversationScreenView(this).apply { id = R.id.conversationScreen }
        view.setOnImageClickListener { startActivity(ImageViewerActivity.intent(this, it.url)) }
        // Installs the callbacks; the collector below starts each later render from the current
        // rendering's builder.
        view.render { rendering(it.toBuilder()).build() }
        setContentView(view)
        // launchWhenStarted suspends collection while the activity is below started, so no state
        // is drawn then.
        lifecycleScope.launchWhenStarted {
            // Attachments are on where the screen can pick files, as this one can.
            viewModel.stateFlow.collect { state ->
                view.render { it.toBuilder().updateState { state.copy(isAttachmentsEnabled = true) }.build() }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The tracker learns which conversation is on screen; onPause clears it.
        visibleScreenTracker.onScreenShown(conversationId)
    }

    override fun onPause() {
        visibleScreenTracker.onScreenHidden()
        super.onPause()
    }

    /**
     * Most callbacks become actions through dispatch; the change in displayed form fields goes
     * straight to the view model. Load more and its retry both send LoadMoreMessages with the
     * view's timestamp.
     */
    private fun rendering(builder: ConversationRendering.Builder) = builder
        .setBackButtonClicked { finish() }
        .setSendButtonClicked { text -> dispatch { ConversationAction.SendTextMessage(textMessage = text, conversationId = it) } }
        .setReplyActionSelected { reply ->
            dispatch { ConversationAction.SendTextMessage(reply.text, reply.payload, reply.metadata, it) }
        }
        .setFailedMessageClicked { item ->
            dispatch { ConversationAction.ResendFailedMessage(item as ConversationItem.MessageItem, it) }
        }
        .setFormCompleted { fields, item ->
            dispatch { ConversationAction.SendFormResponse(fields, item as ConversationItem.MessageItem, it) }
        }
        .setSendPostbackMessage { actionId, text -> dispatch { ConversationAction.SendPostbackMessage(it, actionId, text) } }
        .setFormDisplayedFieldsChanged { entry, formId -> conversationId?.let { viewModel.updateListOfStoredForm(entry, it, formId) } }
        .setFormFocusChanged { focused ->
            dispatch { if (focused) ConversationAction.HideMessageComposer else ConversationAction.ShowMessageComposer }
        }
        .setTyping { dispatch { ConversationAction.SendActivityData(ActivityData.TYPING_START, it) } }
        .setComposerTextChanged { text -> dispatch { ConversationAction.PersistComposerText(it, text) } }
        .setLoadMoreMessages { timestamp -> dispatch { ConversationAction.LoadMoreMessages(it, timestamp) } }
        .setRetryLoadMoreClicked { timestamp -> dispatch { ConversationAction.LoadMoreMessages(it, timestamp) } }
        .setRetryConnectionClicked { dispatch { ConversationAction.RetryConnection } }
        .setSeeLatestClicked { dispatch { ConversationAction.HideSeeLatestView } }
        .setPostbackFailedDismissed { dispatch { ConversationAction.DismissPostbackError } }
        .setDeniedPermissionDismissed { dispatch { ConversationAction.DismissDeniedPermission } }
        .setDeniedPermissionActionClicked {
            // Opens this app's page in system settings, where the denied permission can be
            // granted.
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
        }
        .setAttachButtonClicked { requestReadPermission.launch(Manifest.permission.READ_EXTERNAL_STORAGE) }

    /** Dispatches the action made for the screen's conversation; nothing before the conversation is known. */
    private fun dispatch(action: (conversationId: String) -> ConversationAction) {
        // With no state conversation and no intent extra, the action is never built.
        conversationId?.let { viewModel.dispatchAction(action(it)) }
    }

    /**
     * A picked file as the upload action carries it: its name, size and type as the content resolver gives
     * them; a plain file's type is read from its extension.
     */
    private fun uploadFile(uri: Uri): UploadFile {
        val (name, size) = contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (!cursor.moveToFirst()) null
            else cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) to
                cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE))
        } ?: ((uri.lastPathSegment ?: "file") to 0L)
        // The resolver's type comes first, then the type for the extension, such as
        // application/pdf for a .pdf uri, then the generic binary fallback.
        val type = contentResolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
        return UploadFile(uri.toString(), name, size, type ?: ANY_TYPE)
    }

    /**
     * ANY_FILE lets the picker offer every type; ANY_TYPE is given to a file whose type cannot be
     * found.
     */
    companion object {
        private const val EXTRA_CONVERSATION_ID = "CONVERSATION_ID"
        private const val ANY_FILE = "*/*"
        private const val ANY_TYPE = "application/octet-stream"

        /**
         * Opens the screen for conversationId; the extra stays the fallback id until the view
         * model holds a conversation.
         */
        fun intent(context: Context, conversationId: String): Intent =
            Intent(context, ConversationActivity::class.java).putExtra(EXTRA_CONVERSATION_ID, conversationId)

        /** The conversation the screen was opened with. */
        internal val Intent.conversationId: String? get() = getStringExtra(EXTRA_CONVERSATION_ID)
    }
}
