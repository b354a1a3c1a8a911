/*
 * Marks the message of a failed send as failed when mapped over messages.
 */
package zendesk.conversationkit.android.internal.user

import conversation.action.Action
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageStatus

private class MessageFailureMapper(
    private val action: Action.SendMessage,
    private val throwable: Throwable
) : (Message) -> Message {
    override fun invoke(message: Message): Message =
        if (message.localId == action.message.localId) {
            message.copy(status = MessageStatus.failed(throwable))
        } else {
            message
        }
}
