/*
 * Orders messages by ascending timestamp through compareValues; messages with equal timestamps
 * compare as equal.
 */
package zendesk.conversationkit.android.internal.user

import zendesk.conversationkit.android.model.Message

class MessageDateComparator : java.util.Comparator<Message> {
    override fun compare(first: Message, second: Message): Int =
        compareValues(first.timestamp, second.timestamp)
}
