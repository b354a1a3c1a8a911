/*
 * Sorts messages by ascending timestamp, giving zero for messages with equal timestamps.
 */
package zendesk.conversationkit.android.internal.user

import zendesk.conversationkit.android.model.Message

class MessageSortComparator : java.util.Comparator<Message> {
    override fun compare(first: Message, second: Message): Int =
        compareValues(first.timestamp, second.timestamp)
}
