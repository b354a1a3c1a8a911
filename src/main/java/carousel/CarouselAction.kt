package carousel

import zendesk.conversationkit.android.model.MessageAction

/**
 * A tap on an action of a carousel item.
 */
data class CarouselAction(val action: MessageAction)
