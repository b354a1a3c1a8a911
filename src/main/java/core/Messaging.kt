package core

import analytics.AnalyticsFactory
import android.content.Context
import client.Settings
import component.ConversationOptions
import component.ZendeskComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import messaging.events.MessagingEventDispatcher
import messaging.events.MessagingEventListener
import nativemessaging.ScreensNativeMessaging
import nativemessaging.ScreensNativeMessagingFactory
import zendesk.android.settings.internal.SettingsService
import zendesk.factory.ZendeskFactory

class Messaging private constructor() {

    /**
     * The SDK's start. [connect] builds the start-up parts from what its caller gives and runs
     * [ZendeskFactory.create]; the component of the last successful start is kept in [component].
     */
    companion object Instance {

        private val eventDispatcher = MessagingEventDispatcher()

        lateinit var component: MessagingComponent
            private set

        /** The screens' graph of the last successful start: null before one, or when messaging is off. */
        internal val screens: app.messaging.injection.MessagingComponent?
            get() = if (::component.isInitialized) (component.nativeMessaging as? ScreensNativeMessaging)?.component else null

        fun addEventListener(listener: MessagingEventListener) = eventDispatcher.addListener(listener)

        suspend fun connect(
            context: Context,
            id: String,
            settings: Settings,
        ): Outcome<MessagingComponent, Throwable> {
            val zendeskComponent = ZendeskComponent(
                context = context.applicationContext,
                scope = CoroutineScope(SupervisorJob() + Dispatchers.Main),
                settingsService = SettingsService(settings.settingsUrl),
                eventDispatcher = eventDispatcher,
                conversationOptions = ConversationOptions(appId = id, environment = settings.environment),
            )
            AnalyticsFactory.init(context.applicationContext)
            return ZendeskFactory.create(zendeskComponent, ScreensNativeMessagingFactory(settings.settingsUrl)).also {
                if (it is Outcome.Success) component = it.value
            }
        }
    }
}
