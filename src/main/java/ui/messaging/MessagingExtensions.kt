package ui.messaging

import android.content.Context
import app.messaging.injection.TypingState
import core.Outcome
import core.Identity
import core.Messaging
import zendesk.factory.ZendeskError
import defaults.DefaultSettings
import analytics.AnalyticsTracker
import client.Client
import client.Settings

/**
 * Null when the component's client is not an AnalyticsTracker, which makes uiClientTypingState null
 * as well.
 */
internal val Messaging.Instance.uiClient: AnalyticsTracker?
    get() = component.client as? AnalyticsTracker

internal val Messaging.Instance.uiClientTypingState: TypingState?
    get() = uiClient?.typingState

/**
 * Connects to a [Messaging] instance and returns a wrapped client.
 *
 * @param context the Android context.
 * @param identity the identity whose id is used when connecting.
 * @param settings optional settings to be used when connecting.
 */
internal suspend fun Messaging.Instance.messaging(
    context: Context,
    identity: Identity,
    settings: Settings = DefaultSettings(),
): Outcome<Client, Throwable> {
    // Connection errors are wrapped in ZendeskError.Failure, and on success the inner client is taken
    // from the result, so callers receive the Client itself.
    return when (val result = connect(context, identity.id, settings)) {
        is Outcome.Failure -> Outcome.Failure(ZendeskError.Failure(result.error))
        is Outcome.Success -> Outcome.Success(result.value.client)
    }
}
