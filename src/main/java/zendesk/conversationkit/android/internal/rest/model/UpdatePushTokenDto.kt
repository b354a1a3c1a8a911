/*
 * Request body that registers a push token under an integration id.
 */
package zendesk.conversationkit.android.internal.rest.model

data class UpdatePushTokenDto(val pushId: String, val integrationId: String)
