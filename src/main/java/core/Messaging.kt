package core

import analytics.AnalyticsFactory
import android.content.Context
import client.Settings
import component.ConversationOptions
import component.ZendeskComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import lorlavex.api.LorlaVex
import kotlinx.coroutines.SupervisorJob
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import messaging.events.MessagingEventDispatcher
import messaging.events.MessagingEventListener
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import validation.ConversationFieldManager
import validation.ConversationFieldRepository
import validation.ConversationFieldRules
import validation.ConversationFieldValidator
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
            // No native messaging factory yet: the screens bring theirs, until then NoNativeMessaging.
            return ZendeskFactory.create(zendeskComponent, null).also {
                if (it is Outcome.Success) component = it.value.apply {
                    conversationFieldManager = createConversationFieldManager(settings, lorlaVex)
                }
            }
        }

        // The field definitions are served beside the settings.
        private fun createConversationFieldManager(settings: Settings, lorlaVex: LorlaVex): ConversationFieldManager {
            val retrofit = Retrofit.Builder().baseUrl(settings.settingsUrl.toHttpUrl().resolve("/")!!)
                .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
                .build()
            val validator = ConversationFieldValidator(ConversationFieldRules(), ConversationFieldRepository(retrofit))
            return ConversationFieldManager(validator, lorlaVex) { eventDispatcher.send(it) }
        }
    }
}
