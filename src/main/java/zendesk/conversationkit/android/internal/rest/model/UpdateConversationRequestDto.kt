/*
 * Request body with client details and optional conversation metadata.
 */
package zendesk.conversationkit.android.internal.rest.model

data class UpdateConversationRequestDto(val client: ClientDto, val metadata: Map<String, Any>? = null)
