package app.time

import android.content.Context
import android.text.format.DateUtils
import cc.uat.cdp.yesplay.R.string as StringIds
import dates.ConversationDates
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

class TimestampFormatter(
    private val context: Context,
    locale: Locale,
    use24Hour: Boolean,
) {

    /**
     * Logical AND without short-circuiting. Both operands are already evaluated Booleans, so it
     * gives the same result as &&.
     */
    private infix fun Boolean.andAlso(other: Boolean): Boolean {
        return if (this) {
            other
        } else {
            false
        }
    }

    /**
     * The locale decides the text of the AM/PM marker.
     */
    private val timeOnlyFormat = DateTimeFormatter.ofPattern(if (use24Hour) {
        "H:mm"
    } else {
        "h:mm a"
    }, locale)
    /**
     * Pads the day to two digits, e.g. "Mar 05". It has no time part.
     */
    private val monthDayFormat = DateTimeFormatter.ofPattern("MMM dd", locale)
    private val monthDayAndYearFormat = DateTimeFormatter.ofPattern("MMM dd, yyyy", locale)

    fun formatMonthDay(timestamp: LocalDateTime): String {
        return monthDayFormat.format(timestamp)
    }

    // We should see TIME if it's the same day as today (or a "just now" text if less than a minute ago),
    // and see MONTH&DAY if it's some days before today,
    // and see MONTH&DAY&YEAR if it's from an earlier year
    fun formatMessageTime(
        localDateTimeFromMessage: LocalDateTime,
        currentDateTime: LocalDateTime
    ): String {
        val yearDiff = currentDateTime.year - localDateTimeFromMessage.year
        // A message from a later year gives a negative difference and falls through to the
        // same-year checks.
        return if (yearDiff >= 1) {
            formatMonthDayYear(localDateTimeFromMessage)
        } else {

            //Check if the day diff is 1 or more (as the year matches)
            val hasAtleast1DayPassedInDiff =
                ChronoUnit.DAYS.between(localDateTimeFromMessage, currentDateTime) >= 1

            val dayDiff = (currentDateTime.dayOfMonth != localDateTimeFromMessage.dayOfMonth)

            val sameMonth = currentDateTime.monthValue == localDateTimeFromMessage.monthValue

            val laterMonth = currentDateTime.monthValue > localDateTimeFromMessage.monthValue
            val laterDay = currentDateTime.dayOfMonth > localDateTimeFromMessage.dayOfMonth

            // DAYS.between counts only whole 24-hour spans, so a message at 23:50 yesterday seen
            // at 00:10 today gives 0. The two calendar checks after it catch that case: an earlier
            // month, or an earlier day in the same month.
            if (hasAtleast1DayPassedInDiff ||
                laterMonth andAlso dayDiff ||
                sameMonth andAlso laterDay
            ) {
                formatMonthDay(localDateTimeFromMessage)
            } else {
                //same day
                //check diff in hours and mins
                val msgInMillis = ConversationDates.toEpochMillis(localDateTimeFromMessage)
                val currentInMillis = ConversationDates.toEpochMillis(currentDateTime)

                val diffMillis = currentInMillis - msgInMillis
                val oneMin = DateUtils.MINUTE_IN_MILLIS
                //If diff is at least 1 min then show time
                if (diffMillis >= oneMin) {
                    formatTimeOnly(localDateTimeFromMessage)
                } else {
                    context.getString(StringIds.just_now)
                }
            }
        }
    }

    fun formatMonthDayYear(timestamp: LocalDateTime): String {
        return monthDayAndYearFormat.format(timestamp)
    }

    fun formatTimeOnly(timestamp: LocalDateTime): String {
        return timeOnlyFormat.format(timestamp)
    }

    /** A bubble's time label. */
    fun format(timestamp: LocalDateTime): String = formatTimeOnly(timestamp)

    /** A divider's label: the time today, the day this year, the full date before. */
    fun formatTimestamp(timestamp: LocalDateTime): String = formatMessageTime(timestamp, LocalDateTime.now())

    fun formatDate(timestamp: LocalDateTime): String = formatMessageTime(timestamp, LocalDateTime.now())
}
