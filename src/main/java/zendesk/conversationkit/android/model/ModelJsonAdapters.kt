/*
 * Lets the model round-trip through Moshi. create answers with a LocalDateTime adapter or, for one
 * of the five listed sealed bases, a SealedAdapter; other types and annotated uses get null, so
 * later factories handle them. SealedAdapter works through plain JSON values: writing takes the
 * concrete subclass's own adapter and adds the kind name, and reading finds the subclass by that
 * name and rebuilds it from the remaining keys.
 */
package zendesk.conversationkit.android.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type
import java.time.LocalDateTime
import kotlin.reflect.KClass

/**
 * Moshi adapters that let the model be stored: a sealed class (MessageContent, MessageStatus,
 * MessageAction, Field, Authentication) is written as its subclass's properties plus "kind", the
 * subclass's name; a LocalDateTime as ISO-8601 text. Add it before KotlinJsonAdapterFactory:
 * `Moshi.Builder().add(ModelJsonAdapters).add(KotlinJsonAdapterFactory()).build()`.
 */
object ModelJsonAdapters : JsonAdapter.Factory {

    private const val KIND = "kind"

    private val sealedTypes: List<KClass<*>> =
        listOf(MessageContent::class, MessageStatus::class, MessageAction::class, Field::class, Authentication::class)

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (annotations.isNotEmpty()) return null
        val rawType = Types.getRawType(type)
        if (rawType == LocalDateTime::class.java) return LocalDateTimeAdapter.nullSafe()
        // Only the exact base matches, so a subclass such as MessageContent.Text falls to the next
        // factory; that is where SealedAdapter's subclass adapters come from.
        val sealedType = sealedTypes.firstOrNull { it.java == rawType } ?: return null
        return SealedAdapter(sealedType, moshi).nullSafe()
    }

    private object LocalDateTimeAdapter : JsonAdapter<LocalDateTime>() {
        override fun fromJson(reader: JsonReader): LocalDateTime = LocalDateTime.parse(reader.nextString())

        override fun toJson(writer: JsonWriter, value: LocalDateTime?) {
            writer.value(value.toString())
        }
    }

    private class SealedAdapter(private val sealedType: KClass<*>, private val moshi: Moshi) : JsonAdapter<Any>() {

        override fun fromJson(reader: JsonReader): Any? {
            val value = reader.readJsonValue() as Map<*, *>
            // first throws when kind is missing or names no subclass.
            val subclass = sealedType.sealedSubclasses.first { it.simpleName == value[KIND] }
            // An object such as Unauthenticated comes back as its single instance.
            return subclass.objectInstance ?: moshi.adapter<Any>(subclass.java as Type).fromJsonValue(value.filterKeys { it != KIND })
        }

        override fun toJson(writer: JsonWriter, value: Any?) {
            val subclass = value!!::class
            val properties = LinkedHashMap<Any?, Any?>()
            // An object writes only its kind.
            if (subclass.objectInstance == null) properties.putAll(moshi.adapter<Any>(subclass.java as Type).toJsonValue(value) as Map<*, *>)
            properties[KIND] = subclass.simpleName
            writer.jsonValue(properties)
        }
    }
}
