package lorlavex.api

/**
 * Every LorlaVexEvent arrives through this single callback, so implementations branch on
 * the event type.
 */
fun interface EventListener {
    fun onEvent(event: LorlaVexEvent)
}
