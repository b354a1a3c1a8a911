/*
 * Creates the conversations view model for an activity. It passes on the settings, theme, LorlaVex
 * instance, repository, screen tracker and feature flags captured at construction, plus the
 * SavedStateHandle supplied by the saved-state machinery. Dispatchers are read from the provider
 * on each create call.
 */
package app.conversationslist

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import runtime.DispatcherProvider
import support.VisibleScreenTracker
import lorlavex.api.LorlaVex
import app.common.ThemeColors
import featureflags.FeatureFlagManager
import app.time.ConversationsListRepository
import settings.MessagingSettings

@Suppress("UNCHECKED_CAST")
internal class ConversationsListViewModelFactory(
    private val messagingSettings: MessagingSettings,
    private val colorTheme: ThemeColors,
    private val lorlaVex: LorlaVex,
    activity: AppCompatActivity,
    defaultArg: Bundle? = null,
    private val dispatchers: DispatcherProvider,
    private val repository: ConversationsListRepository,
    private val visibleScreenTracker: VisibleScreenTracker,
    private val featureFlagManager: FeatureFlagManager
) :
    AbstractSavedStateViewModelFactory(activity, defaultArg) {
    /**
     * Ignores key and modelClass and always builds a ConversationsViewModel; the unchecked cast to
     * T holds only when that class is the one requested, which is why unchecked-cast warnings are
     * suppressed.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, savedStateHandle: SavedStateHandle): T {
        return ConversationsViewModel(
            messagingSettings = messagingSettings,
            colorTheme = colorTheme,
            lorlaVex = lorlaVex,
            savedStateHandle = savedStateHandle,
            mainDispatcher = dispatchers.mainDispatcher(),
            ioDispatcher = dispatchers.ioDispatcher(),
            repository = repository,
            visibleScreenTracker = visibleScreenTracker,
            featureFlagManager = featureFlagManager
        ) as T
    }
}
