/*
 * Builds the messaging component from settings fetched at runtime, and returns any exception as an
 * Outcome.Failure instead of throwing it. Settings come first, and feature flags are derived from
 * them. LorlaVex is then created from the SunCo config and integration id, and native messaging is
 * built on top of that LorlaVex instance. All three go into a MessagingModule for the component
 * builder. The component's one coroutine scope is shared by the LorlaVex event listener and native
 * messaging, so coroutines they launch run under that scope.
 */
package zendesk.factory

import lorlavex.api.LorlaVex
import lorlavex.api.LorlaVexEvent
import lorlavex.api.LorlaVexFactory
import lorlavex.api.Result
import app.conversation.storage.ConversationsListLocalStorageFactory
import component.ZendeskComponent
import component.MessagingModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import featureflags.Features
import messaging.events.MessagingEvent
import core.MessagingComponent
import core.Outcome
import nativemessaging.NativeMessaging
import nativemessaging.NativeMessagingFactory
import noop.NoNativeMessaging
import messagingsettings.MessagingSettingsBuilder
import messagingsettings.SettingsMapper
import zendesk.android.settings.internal.model.SettingsDto
import zendesk.android.settings.internal.model.SunCoConfigDto

internal object ZendeskFactory {

    suspend fun create(
        zendeskComponent: ZendeskComponent,
        nativeMessagingFactory: NativeMessagingFactory?,
    ): Outcome<MessagingComponent, Throwable> {
        // Any exception from fetching settings, creating LorlaVex or building native
        // messaging is returned as a Failure instead of being thrown.
        return try {
            val scope = zendeskComponent.scope
            // The when is the value of the try, and a failed fetch passes its own error through
            // unchanged.
            when (val settingsResponse = zendeskComponent.settingsService.fetchSettings()) {
                is Outcome.Success -> {
                    val settings = settingsResponse.value
                    // One Features instance is used for both native messaging and the
                    // MessagingModule, so the two see the same flags.
                    val features = buildFeatures(settings)
                    val config = settings.sunCoConfig
                    val integrationId = settings.messagingSettings.integrationId
                    // Both values are required. If either is null, the call fails before
                    // LorlaVex is created, so nothing is left half-initialised.
                    if (config == null || integrationId == null) {
                        return Outcome.Failure(ZendeskError.MissingSettingsError)
                    }
                    // LorlaVex must exist before native messaging, because native messaging
                    // receives this instance in its params.
                    val lorlaVex = initialiseLorlaVex(
                        config,
                        integrationId,
                        zendeskComponent,
                        scope,
                    )
                    val nativeMessaging = createNativeMessaging(
                        settings,
                        nativeMessagingFactory,
                        zendeskComponent,
                        lorlaVex,
                        scope,
                        features,
                    )
                    // The module is handed to the component builder, and the result is the
                    // messaging member of the built component.
                    Outcome.Success(
                        zendeskComponent.componentBuilder
                            .module(MessagingModule(lorlaVex, nativeMessaging, features))
                            .build()
                            .messaging,
                    )
                }

                is Outcome.Failure -> return Outcome.Failure(settingsResponse.error)
            }
        } catch (e: Exception) {
            // Only Exception subclasses are caught, so a Throwable that is not an Exception still
            // propagates to the caller.
            return Outcome.Failure(e)
        }
    }

    /**
     * The web widget flag is read directly. The app and integration flags fall back to false when
     * any link in the nullable chain is null; for example, a null sunCoConfig gives false for
     * both.
     */
    private fun buildFeatures(settings: SettingsDto): Features {
        val webWidgetEnabled = settings.enabled
        val appEnabled = settings.sunCoConfig?.app?.settings?.enabled ?: false
        val integrationEnabled = settings.sunCoConfig?.integration?.enabled ?: false
        return Features(
            isWebWidgetEnabled = webWidgetEnabled,
            isAppEnabled = appEnabled,
            isIntegrationEnabled = integrationEnabled,
        )
    }

    private suspend fun initialiseLorlaVex(
        config: SunCoConfigDto,
        integrationId: String,
        zendeskComponent: ZendeskComponent,
        scope: CoroutineScope,
    ): LorlaVex {
        val lorlaVexConfig = LorlaVexFactory.buildConfig(config)
        return LorlaVexFactory.create(
            lorlaVexConfig, integrationId, zendeskComponent.context
        ).apply {
            // The listener is attached inside apply, so it is registered before the instance is
            // returned and before native messaging can use it.
            addEventListener {
                onLorlaVexEvent(scope, zendeskComponent, it)
            }
        }
    }

    // Forwards a revoked user access to the messaging event dispatcher.
    private fun onLorlaVexEvent(
        scope: CoroutineScope,
        zendeskComponent: ZendeskComponent,
        lorlaVexEvent: LorlaVexEvent,
    ) {
        // A completed logout or a revoked access ends the user, and the conversations list's UI
        // storage with them. A failed logout keeps the user, so it keeps the storage too.
        if (lorlaVexEvent is LorlaVexEvent.UserAccessRevoked ||
            (lorlaVexEvent is LorlaVexEvent.LogoutUserCompleted && lorlaVexEvent.result is Result.Success)
        ) {
            // The clear runs in a launched coroutine, so the listener returns without waiting for
            // storage to be emptied.
            scope.launch { ConversationsListLocalStorageFactory(zendeskComponent.context).createCleaner().clear() }
        }
        // Other LorlaVex events are ignored here.
        if (lorlaVexEvent is LorlaVexEvent.UserAccessRevoked) {
            // A UserAccessRevoked event starts two separate coroutines, so the storage clear and
            // this send have no fixed order relative to each other.
            scope.launch {
                zendeskComponent.eventDispatcher.send(
                    MessagingEvent.AuthenticationFailed(
                        lorlaVexEvent.cause
                    )
                )
            }
        }
    }

    private fun createNativeMessaging(
        settings: SettingsDto,
        nativeMessagingFactory: NativeMessagingFactory?,
        zendeskComponent: ZendeskComponent,
        lorlaVex: LorlaVex,
        scope: CoroutineScope,
        features: Features,
    ): NativeMessaging {
        // Messaging settings are built in both branches, even when native messaging ends up
        // disabled.
        val messagingSettings = MessagingSettingsBuilder.build(
            settings.messagingSettings,
            SettingsMapper.map(settings.conversationSettings),
            SettingsMapper.map(settings.webSettings),
        )
        // Both conditions are needed. For example, enabled settings with a null factory still give
        // NoNativeMessaging.
        return if (settings.messagingSettings.enabled && nativeMessagingFactory != null) {
            // Messaging events raised by native messaging go to the same dispatcher that receives
            // AuthenticationFailed from the LorlaVex listener.
            nativeMessagingFactory.create(
                NativeMessagingFactory.Params(
                    environment = zendeskComponent.conversationOptions.environment,
                    appId = zendeskComponent.conversationOptions.appId,
                    context = zendeskComponent.context,
                    lorlaVex = lorlaVex,
                    messagingSettings = messagingSettings,
                    scope = scope,
                    onReceiveMessagingEvent = { event ->
                        zendeskComponent.eventDispatcher.send(event)
                    },
                    features = features,
                )
            )
        } else {
            NoNativeMessaging
        }
    }
}
