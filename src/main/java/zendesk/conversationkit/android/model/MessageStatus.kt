package zendesk.conversationkit.android.model

import java.net.HttpURLConnection
import retrofit2.HttpException

/**
 * Pending until the server has the message, then Sent, or Failed with the reason.
 */
sealed class MessageStatus {

    /**
     * Pending holds no state, so any two are equal; this keeps Message equality working.
     */
    class Pending : MessageStatus() {
        override fun equals(other: Any?): Boolean = other is Pending
        override fun hashCode(): Int = javaClass.hashCode()
        override fun toString(): String = "Pending"
    }

    /**
     * Same as Pending: every Sent equals every other Sent.
     */
    class Sent : MessageStatus() {
        override fun equals(other: Any?): Boolean = other is Sent
        override fun hashCode(): Int = javaClass.hashCode()
        override fun toString(): String = "Sent"
    }

    data class Failed(val reason: FailureReason) : MessageStatus()

    enum class FailureReason {
        GENERIC,
        CONTENT_TOO_LARGE,
    }

    /**
     * Only an HttpException carries a code, so any other throwable is GENERIC.
     */
    companion object {
        /**
         * An HTTP 413 (payload too large) gives CONTENT_TOO_LARGE, anything else GENERIC.
         */
        fun failed(throwable: Throwable): Failed = Failed(
            if ((throwable as? HttpException)?.code() == HttpURLConnection.HTTP_ENTITY_TOO_LARGE) FailureReason.CONTENT_TOO_LARGE else FailureReason.GENERIC
        )
    }
}
