package common

import android.content.Intent
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * An intent extra read and written as a property of the intent.
 */
internal sealed class IntentExtra {

    /** A string extra under key; reads an empty string when the intent has none. */
    class StringExtra(private val key: String) : IntentExtra(), ReadWriteProperty<Intent, String> {

        /**
         * A missing extra and an empty one read the same, so callers cannot tell them apart.
         */
        override fun getValue(thisRef: Intent, property: KProperty<*>): String = thisRef.getStringExtra(key).orEmpty()

        /**
         * Replaces any value stored earlier under the same key.
         */
        override fun setValue(thisRef: Intent, property: KProperty<*>, value: String) {
            thisRef.putExtra(key, value)
        }
    }
}
