/*
 * Checks the conversions between Kotlin maps and lists and org.json objects and arrays, in both
 * directions. The cases cover nesting, keys that are not strings, the JSON null marker, and null
 * input.
 */
package app.json

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonConverterTest {

    @Test
    fun nestedMapsAndListsConvertBothWays() {
        val map = mapOf("name" to "a", "tags" to listOf("x", mapOf("n" to 2)), "inner" to mapOf("list" to listOf(1, listOf(true))))

        val json = toJsonObject(map)!!

        assertEquals("x", json.getJSONArray("tags").getString(0))
        assertEquals(2, json.getJSONArray("tags").getJSONObject(1).getInt("n"))
        // The round trip gives an equal map, so numbers come back as Int and nested JSON becomes
        // maps and lists again.
        assertEquals(map, json.toMap())
        assertEquals(listOf("x", mapOf("n" to 2)), toJsonArray(map["tags"] as List<*>)!!.toList())
    }

    @Test
    fun aNonStringKeyIsDropped() {
        // The Int key 1 is dropped rather than turned into the string key "1".
        assertEquals(mapOf("b" to 2), toJsonObject(mapOf(1 to "a", "b" to 2))!!.toMap())
    }

    @Test
    fun theNullMarkerBecomesNull() {
        val json = JSONObject("""{"a":null,"b":[null,1],"c":{"d":null}}""")

        val map = json.toMap()

        assertNull(map["a"])
        // The key stays in the map with a Kotlin null value, so the null marker is converted, not
        // dropped.
        assertEquals(true, map.containsKey("a"))
        assertEquals(listOf(null, 1), map["b"])
        assertEquals(mapOf("d" to null), map["c"])
        // toMapOfMaps keeps only object values as maps: the null under a and the array under b
        // each become an empty map.
        assertEquals(mapOf("a" to emptyMap<String, Any?>(), "b" to emptyMap(), "c" to mapOf("d" to null)), json.toMapOfMaps())
    }

    @Test
    fun nullInputGivesNull() {
        assertNull(toJsonObject(null))
        assertNull(toJsonArray(null))
        assertEquals(emptyList<Any?>(), JSONArray().toList())
    }
}
