/*
 * Sealed hierarchy of proactive message events. Four cases carry the ProactiveMessage they
 * concern, while the failure case carries only the Throwable explaining why display failed, so a
 * when over it needs no else.
 */
package sdk.conversation.model

import zendesk.conversationkit.android.model.ProactiveMessage

sealed class ProactiveEvent {
    data class ConversationHasBeenRepliedTo(
        val proactiveMessage: ProactiveMessage
    ) : ProactiveEvent()

    data class NotificationHasBeenClicked(
        val proactiveMessage: ProactiveMessage
    ) : ProactiveEvent()

    data class NotificationHasBeenDisplayed(
        val proactiveMessage: ProactiveMessage
    ) : ProactiveEvent()

    data class NotificationWillDisplay(
        val proactiveMessage: ProactiveMessage
    ) : ProactiveEvent()

    data class NotificationCannotBeDisplayed(
        val reason: Throwable
    ) : ProactiveEvent()
}
