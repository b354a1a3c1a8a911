package dates

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Conversions between the server's times and local date-times, in the device's time zone.
 */
object ConversationDates {

    /**
     * Reads an ISO-8601 instant such as "2024-05-01T10:15:30Z"; null or an unreadable value gives
     * null.
     */
    fun parseDate(value: String?): LocalDateTime? =
        value?.let { runCatching { LocalDateTime.ofInstant(Instant.parse(it), ZoneId.systemDefault()) }.getOrNull() }

    /**
     * Fractions of a second are kept to the millisecond: 1.5 gives 1500 ms. Anything finer is
     * dropped by toLong.
     */
    fun fromEpochSeconds(seconds: Double): LocalDateTime =
        LocalDateTime.ofInstant(Instant.ofEpochMilli((seconds * 1000).toLong()), ZoneId.systemDefault())

    /**
     * A date-time that falls in a daylight-saving gap is shifted forward by atZone before
     * conversion.
     */
    fun toEpochMillis(dateTime: LocalDateTime): Long =
        dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    fun toMillis(dateTime: LocalDateTime): Long = toEpochMillis(dateTime)
}
