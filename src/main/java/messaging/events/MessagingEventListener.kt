package messaging.events

/**
 * Listener notified of [MessagingEvent]s.
 */
fun interface MessagingEventListener {
    /**
     * Invoked when an event is triggered.
     * @param event The event that occurred.
     * */
    fun onEvent(event: MessagingEvent)
}
