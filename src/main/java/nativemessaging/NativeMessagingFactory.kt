/*
 * The contract for building a NativeMessaging from one Params bundle that gathers what the
 * messaging screens need.
 */
package nativemessaging

import android.content.Context
import featureflags.Features
import kotlinx.coroutines.CoroutineScope
import lorlavex.api.LorlaVex
import messaging.events.MessagingEvent
import settings.MessagingSettings

/**
 * Builds the native messaging once the kit and the settings exist.
 */
interface NativeMessagingFactory {

    fun create(params: Params): NativeMessaging

    /**
     * onReceiveMessagingEvent is a suspend function, so an implementation has to call it from a
     * coroutine, such as one launched in scope.
     */
    data class Params(
        val environment: String,
        val appId: String,
        val context: Context,
        val lorlaVex: LorlaVex,
        val messagingSettings: MessagingSettings,
        val scope: CoroutineScope,
        val onReceiveMessagingEvent: suspend (MessagingEvent) -> Unit,
        val features: Features,
    )
}
