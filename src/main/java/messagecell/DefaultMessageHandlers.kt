/*
 * Each function returns a callback of the exact shape a message rendering expects. Its arguments
 * are ignored, so the only trace of an unhandled event is one warning naming the callback.
 */
package messagecell

import app.common.ConversationItem
import carousel.CarouselAction
import logging.Logger
import zendesk.conversationkit.android.model.Field
import zendesk.conversationkit.android.model.MessageAction

/**
 * The message callbacks a rendering has until its caller sets them: each only logs that nothing
 * handled the event.
 */
object DefaultMessageHandlers {

    /**
     * One tag for every warning here, so all unhandled callbacks can be filtered together in the
     * log.
     */
    private const val TAG = "DefaultMessageHandlers"

    fun replyActionSelected(): (MessageAction.Reply) -> Unit = { Logger.warn(TAG, "replyActionSelected not handled") }

    fun failedMessageClicked(): (ConversationItem) -> Unit = { Logger.warn(TAG, "failedMessageClicked not handled") }

    fun retryConnectionClicked(): () -> Unit = { Logger.warn(TAG, "retryConnectionClicked not handled") }

    fun carouselAction(): (CarouselAction) -> Unit = { Logger.warn(TAG, "carouselAction not handled") }

    /**
     * The two strings are dropped, so the warning shows that a postback went unhandled but not
     * which one.
     */
    fun sendPostbackMessage(): (String, String) -> Unit = { _, _ -> Logger.warn(TAG, "sendPostbackMessage not handled") }

    fun formCompleted(): (List<Field>, ConversationItem) -> Unit = { _, _ -> Logger.warn(TAG, "formCompleted not handled") }
}
