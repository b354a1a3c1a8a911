package zendesk.conversationkit.android.model

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import sdk.conversation.model.ConversationStatus

class ModelJsonAdaptersTest {

    private val moshi = Moshi.Builder().add(ModelJsonAdapters).add(KotlinJsonAdapterFactory()).build()

    private fun message(id: String, content: MessageContent, status: MessageStatus) =
        Message(id, Author("u1", AuthorType.USER, "Ann"), status, LocalDateTime.of(2024, 5, 1, 10, 0), 1.5e9, content)

    @Test
    fun aStoredUserReadsBackEqual() {
        val me = Participant("p1", "u1", 0, LocalDateTime.of(2024, 5, 1, 9, 0))
        val messages = listOf(
            message("m1", MessageContent.Text("Hi", listOf(MessageAction.Reply("r", "Yes", "Y"), MessageAction.Postback("b", "Buy", null))), MessageStatus.Sent()),
            message("m2", MessageContent.Form(listOf(Field.Select("f", "n", "Pick", "", listOf(FieldOption("a", "A")), emptyList())), true), MessageStatus.Pending()),
            message("m3", MessageContent.FileUpload("content://f", "f.txt", 3, "text/plain"), MessageStatus.Failed(MessageStatus.FailureReason.CONTENT_TOO_LARGE))
        )
        val conversation = Conversation("c1", true, ConversationStatus.ACTIVE, null, null, listOf(me), me, messages, false, mapOf("k" to "v"))
        val user = User("u1", null, "Ann", null, null, listOf(conversation), RealtimeSettings(true, "ws://host", "app", "u1"), Authentication.Jwt("jwt"))
        val adapter = moshi.adapter(User::class.java)

        assertEquals(user, adapter.fromJson(adapter.toJson(user)))
        val anonymous = user.copy(authenticationState = Authentication.Unauthenticated)
        assertEquals(anonymous, adapter.fromJson(adapter.toJson(anonymous)))
    }
}
