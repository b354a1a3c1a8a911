/*
 * Checks how a MessageItemDto converts to a message item. Actions of a type with no mapping are
 * left out, and the rest keep their order and ids; the size is LARGE only for the exact lowercase
 * "large".
 */
package sdk.conversation.model

import org.junit.Assert.assertEquals
import org.junit.Test
import zendesk.conversationkit.android.internal.rest.model.MessageActionDto
import zendesk.conversationkit.android.internal.rest.model.MessageItemDto
import zendesk.conversationkit.android.model.MessageAction

class MessageItemMapperTest {

    /**
     * Action ids follow the order of the types given, a0, a1 and so on, and every action is
     * labelled "Go".
     */
    private fun item(size: String?, vararg types: String) =
        MessageItemDto(types.mapIndexed { i, t -> MessageActionDto("a$i", t, "Go") }, size = size, title = "Card")

    @Test
    fun anActionOfAnUnknownTypeIsDropped() {
        // "webview" has no mapping, so of a0 to a2 only a0 and a2 survive.
        val actions = item(null, "postback", "webview", "reply").toMessageItem().actions

        assertEquals(listOf("a0", "a2"), actions.map { it.id })
        assertEquals(MessageAction.Postback::class, actions[0]::class)
        assertEquals(MessageAction.Reply::class, actions[1]::class)
    }

    @Test
    fun onlyLargeIsShownLarge() {
        assertEquals(MessageDisplaySize.LARGE, item("large").toMessageItem().size)
        // The size check is case-sensitive, so "LARGE" falls back to COMPACT, just as null and
        // "compact" do.
        assertEquals(MessageDisplaySize.COMPACT, item("LARGE").toMessageItem().size)
        assertEquals(MessageDisplaySize.COMPACT, item("compact").toMessageItem().size)
        assertEquals(MessageDisplaySize.COMPACT, item(null).toMessageItem().size)
    }
}
