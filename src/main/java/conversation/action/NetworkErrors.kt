package conversation.action

import com.squareup.moshi.JsonEncodingException
import java.io.IOException
import java.net.HttpURLConnection.HTTP_CLIENT_TIMEOUT
import java.net.HttpURLConnection.HTTP_FORBIDDEN
import java.net.HttpURLConnection.HTTP_UNAUTHORIZED
import java.net.SocketException
import java.net.SocketTimeoutException
import kotlinx.coroutines.TimeoutCancellationException
import retrofit2.HttpException

/**
 * Sorts the errors that requests throw.
 */
internal object NetworkErrors {

    /**
     * An I/O failure on the way to or from the server; malformed JSON is not one.
     */
    fun isNetworkError(t: Throwable): Boolean = t is IOException && t !is JsonEncodingException

    /**
     * Covers both a socket read timing out and a coroutine withTimeout expiring.
     */
    fun isTimeout(t: Throwable): Boolean = t is SocketTimeoutException || t is TimeoutCancellationException

    /**
     * A reply worth asking again for: request timeout, too many requests or a server error.
     */
    fun isRetryable(t: Throwable): Boolean = httpCode(t).let { it == HTTP_CLIENT_TIMEOUT || it == 429 || it in 500..599 }

    /**
     * Any 5xx reply. A non-HTTP error gives a null code, which no range or code matches.
     */
    fun isServerError(t: Throwable): Boolean = httpCode(t) in 500..599

    fun isUnauthorized(t: Throwable): Boolean = httpCode(t) == HTTP_UNAUTHORIZED

    fun isForbidden(t: Throwable): Boolean = httpCode(t) == HTTP_FORBIDDEN

    fun isAuthenticationException(t: Throwable): Boolean = isUnauthorized(t) || isForbidden(t)

    fun isSocketException(t: Throwable): Boolean = t is SocketException

    /**
     * Null for anything but an HTTP error reply, so every code check above is false for it.
     */
    private fun httpCode(t: Throwable): Int? = (t as? HttpException)?.code()
}
