package listscreen

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.conversation.storage.MoshiPersistenceSerializer
import dagger.internal.Factory
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import runtime.DispatcherProvider
import storage.StorageInterface
import storage.StorageRepository
import java.util.Locale

internal class MainDispatcherFactory(
    private val module: ConversationsListPresentationModule,
    private val dispatchers: Provider<DispatcherProvider>,
) : Factory<CoroutineDispatcher> {
    override fun get() = module.provideMainDispatcher(dispatchers.get())

    companion object {
        @JvmStatic
        fun create(module: ConversationsListPresentationModule, dispatchers: Provider<DispatcherProvider>) =
            MainDispatcherFactory(module, dispatchers)
    }
}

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

internal class LocaleFactory(private val module: ConversationsListPresentationModule) : Factory<Locale> {
    override fun get() = module.provideLocale()

    companion object {
        @JvmStatic
        fun create(module: ConversationsListPresentationModule) = LocaleFactory(module)
    }
}

internal class ActivityFlagFactory(
    private val module: ConversationsListPresentationModule,
    private val activity: Provider<AppCompatActivity>,
) : Factory<Boolean> {
    override fun get() = module.provideUse24Hour(activity.get())

    companion object {
        @JvmStatic
        fun create(module: ConversationsListPresentationModule, activity: Provider<AppCompatActivity>) =
            ActivityFlagFactory(module, activity)
    }
}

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
