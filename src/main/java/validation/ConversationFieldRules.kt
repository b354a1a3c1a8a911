package validation

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The formats Conversation Field values are checked against.
 */
internal class ConversationFieldRules {
    /**
     * The regex checks the whole string; the parse alone would accept text after a valid date.
     */
    private val datePattern = Regex("\\d{4}-\\d{2}-\\d{2}")

    /**
     * True for a calendar date written yyyy-MM-dd, so 2023-02-30 fails.
     */
    fun isDate(value: String): Boolean = datePattern.matches(value) &&
        SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).apply { isLenient = false }.parse(value, ParsePosition(0)) != null

    /**
     * Only Number values pass, so the string "42" fails, and so does 42.0, whose text is "42.0".
     */
    fun isWholeNumber(value: Any): Boolean = value is Number && value.toString().toBigIntegerOrNull() != null

    /**
     * Any Number passes unless its text is not a decimal, such as NaN or Infinity.
     */
    fun isDecimal(value: Any): Boolean = value is Number && value.toString().toBigDecimalOrNull() != null
}
