/*
 * Builds a ConversationFieldDto for each type, maps it through toConversationField and validates
 * values against a default ConversationFieldRules. A null result from validate counts as
 * acceptance. check runs every accepted and every refused value through accepts and labels each
 * assertion with the type and value, so a failing case names itself.
 */
package conversationfield

import org.junit.Assert.assertEquals
import org.junit.Test
import sdk.messaging.mapping.toConversationField
import validation.ConversationFieldRules
import zendesk.messaging.android.internal.rest.model.ConversationFieldDto

/**
 * Each field type the mapper builds from a definition, with values it accepts and refuses.
 */
class ConversationFieldRulesTest {

    /**
     * The !! makes the test fail at once if the mapper returns null for a type.
     */
    private fun accepts(type: String, value: Any, options: List<String>? = null): Boolean =
        ConversationFieldDto("1", options, "Label", type).toConversationField()!!.validate(value, ConversationFieldRules()) == null

    private fun check(type: String, accepted: List<Any>, refused: List<Any>, options: List<String>? = null) {
        accepted.forEach { assertEquals("$type accepts $it", true, accepts(type, it, options)) }
        refused.forEach { assertEquals("$type refuses $it", false, accepts(type, it, options)) }
    }

    @Test
    fun text() = check("text", listOf("", "A-17"), listOf(17, true))

    @Test
    fun multiLine() = check("multi_line", listOf("one\ntwo"), listOf(listOf("one")))

    /**
     * Only Boolean values pass; the string true and the number 1 are refused.
     */
    @Test
    fun checkbox() = check("checkbox", listOf(true, false), listOf("true", 1))

    /**
     * The date must be zero-padded, carry no time part and fall on a real calendar day, so
     * February 29 in a non-leap year is refused, as is a plain integer.
     */
    @Test
    fun date() = check("date", listOf("2024-02-29"), listOf("2023-02-29", "2024-2-9", "2024-02-29T10:00", 20240229))

    @Test
    fun regexp() = check("regexp", listOf("AB-12"), listOf(12))

    /**
     * Int and Long values pass, but a Double is refused even when whole, such as 2.0, and so are
     * strings and NaN.
     */
    @Test
    fun number() = check("number", listOf(3, -40L), listOf(1.5, 2.0, "3", Double.NaN))

    /**
     * Integers and floats pass, while strings and infinity are refused.
     */
    @Test
    fun decimal() = check("decimal", listOf(1.5, 3, -0.25f), listOf("1.5", Double.POSITIVE_INFINITY))

    @Test
    fun dropDown() = check("dropdown", listOf("red"), listOf("green", listOf("red")), options = listOf("red", "blue"))

    /**
     * An empty list passes, any element outside the options refuses the whole list, and a bare
     * string is refused.
     */
    @Test
    fun multiSelect() =
        check("multi_select", listOf(listOf("red", "blue"), emptyList<String>()), listOf(listOf("red", "green"), "red"), options = listOf("red", "blue"))

    @Test
    fun typeNamesMatchInAnyCaseWithOrWithoutUnderscores() {
        // MultiSelect matches MULTI_SELECT, and an unknown name gives null.
        assertEquals(ConversationFieldType.MULTI_SELECT, ConversationFieldType.fromValue("MultiSelect"))
        assertEquals(null, ConversationFieldType.fromValue("lookup"))
    }
}
