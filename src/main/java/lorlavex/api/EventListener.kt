package lorlavex.api

/**
 * Every LorlaVexEvent arrives through this single callback, so implementations branch on
 * the event type.
 */
interface EventListener {
    fun onEvent(event: LorlaVexEvent)
}
