package logging

import android.util.Log

/**
 * Writes to the Android log under the caller's tag, with the error when one is given.
 */
object Logger {

    /**
     * With a null throwable, only the message is logged.
     */
    fun debug(tag: String, message: String, throwable: Throwable? = null) {
        Log.d(tag, message, throwable)
    }

    fun info(tag: String, message: String, throwable: Throwable? = null) {
        Log.i(tag, message, throwable)
    }

    /**
     * A null tag is logged as an empty tag, at info level.
     */
    fun log(tag: String?, message: String) = info(tag.orEmpty(), message)

    fun warn(tag: String, message: String, throwable: Throwable? = null) {
        Log.w(tag, message, throwable)
    }

    fun error(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}
