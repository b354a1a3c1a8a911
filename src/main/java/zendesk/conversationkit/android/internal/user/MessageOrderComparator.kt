/*
 * Orders messages by ascending timestamp, exactly as the date and sort comparators do.
 */
package zendesk.conversationkit.android.internal.user

import zendesk.conversationkit.android.model.Message

class MessageOrderComparator : java.util.Comparator<Message> {
    override fun compare(first: Message, second: Message): Int =
        compareValues(first.timestamp, second.timestamp)
}
