/*
 * Module methods the list's factories call to build its dispatchers, locale, hour form, view-model
 * factory and local UI storage. Every method builds its result anew on each call. The domain
 * module turns a serializer into a storage repository, opens a store from it, and wraps that store
 * for use on the IO dispatcher.
 */
package listscreen

import android.content.Context
import android.text.format.DateFormat
import androidx.appcompat.app.AppCompatActivity
import app.common.ThemeColors
import app.conversation.storage.ConversationsListLocalStorageIOImpl
import app.conversation.storage.ConversationsListUIPersistenceStorage
import app.conversation.storage.MoshiPersistenceSerializer
import app.conversationslist.ConversationsListViewModelFactory
import app.time.ConversationsListRepository
import config.ConversationConfig
import kotlinx.coroutines.CoroutineDispatcher
import lorlavex.api.LorlaVex
import runtime.DispatcherProvider
import settings.MessagingSettings
import support.VisibleScreenTracker
import storage.StorageInterface
import storage.StorageRepository
import zendesk.messaging.android.internal.conversationslistscreen.ConversationsListActivity
import java.util.Locale

/** The list's presentation: its dispatchers, how its times are written, and its view-model factory. */
internal class ConversationsListPresentationModule {

    /**
     * Both dispatchers come from the injected dispatcher provider, so the list runs on whatever
     * that provider returns.
     */
    fun provideMainDispatcher(dispatchers: DispatcherProvider): CoroutineDispatcher = dispatchers.mainDispatcher()

    fun provideIoDispatcher(dispatchers: DispatcherProvider): CoroutineDispatcher = dispatchers.ioDispatcher()

    /**
     * Read at call time, so a call after the default locale changes returns the new one.
     */
    fun provideLocale(): Locale = Locale.getDefault()

    /** Whether the list writes times in 24-hour form, as the device is set. */
    fun provideUse24Hour(activity: AppCompatActivity): Boolean = DateFormat.is24HourFormat(activity)

    /**
     * The activity's intent extras become the view-model's default arguments, and a new screen
     * tracker is made on every call.
     */
    fun provideViewModelFactory(
        messagingSettings: MessagingSettings,
        themeColors: ThemeColors,
        lorlaVex: LorlaVex,
        activity: AppCompatActivity,
        dispatchers: DispatcherProvider,
        repository: ConversationsListRepository,
        conversationConfig: ConversationConfig,
    ) = ConversationsListViewModelFactory(
        messagingSettings = messagingSettings,
        colorTheme = themeColors,
        lorlaVex = lorlaVex,
        activity = activity,
        defaultArg = activity.intent.extras,
        dispatchers = dispatchers,
        repository = repository,
        visibleScreenTracker = VisibleScreenTracker(),
        featureFlagManager = conversationConfig.featureFlagManager,
    )
}

/**
 * The list's local UI storage. Its store is named after the list's package, the name its cleaner clears.
 */
internal class ConversationsListDomainModule {

    fun provideStorageRepository(serializer: MoshiPersistenceSerializer) = StorageRepository(serializer)

    /**
     * The !! throws a NullPointerException if the activity class reports no package.
     */
    fun provideStorage(context: Context, repository: StorageRepository): StorageInterface =
        repository.storage(ConversationsListActivity::class.java.`package`!!.name, context)

    /**
     * The wrapper receives the IO dispatcher itself, taken from the provider at this call.
     */
    fun provideUIPersistenceStorage(dispatchers: DispatcherProvider, storage: StorageInterface): ConversationsListUIPersistenceStorage =
        ConversationsListLocalStorageIOImpl(dispatchers.ioDispatcher(), storage)
}
