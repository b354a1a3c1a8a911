/*
 * Builds the conversation screen view model through the saved-state factory base class, which
 * supplies the SavedStateHandle the view model restores its notification flags from. Every other
 * argument is passed through unchanged, except that the provider's computation dispatcher becomes
 * dispatcherDefault.
 */
package app.conversation

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import app.common.ThemeColors
import lorlavex.api.LorlaVex
import featureflags.FeatureFlagManager
import kotlinx.coroutines.CoroutineScope
import settings.MessagingSettings
import storage.MessagingStorage
import runtime.DispatcherProvider
import support.NewMessagesDividerHandler
import support.VisibleScreenTracker

internal class ConversationScreenViewModelFactory(
    private val messagingSettings: MessagingSettings,
    private val colorTheme: ThemeColors,
    private val lorlaVex: LorlaVex,
    private val messageLogEntryMapper: MessageLogEntryMapper,
    private val messagingStorage: MessagingStorage,
    private val newMessagesDividerHandler: NewMessagesDividerHandler,
    private val visibleScreenTracker: VisibleScreenTracker,
    private val sdkCoroutineScope: CoroutineScope,
    private val conversationId: String?,
    private val featureFlagManager: FeatureFlagManager,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle?,
    private val dispatchers: DispatcherProvider,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    /**
     * key and modelClass are not consulted. Each call builds a new view model of this one type and
     * casts it to T.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, savedStateHandle: SavedStateHandle): T =
        ConversationScreenViewModel(
            initialSettings = messagingSettings,
            themeColors = colorTheme,
            lorlaVex = lorlaVex,
            messageLogEntryMapper = messageLogEntryMapper,
            messagingStorage = messagingStorage,
            newMessagesDividerHandler = newMessagesDividerHandler,
            savedState = savedStateHandle,
            visibleScreenTracker = visibleScreenTracker,
            sdkCoroutineScope = sdkCoroutineScope,
            conversationId = conversationId,
            featureFlagManager = featureFlagManager,
            dispatcherIO = dispatchers.dispatcherIO,
            dispatcherDefault = dispatchers.dispatcherComputation,
        ) as T
}
