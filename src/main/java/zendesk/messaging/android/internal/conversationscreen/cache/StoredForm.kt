package zendesk.messaging.android.internal.conversationscreen.cache

/** The values entered so far in a form, by field index. */
data class StoredForm(val formId: String, val fields: MutableMap<Int, String?> = mutableMapOf())
