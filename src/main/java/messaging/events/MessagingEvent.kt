/*
 * Closed set of event types: unread count changes, authentication failures and field validation
 * errors.
 */
package messaging.events

sealed class MessagingEvent {
    data class UnreadMessageCountChanged(val currentUnreadCount: Int) : MessagingEvent()
    data class AuthenticationFailed(val error: Throwable) : MessagingEvent()
    data class FieldValidationFailed(val errors: List<Throwable>) : MessagingEvent()
}
