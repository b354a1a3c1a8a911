package component

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import messaging.events.MessagingEventDispatcher
import zendesk.android.settings.internal.SettingsService

/**
 * The start-up parts [zendesk.factory.ZendeskFactory] works with, built from what the SDK's caller gives.
 */
internal class ZendeskComponent(
    val context: Context,
    val scope: CoroutineScope,
    val settingsService: SettingsService,
    val eventDispatcher: MessagingEventDispatcher,
    val conversationOptions: ConversationOptions,
) {
    /**
     * A getter, not a field: every read returns a fresh builder, so no module set through an
     * earlier one carries over.
     */
    val componentBuilder: MessagingComponentBuilder get() = MessagingComponentBuilder()
}
