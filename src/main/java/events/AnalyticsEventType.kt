/*
 * The kinds of analytics event, as two fixed constants.
 */
package events

internal enum class AnalyticsEventType {
    CONVERSATION_OPENED,
    REPLIED_TO
}
