/*
 * Dagger factories for the conversations list's graph; each forwards get() to a method of the
 * presentation or domain module, reading its providers at call time. The local UI storage is a
 * chain: serializer to storage repository to named store to UI persistence storage, each factory
 * taking the previous link's provider. The dispatcher provider feeds the main and IO dispatchers
 * as well as the UI storage. The view-model factory gathers the settings, colours, kit, activity,
 * dispatchers, list repository and config into one object.
 */
package listscreen

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.common.ThemeColors
import app.conversation.storage.ConversationsListUIPersistenceStorage
import app.conversation.storage.MoshiPersistenceSerializer
import app.conversationslist.ConversationsListViewModelFactory
import app.time.ConversationsListRepository
import config.ConversationConfig
import dagger.internal.Factory
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import lorlavex.api.LorlaVex
import runtime.DispatcherProvider
import settings.MessagingSettings
import storage.StorageInterface
import storage.StorageRepository
import java.util.Locale

/**
 * Supplies the main dispatcher through the presentation module, which asks the dispatcher provider
 * for it.
 */
internal class MainDispatcherFactory(
    private val module: ConversationsListPresentationModule,
    private val dispatchers: Provider<DispatcherProvider>,
) : Factory<CoroutineDispatcher> {
    override fun get() = module.provideMainDispatcher(dispatchers.get())

    companion object {
        // Each companion create in this file is JvmStatic so Java can call it as a static method,
        // and only wraps the constructor.
        @JvmStatic
        fun create(module: ConversationsListPresentationModule, dispatchers: Provider<DispatcherProvider>) =
            MainDispatcherFactory(module, dispatchers)
    }
}

/**
 * Supplies the IO dispatcher the same way, through the presentation module and the dispatcher
 * provider.
 */
internal class IoDispatcherFactory(
    private val module: ConversationsListPresentationModule,
    private val dispatchers: Provider<DispatcherProvider>,
) : Factory<CoroutineDispatcher> {
    override fun get() = module.provideIoDispatcher(dispatchers.get())

    companion object {
        @JvmStatic
        fun create(module: ConversationsListPresentationModule, dispatchers: Provider<DispatcherProvider>) =
            IoDispatcherFactory(module, dispatchers)
    }
}

/**
 * Supplies the device's default locale as it is when get() runs; the module reads it fresh on each
 * call.
 */
internal class LocaleFactory(private val module: ConversationsListPresentationModule) : Factory<Locale> {
    override fun get() = module.provideLocale()

    companion object {
        @JvmStatic
        fun create(module: ConversationsListPresentationModule) = LocaleFactory(module)
    }
}

/**
 * Asks the module whether the activity's device is set to 24-hour time, answering as of this call.
 */
internal class Use24HourFactory(
    private val module: ConversationsListPresentationModule,
    private val activity: Provider<AppCompatActivity>,
) : Factory<Boolean> {
    override fun get() = module.provideUse24Hour(activity.get())

    companion object {
        @JvmStatic
        fun create(module: ConversationsListPresentationModule, activity: Provider<AppCompatActivity>) =
            Use24HourFactory(module, activity)
    }
}

/**
 * First link of the storage chain: the domain module wraps the serializer in a StorageRepository.
 */
internal class ListStorageRepositoryFactory(
    private val module: ConversationsListDomainModule,
    private val serializer: Provider<MoshiPersistenceSerializer>,
) : Factory<StorageRepository> {
    override fun get() = module.provideStorageRepository(serializer.get())

    companion object {
        @JvmStatic
        fun create(module: ConversationsListDomainModule, serializer: Provider<MoshiPersistenceSerializer>) =
            ListStorageRepositoryFactory(module, serializer)
    }
}

internal class ListStorageFactory(
    private val module: ConversationsListDomainModule,
    private val context: Provider<Context>,
    private val repository: Provider<StorageRepository>,
) : Factory<StorageInterface> {
    /**
     * The store is opened from the repository under a name the domain module fixes, with the
     * context the graph gives.
     */
    override fun get() = module.provideStorage(context.get(), repository.get())

    companion object {
        @JvmStatic
        fun create(
            module: ConversationsListDomainModule,
            context: Provider<Context>,
            repository: Provider<StorageRepository>,
        ) = ListStorageFactory(module, context, repository)
    }
}

/** The list's local UI storage, read and written on the IO dispatcher. */
internal class ListUIPersistenceStorageFactory(
    private val module: ConversationsListDomainModule,
    private val dispatchers: Provider<DispatcherProvider>,
    private val storage: Provider<StorageInterface>,
) : Factory<ConversationsListUIPersistenceStorage> {
    /**
     * Last link: the dispatcher provider is read here, and the module takes its IO dispatcher for
     * the UI storage.
     */
    override fun get() = module.provideUIPersistenceStorage(dispatchers.get(), storage.get())

    companion object {
        @JvmStatic
        fun create(
            module: ConversationsListDomainModule,
            dispatchers: Provider<DispatcherProvider>,
            storage: Provider<StorageInterface>,
        ) = ListUIPersistenceStorageFactory(module, dispatchers, storage)
    }
}

/**
 * The list's view-model factory. The list reports to the same screen tracker as the conversation screen and
 * reads the config's feature flags.
 */
internal class ListViewModelFactoryProvider(
    private val module: ConversationsListPresentationModule,
    private val messagingSettings: Provider<MessagingSettings>,
    private val themeColors: Provider<ThemeColors>,
    private val lorlaVex: Provider<LorlaVex>,
    private val activity: Provider<AppCompatActivity>,
    private val dispatchers: Provider<DispatcherProvider>,
    private val repository: Provider<ConversationsListRepository>,
    private val conversationConfig: Provider<ConversationConfig>,
) : Factory<ConversationsListViewModelFactory> {
    /**
     * All seven values are read from their providers on each call, so every get() yields a new
     * view-model factory; the module takes only the feature flag manager from the config.
     */
    override fun get() = module.provideViewModelFactory(
        messagingSettings.get(), themeColors.get(), lorlaVex.get(), activity.get(), dispatchers.get(), repository.get(),
        conversationConfig.get(),
    )

    companion object {
        // Takes the module first, then the providers in the order get() reads them.
        @JvmStatic
        fun create(
            module: ConversationsListPresentationModule,
            messagingSettings: Provider<MessagingSettings>,
            themeColors: Provider<ThemeColors>,
            lorlaVex: Provider<LorlaVex>,
            activity: Provider<AppCompatActivity>,
            dispatchers: Provider<DispatcherProvider>,
            repository: Provider<ConversationsListRepository>,
            conversationConfig: Provider<ConversationConfig>,
        ) = ListViewModelFactoryProvider(
            module, messagingSettings, themeColors, lorlaVex, activity, dispatchers, repository, conversationConfig,
        )
    }
}
