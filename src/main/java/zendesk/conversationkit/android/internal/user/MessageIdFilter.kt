/*
 * Predicate true for any message whose id equals the prepare action's message id.
 */
package zendesk.conversationkit.android.internal.user

import conversation.action.Action
import zendesk.conversationkit.android.model.Message

internal class MessageIdFilter(private val action: Action.PrepareMessage) : (Message) -> Boolean {
    override fun invoke(it: Message): Boolean = it.id == action.message.id
}
