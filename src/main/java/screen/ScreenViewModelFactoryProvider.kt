/*
 * Assembles the conversation screen's view-model factory from the graph's shared objects and a few
 * pieces made for the activity. One label provider and one timestamp formatter serve both mappers
 * that turn messages into message log entries. The activity serves as the factory's owner, and its
 * intent supplies the conversation id and the default arguments. The feature flag manager is taken
 * from the conversation config.
 */
package screen

import android.os.Bundle
import android.text.format.DateFormat
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import app.common.ThemeColors
import app.conversation.ConversationScreenViewModelFactory
import app.conversation.LabelProvider
import app.conversation.MessageItemMapper
import app.conversation.MessageLogEntryMapper
import app.time.TimestampFormatter
import config.ConversationConfig
import conversation.ScreenCoordinator
import kotlinx.coroutines.CoroutineScope
import lorlavex.api.LorlaVex
import runtime.DispatcherProvider
import settings.MessagingSettings
import storage.MessagingStorage
import support.NewMessagesDividerHandler
import support.VisibleScreenTracker
import zendesk.messaging.android.internal.conversationscreen.ConversationActivity.Companion.conversationId
import java.util.Locale

/**
 * The conversation screen's view-model factory, for the conversation the activity's intent names. The
 * message log is written in the device's locale and hour form. The coordinator and the fragment manager have
 * no part in it.
 */
internal object ScreenViewModelFactoryProvider {

    @JvmStatic
    fun provide(
        module: ScreenModule,
        messagingSettings: MessagingSettings,
        themeColors: ThemeColors,
        lorlaVex: LorlaVex,
        screenCoordinator: ScreenCoordinator,
        messagingStorage: MessagingStorage,
        visibleScreenTracker: VisibleScreenTracker,
        activity: AppCompatActivity,
        supportFragmentManager: FragmentManager,
        savedInstanceState: Bundle?,
        sdkCoroutineScope: CoroutineScope,
        conversationConfig: ConversationConfig,
        dispatchers: DispatcherProvider,
    ): ConversationScreenViewModelFactory {
        // A single instance is shared by the item mapper and the entry mapper, so both build their
        // labels from the same source.
        val labelProvider = LabelProvider(activity)
        // The locale and the 24-hour setting are read once, when the factory is built; a later
        // change takes effect only after this provider runs again.
        val timestampFormatter = TimestampFormatter(activity, Locale.getDefault(), DateFormat.is24HourFormat(activity))
        // activity.intent.extras is null for an intent without extras, and that null is passed on
        // as defaultArgs.
        return ConversationScreenViewModelFactory(
            messagingSettings = messagingSettings,
            colorTheme = themeColors,
            lorlaVex = lorlaVex,
            messageLogEntryMapper = MessageLogEntryMapper(
                MessageItemMapper(labelProvider, timestampFormatter),
                labelProvider,
                timestampFormatter,
            ),
            messagingStorage = messagingStorage,
            newMessagesDividerHandler = NewMessagesDividerHandler(),
            visibleScreenTracker = visibleScreenTracker,
            sdkCoroutineScope = sdkCoroutineScope,
            conversationId = activity.intent.conversationId,
            featureFlagManager = conversationConfig.featureFlagManager,
            owner = activity,
            defaultArgs = activity.intent.extras,
            dispatchers = dispatchers,
        )
    }
}
