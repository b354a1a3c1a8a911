/*
 * Predicate true for any message whose id equals the send action's message id.
 */
package zendesk.conversationkit.android.internal.user

import conversation.action.Action
import zendesk.conversationkit.android.model.Message

private class MessageActionIdFilter(private val action: Action.SendMessage) : (Message) -> Boolean {
    override fun invoke(it: Message): Boolean = it.id == action.message.id
}
