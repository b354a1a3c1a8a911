package frontendevents

/**
 * The frontend events endpoint; Retrofit builds it, and nothing calls it yet.
 */
internal interface FrontendEventsApi
