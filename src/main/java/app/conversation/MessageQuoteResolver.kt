package app.conversation

import zendesk.conversationkit.android.model.Message

/**
 * Joins a message to the message it quotes. The model's messages carry no quote, so a message
 * stands as it is.
 */
internal object MessageQuoteResolver {

    /**
     * The result is always the message passed in, whatever findMessage would return.
     */
    fun resolve(message: Message, findMessage: (String) -> Message?): Message = message
}
