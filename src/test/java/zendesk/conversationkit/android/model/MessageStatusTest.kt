/*
 * Checks how MessageStatus.failed picks a reason from a thrown error. HTTP 413 gives
 * CONTENT_TOO_LARGE, while another HTTP code or an IOException gives GENERIC.
 */
package zendesk.conversationkit.android.model

import java.io.IOException
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class MessageStatusTest {

    /**
     * Wraps an empty error response with the given status code in Retrofit's HttpException.
     */
    private fun httpError(code: Int) = HttpException(Response.error<Any>(code, "".toResponseBody(null)))

    @Test
    fun aTooLargeResponseFailsWithContentTooLarge() {
        assertEquals(MessageStatus.FailureReason.CONTENT_TOO_LARGE, MessageStatus.failed(httpError(413)).reason)
    }

    @Test
    fun anyOtherFailureIsGeneric() {
        assertEquals(MessageStatus.FailureReason.GENERIC, MessageStatus.failed(httpError(400)).reason)
        assertEquals(MessageStatus.FailureReason.GENERIC, MessageStatus.failed(IOException("offline")).reason)
    }
}
