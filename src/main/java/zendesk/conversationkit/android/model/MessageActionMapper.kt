package zendesk.conversationkit.android.model

import zendesk.conversationkit.android.internal.rest.model.MessageActionDto

/**
 * Maps a server action; an action of a type other than "reply" or "postback" gives null.
 */
object MessageActionMapper {

    /**
     * Callers use mapNotNull, so actions of unknown types drop out of the list.
     */
    fun toMessageAction(dto: MessageActionDto): MessageAction? = when (dto.type) {
        "reply" -> MessageAction.Reply(dto.id, dto.text, dto.payload, dto.iconUrl, dto.metadata)
        "postback" -> MessageAction.Postback(dto.id, dto.text, dto.payload)
        else -> null
    }
}
