/*
 * Dagger factory that builds a new time formatter for the conversations list on each get(), from
 * the context, locale and 24-hour choice its providers give.
 */
package listdata

import android.content.Context
import app.time.TimestampFormatter
import dagger.internal.Factory
import javax.inject.Provider
import java.util.Locale

/**
 * The list's time formatter, in the locale and the hour form given.
 */
class ListItemFormatterFactory(
    private val context: Provider<Context>,
    private val locale: Provider<Locale>,
    private val use24Hour: Provider<Boolean>,
) : Factory<TimestampFormatter> {
    /**
     * All three providers are read anew on each call.
     */
    override fun get() = TimestampFormatter(context.get(), locale.get(), use24Hour.get())

    companion object {
        @JvmStatic
        fun create(context: Provider<Context>, locale: Provider<Locale>, use24Hour: Provider<Boolean>) =
            ListItemFormatterFactory(context, locale, use24Hour)
    }
}
