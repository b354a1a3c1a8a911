/*
 * Realtime connection settings; enabled is true unless the server says otherwise.
 */
package zendesk.conversationkit.android.internal.rest.model

data class RealtimeSettingsDto(val enabled: Boolean = true, val baseUrl: String)
