package zendesk.conversationkit.android.model

import java.time.LocalDateTime
import sdk.conversation.model.toMessageItem
import zendesk.conversationkit.android.internal.rest.model.FieldOptionDto
import zendesk.conversationkit.android.internal.rest.model.MessageDto
import zendesk.conversationkit.android.internal.rest.model.MessageFieldDto
import zendesk.conversationkit.android.internal.rest.model.SendMessageDto

/**
 * A message from the server, sent. An author type other than "user" is the business; a content
 * type this kit does not show becomes Unsupported.
 */
fun toMessage(dto: MessageDto, created: LocalDateTime, localId: String): Message = Message(
    id = dto.id,
    author = Author(
        dto.authorId,
        if (dto.authorType == AuthorType.USER.value) AuthorType.USER else AuthorType.BUSINESS,
        dto.displayName,
        dto.avatarUrl
    ),
    status = MessageStatus.Sent(),
    created = created,
    timestamp = dto.received,
    content = toMessageContent(dto),
    metadata = dto.metadata,
    payload = dto.payload,
    externalId = dto.externalId,
    localId = localId
)

/**
 * A missing text or mediaUrl becomes an empty string. Actions and fields of unknown types are
 * dropped, not failed. A missing fields or items list gives an empty form or carousel. Unsupported
 * keeps the message id, so two unsupported messages never compare equal in isSameMessage.
 */
private fun toMessageContent(dto: MessageDto): MessageContent = when (dto.type) {
    "text" -> MessageContent.Text(dto.text.orEmpty(), dto.actions?.mapNotNull(MessageActionMapper::toMessageAction))
    "image" -> MessageContent.Image(
        dto.text,
        dto.mediaUrl.orEmpty(),
        dto.mediaType,
        dto.actions?.mapNotNull(MessageActionMapper::toMessageAction)
    )
    "file" -> MessageContent.File(dto.text, dto.mediaUrl.orEmpty(), dto.mediaType, dto.mediaSize)
    "form" -> MessageContent.Form(dto.fields.orEmpty().mapNotNull(::toField), dto.blockChatInput ?: false)
    "formResponse" -> MessageContent.FormResponse(dto.quotedMessageId, dto.fields.orEmpty().mapNotNull(::toField))
    "carousel" -> MessageContent.Carousel(dto.items.orEmpty().map { it.toMessageItem() })
    else -> MessageContent.Unsupported(dto.id)
}

/**
 * A field of a type other than "text", "email" or "select" is dropped.
 */
private fun toField(dto: MessageFieldDto): Field? = when (dto.type) {
    "text" -> Field.Text(
        dto.id, dto.name, dto.label, dto.placeholder.orEmpty(),
        dto.minSize ?: 1, dto.maxSize ?: 128, dto.text.orEmpty()
    )
    "email" -> Field.Email(dto.id, dto.name, dto.label, dto.placeholder.orEmpty(), dto.email.orEmpty())
    "select" -> Field.Select(
        dto.id, dto.name, dto.label, dto.placeholder.orEmpty(),
        dto.options.orEmpty().map { FieldOption(it.name, it.label) },
        dto.select.orEmpty().map { FieldOption(it.name, it.label) }
    )
    else -> null
}

/**
 * This reverses toField, so the type names must match the ones toField reads, or a sent field
 * would be dropped when it is read back. Text fields always carry minSize and maxSize, so
 * toField's defaults of 1 and 128 are sent explicitly.
 */
private fun toFieldDto(field: Field): MessageFieldDto = when (field) {
    is Field.Text -> MessageFieldDto(field.id, field.name, field.label, "text", field.placeholder, field.minSize, field.maxSize, text = field.text)
    is Field.Email -> MessageFieldDto(field.id, field.name, field.label, "email", field.placeholder, email = field.email)
    is Field.Select -> MessageFieldDto(
        field.id, field.name, field.label, "select", field.placeholder,
        options = field.options.map { FieldOptionDto(it.name, it.label) },
        select = field.select.map { FieldOptionDto(it.name, it.label) }
    )
}

/**
 * The message part of a send request. Only text and form responses are sent this way (files go
 * through the upload); any other content throws, which fails the send.
 */
fun toSendMessageDto(message: Message): SendMessageDto = when (val content = message.content) {
    is MessageContent.Text -> SendMessageDto("text", text = content.text, payload = message.payload, metadata = message.metadata)
    is MessageContent.FormResponse -> SendMessageDto(
        "formResponse",
        metadata = message.metadata,
        fields = content.fields.map(::toFieldDto),
        quotedMessageId = content.quotedMessageId
    )
    else -> throw IllegalArgumentException("${content.type} content is not sent as a message")
}

/**
 * The same message: the same localId, or the same content from the same author.
 */
fun isSameMessage(saved: Message, new: Message): Boolean =
    saved.localId == new.localId || saved.content == new.content && saved.author.id == new.author.id

/**
 * The message as the conversation holds it (see MessageUtils.merge).
 */
fun Message.withConversation(conversation: Conversation): Message = MessageUtils.merge(this, conversation)

/**
 * Messages are matched on the server id only; a message whose id changed on sending is returned
 * unchanged.
 */
object MessageUtils {
    /**
     * A message the conversation already holds under the same id keeps its localId and created
     * time; any other message is returned as it is.
     */
    fun merge(message: Message, conversation: Conversation): Message =
        conversation.messages.firstOrNull { it.id == message.id }
            ?.let { message.copy(localId = it.localId, created = it.created) }
            ?: message
}
