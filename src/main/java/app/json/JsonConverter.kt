/*
 * Converts org.json trees to Kotlin lists and maps and back, recursing through nested values.
 * Reading goes through unwrapValue, which turns BigDecimal into Double and the JSON null sentinel
 * into null; writing goes through wrapValue, which rebuilds nested Map and List values.
 */
package app.json

import java.math.BigDecimal
import org.json.JSONArray
import org.json.JSONObject

/*
 * Converts JSONArray to List and JSONObject to Map<String, Any?>, and back.
 */

private fun unwrapValue(value: Any?): Any? = when (value) {
    is JSONObject -> value.toMap()
    is JSONArray -> value.toList()
    is BigDecimal -> value.toDouble()
    JSONObject.NULL -> null
    else -> value
}

private fun wrapValue(value: Any?): Any? = when (value) {
    is Map<*, *> -> toJsonObject(value)
    is List<*> -> toJsonArray(value)
    else -> value
}

fun toJsonArray(list: List<*>?): JSONArray? {
    if (list == null) return null
    val array = JSONArray()
    for (item in list) array.put(wrapValue(item))
    return array
}

fun toJsonObject(map: Map<*, *>?): JSONObject? {
    if (map == null) return null
    val obj = JSONObject()
    for ((key, value) in map) {
        // Entries with non-String keys are dropped, so {1 to "a", "b" to 2} yields {"b":2}.
        if (key is String) {
            obj.put(key, wrapValue(value))
        }
    }
    return obj
}

fun JSONArray.toList(): List<Any?> {
    val list: MutableList<Any?> = mutableListOf()
    val size: Int = length()
    // Without this guard, the do-while would call get(0) on an empty array.
    if (0 < size) {
        var index = 0
        do {
            list.add(unwrapValue(get(index)))
            index++
        } while (index < size)
    }
    return list
}

fun JSONObject.toMap(): MutableMap<String, Any?> {
    val keys = keys()
    val map: MutableMap<String, Any?> = mutableMapOf()
    while (keys.hasNext()) {
        val k = keys.next()
        map[k] = unwrapValue(get(k))
    }

    return map
}

fun JSONObject.toMapOfMaps(): MutableMap<String, Map<String, Any?>> {
    val keys = keys()
    val map: MutableMap<String, Map<String, Any?>> = mutableMapOf()
    while (keys.hasNext()) {
        val k = keys.next()
        val value = get(k)
        // Only object values keep their contents; arrays, nulls and scalars each become an empty
        // map, so {"a":{"x":1},"b":5} gives a={x=1}, b={}.
        map[k] = when (value) {
            is JSONObject -> value.toMap()
            is JSONArray -> mapOf()
            JSONObject.NULL -> mapOf()
            else -> mapOf()
        }
    }

    return map
}
