/*
 * Where an analytics event comes from; messaging is the only source.
 */
package sources

internal enum class AnalyticsSource {
    MESSAGING
}
