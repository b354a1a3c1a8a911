package shapes

/**
 * Which corners of a message bubble are rounded less: the message's direction times its place in
 * a group of messages from the same author.
 */
enum class BubbleStyle {
    /**
     * SINGLE is a message with no neighbour from the same author; TOP, MIDDLE and BOTTOM place it
     * within a run.
     */
    INBOUND_SINGLE,
    INBOUND_TOP,
    INBOUND_MIDDLE,
    INBOUND_BOTTOM,
    OUTBOUND_SINGLE,
    OUTBOUND_TOP,
    OUTBOUND_MIDDLE,
    OUTBOUND_BOTTOM,
}
