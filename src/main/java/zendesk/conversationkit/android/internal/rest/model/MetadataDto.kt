package zendesk.conversationkit.android.internal.rest.model

/**
 * The "message" part of a file upload.
 */
data class MetadataDto(val metadata: Map<String, Any> = emptyMap())
