/*
 * Builds DefaultRealtimeChannel instances for given settings and authentication, sharing one
 * coroutine scope and the factory's current transportFactory. Each channel's URL comes from the
 * settings' base URL through UrlBuilder, and its events are forwarded to the onAction handler.
 */
package messaging.realtime

import conversation.action.Action
import conversation.action.DefaultTransportFactory
import conversation.action.TransportFactory
import kotlinx.coroutines.CoroutineScope
import url.UrlBuilder
import zendesk.conversationkit.android.model.RealtimeSettings
import zendesk.conversationkit.android.model.Authentication

internal class RealtimeChannelFactory(private val coroutineScope: CoroutineScope) {
    var transportFactory: TransportFactory = DefaultTransportFactory()

    /** Where the channels' incoming events go; read on each event, so it may be set later. */
    var onAction: suspend (Action) -> Unit = {}

    fun createConnection(
        realtimeSettings: RealtimeSettings,
        authenticationType: Authentication
    ): RealtimeChannel {
        // transportFactory is passed by value here, so reassigning it later only affects channels
        // created afterwards.
        return DefaultRealtimeChannel(
            url = UrlBuilder(realtimeSettings.baseUrl).build(),
            realtimeSettings = realtimeSettings,
            authenticationType = authenticationType,
            transportFactory = transportFactory,
            scope = coroutineScope,
            onAction = { onAction(it) }
        )
    }
}
