/*
 * Checks MessageListAdapter.MessageDiffCallback and ConversationRendering's toBuilder copy. item()
 * fixes direction, position and shape, so only the message's id, content and status differ between
 * the items compared.
 */
package app.conversation

import app.common.BubbleShape
import app.common.ConversationItem
import app.common.LogEntryType
import app.common.MessageDirection
import app.common.MessageGroupPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent

/**
 * The rules the conversation screen rests on: which log items the message list takes for the same
 * entry, and what a rendering's builder copies.
 */
class ConversationRenderingRulesTest {

    private fun item(message: Message) = ConversationItem.MessageItem(
        message.id, null, null, MessageDirection.OUTBOUND, MessageGroupPosition.STANDALONE,
        BubbleShape.STANDALONE, status = message.status, message = message, bubbleState = null
    )

    @Test
    fun textImageAndCarouselEntriesAreTheSameOnlyWithTheSameIdAndContent() {
        val text = Message.create(MessageContent.Text("Hello"))
        val same = MessageListAdapter.MessageDiffCallback
        // A copy with the same status remains the same entry. Changing only the text makes a
        // different entry, even though the id is unchanged.
        assertTrue(same.areItemsTheSame(item(text), item(text.copy(status = text.status))))
        assertFalse(same.areItemsTheSame(item(text), item(text.copy(content = MessageContent.Text("Hello again")))))
    }

    @Test
    fun otherMessagesAreTheSameEntryByLocalIdWhateverTheirContent() {
        val file = Message.create(MessageContent.File("a.pdf", "http://files/a.pdf", "application/pdf", 10))
        // The copy changes both the id and the file URL, yet it is still the same entry;
        // areContentsTheSame reports the change, so the row is rebound rather than replaced.
        val changed = file.copy(id = "server-id", content = MessageContent.File("a.pdf", "http://files/b.pdf", "application/pdf", 10))
        assertTrue(MessageListAdapter.MessageDiffCallback.areItemsTheSame(item(file), item(changed)))
        assertFalse(MessageListAdapter.MessageDiffCallback.areContentsTheSame(item(file), item(changed)))
    }

    @Test
    fun itemsOfDifferentKindsAreNeverTheSameEntry() {
        val divider = ConversationItem.DividerItem("d1", "Today", LogEntryType.TimeStampDivider)
        val same = MessageListAdapter.MessageDiffCallback
        // Two dividers with one id match even with different text, but a quick-reply item with
        // that id does not.
        assertTrue(same.areItemsTheSame(divider, divider.copy(text = "Yesterday")))
        assertFalse(same.areItemsTheSame(divider, ConversationItem.QuickReplyItem("d1", emptyList())))
    }

    @Test
    fun aStateUpdateThroughToBuilderKeepsEveryCallback() {
        val postback: (String, String) -> Unit = { _, _ -> }
        val fallback: () -> Unit = {}
        val send: (String) -> Unit = {}
        val rendering = ConversationRendering.Builder()
            .setSendPostbackMessage(postback)
            .setFallbackAction(fallback)
            .setSendButtonClicked(send)
            .build()

        // updateState touches only the state; the assertSame checks below require the very
        // callback objects given to the first builder, not equal ones.
        val updated = rendering.toBuilder().updateState { it.copy(title = "Support") }.build()

        assertEquals("Support", updated.state.title)
        assertSame(postback, updated.sendPostbackMessage)
        assertSame(fallback, updated.fallbackAction)
        assertSame(send, updated.sendButtonClicked)
    }
}
