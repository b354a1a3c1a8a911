/*
 * Models each conversation action as one subtype of a sealed class, so a `when` over
 * ConversationAction can be exhaustive without an else branch. Argument-free actions are singleton
 * objects. The rest are data classes that carry the conversation id and the values they need,
 * which gives them value equality.
 */
package app.conversation

import app.common.ConversationItem
import app.common.UploadFile
import sdk.conversation.model.ActivityData
import zendesk.conversationkit.android.model.Field

sealed class ConversationAction {
    object DismissDeniedPermission : ConversationAction()
    object HideMessageComposer : ConversationAction()
    data class LoadMoreMessages(val conversationId: String, val beforeTimestamp: Double) : ConversationAction()
    data class PersistComposerText(val conversationId: String, val composerText: String) : ConversationAction()
    object DismissPostbackError : ConversationAction()
    /**
     * Carries the whole failed message item, so equality of two actions also compares that item.
     */
    data class ResendFailedMessage(val failedMessageItem: ConversationItem.MessageItem, val conversationId: String) : ConversationAction()
    object RetryConnection : ConversationAction()
    object ReconnectConversation : ConversationAction()
    object HideSeeLatestView : ConversationAction()
    data class SendActivityData(val activityData: ActivityData, val conversationId: String) : ConversationAction()
    data class SendFormResponse(val fields: List<Field>, val formMessageItem: ConversationItem.MessageItem, val conversationId: String) : ConversationAction()
    data class SendPostbackMessage(val conversationId: String, val actionId: String, val text: String) : ConversationAction()
    /**
     * payload and metadata default to null, so a caller passing only the text must name
     * conversationId, which follows them.
     */
    data class SendTextMessage(val textMessage: String, val payload: String? = null, val metadata: Map<String, Any?>? = null, val conversationId: String) : ConversationAction()
    data class UploadFiles(val uploads: List<UploadFile>, val conversationId: String) : ConversationAction()
    object ShowMessageComposer : ConversationAction()

    object ShowDeniedPermission: ConversationAction()
}
