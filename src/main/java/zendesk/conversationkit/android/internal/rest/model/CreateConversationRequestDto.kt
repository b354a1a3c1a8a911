package zendesk.conversationkit.android.internal.rest.model

import sdk.conversation.model.ConversationDelegate

/**
 * delegation and type go on the wire as their constant names, for example "PERSONAL" and
 * "CONVERSATION_START".
 */
data class CreateConversationRequestDto(
    val delegation: ConversationDelegate? = null,
    val type: StartConversationType,
    val client: ClientDto,
    val text: String? = null,
    val optionFields: Map<String, Any>? = null
)
