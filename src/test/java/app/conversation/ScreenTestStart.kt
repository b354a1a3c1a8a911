/*
 * Shared setup for the conversation tests. startKeepingScreensParams runs the SDK's start
 * blocking, with a NativeMessagingFactory whose create() keeps the params it receives and returns
 * an empty NativeMessaging. conversationViewModel builds ConversationScreenViewModelFactory from
 * those params and fetches the view model through ViewModelProvider. Tests call the first, then
 * pass its params to the second.
 */
package app.conversation

import analytics.AnalyticsFactory
import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.common.ThemeColors
import app.time.TimestampFormatter
import component.ConversationOptions
import component.ZendeskComponent
import featureflags.FeatureFlagManager
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import messaging.events.MessagingEventDispatcher
import nativemessaging.NativeMessaging
import nativemessaging.NativeMessagingFactory
import runtime.DispatcherProvider
import storage.MessagingStorage
import support.NewMessagesDividerHandler
import support.VisibleScreenTracker
import zendesk.android.settings.internal.SettingsService
import zendesk.factory.ZendeskFactory

/** The SDK's start as Messaging.connect runs it, with a native-messaging factory keeping what the screens get. */
internal fun startKeepingScreensParams(context: Context, settingsUrl: String): NativeMessagingFactory.Params {
    // Assigned only inside the factory's create(). If ZendeskFactory.create never calls it, the
    // return below throws UninitializedPropertyAccessException.
    lateinit var kept: NativeMessagingFactory.Params
    runBlocking {
        val component = ZendeskComponent(context, CoroutineScope(SupervisorJob() + Dispatchers.Main),
            SettingsService(settingsUrl), MessagingEventDispatcher(), ConversationOptions("channel-key", ""))
        // Analytics are initialised before ZendeskFactory.create runs.
        AnalyticsFactory.init(context)
        ZendeskFactory.create(component, object : NativeMessagingFactory {
            // The returned NativeMessaging overrides nothing; only the captured params matter to
            // the tests.
            override fun create(params: NativeMessagingFactory.Params): NativeMessaging = object : NativeMessaging {}.also { kept = params }
        })
    }
    return kept
}

/** The conversation screen's view model as its factory builds it for activity, on the kit of params. */
internal fun conversationViewModel(
    activity: ComponentActivity,
    params: NativeMessagingFactory.Params,
    storage: MessagingStorage,
    conversationId: String?,
    args: Bundle? = null,
): ConversationScreenViewModel {
    val labels = LabelProvider(activity)
    // Locale.US keeps labels such as "Just now" identical on any machine.
    val time = TimestampFormatter(activity, Locale.US, true)
    val factory = ConversationScreenViewModelFactory(params.messagingSettings, ThemeColors, params.lorlaVex,
        MessageLogEntryMapper(MessageItemMapper(labels, time), labels, time), storage, NewMessagesDividerHandler(),
        VisibleScreenTracker(), params.scope, conversationId, FeatureFlagManager(), activity, args, DispatcherProvider())
    // ViewModelProvider keys on the activity, so a second call with the same activity returns the
    // existing view model and does not use the new factory.
    return ViewModelProvider(activity, factory)[ConversationScreenViewModel::class.java]
}
