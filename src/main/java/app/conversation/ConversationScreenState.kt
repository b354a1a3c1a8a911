/*
 * Holds, as one value, everything the conversation screen shows: the header text and image, the
 * theme, the message log, the composer state, the connection status, the displayed forms and
 * postback results, and the refresh status. Being a data class, it is changed through copy(),
 * which gives a new instance and leaves the old one as it was.
 */
package app.conversation

import android.view.View
import app.form.FieldGroup
import app.common.ConversationItem
import app.common.LoadMoreStatus
import app.common.ThemeColors
import app.common.UserState
import lorlavex.api.ConnectionStatus
import settings.MessagingSettings
import zendesk.conversationkit.android.model.Conversation

/**
 * Every field has a default, so a bare constructor call gives an empty screen: blank texts, an
 * empty log and maps, no conversation, the composer set to View.VISIBLE, gallery and camera
 * allowed, and a refresh status of IDLE. The two map defaults are built anew on each constructor
 * call that leaves them out.
 */
data class ConversationScreenState(
    val colorTheme: ThemeColors = ThemeColors.DEFAULT,
    val title: String = "",
    val description: String = "",
    val toolbarImageUrl: String = "",
    val messageLog: List<ConversationItem> = emptyList(),
    val conversation: Conversation? = null,
    val blockChatInput: Boolean = false,
    val messageComposerVisibility: Int = View.VISIBLE,
    val connectionStatus: ConnectionStatus? = null,
    val gallerySupported: Boolean = true,
    val cameraSupported: Boolean = true,
    val composerText: String = "",
    val mapOfDisplayedForms: Map<String, FieldGroup> = mutableMapOf(),
    val typingUser: UserState = UserState.Guest,
    val initialText: String = "",
    val showDeniedPermission: Boolean = false,
    val loadMoreStatus: LoadMoreStatus? = null,
    val shouldAnnounceMessage: Boolean = false,
    val shouldSeeLatestViewVisible: Boolean = false,
    val isAttachmentsEnabled: Boolean = false,
    val status: RefreshStatus = RefreshStatus.IDLE,
    val scrollToTheBottom: Boolean = false,
    val mapOfDisplayedPostbackStatuses: Map<String, PostbackStatus> = mutableMapOf(),
    val showPostbackErrorBanner: Boolean = false,
    val settings: MessagingSettings? = null,
    val isSdkConnected: ConnectionStatus? = null,
    val sdkConnectionState: ConnectionStatus? = null,
    val showNewMessageDivider: Boolean = false,
    val conversationsList: List<Conversation> = emptyList(),
    val isShowingNotification: Boolean = false,
    val postbackErrorText: String = ""
)
