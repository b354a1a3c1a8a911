package messaging.events

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands each [MessagingEvent] to every listener the host app added.
 */
internal class MessagingEventDispatcher {

    /**
     * A set, so a listener added twice is called once; send iterates a snapshot, so one added
     * during send misses that event.
     */
    private val listeners = CopyOnWriteArraySet<MessagingEventListener>()

    fun addListener(listener: MessagingEventListener) {
        listeners.add(listener)
    }

    fun send(event: MessagingEvent) = listeners.forEach { it.onEvent(event) }
}
