package zendesk.factory

/**
 * Why the SDK's start failed.
 */
sealed class ZendeskError(message: String, cause: Throwable? = null) : Throwable(message, cause) {

    /** The fetched settings carry no SunCo config or no integration id. */
    object MissingSettingsError : ZendeskError("The settings carry no SunCo config or integration id")

    /** Connecting failed with [cause]. */
    class Failure(cause: Throwable) : ZendeskError("Connecting failed: ${cause.message}", cause)
}
