package listscreen

import android.content.Context
import android.text.format.DateFormat
import androidx.appcompat.app.AppCompatActivity
import app.conversation.storage.MoshiPersistenceSerializer
import kotlinx.coroutines.CoroutineDispatcher
import runtime.DispatcherProvider
import storage.StorageInterface
import storage.StorageRepository
import zendesk.messaging.android.internal.conversationslistscreen.ConversationsListActivity
import java.util.Locale

/** The list's presentation: its dispatchers and how its times are written. */
internal class ConversationsListPresentationModule {

    fun provideMainDispatcher(dispatchers: DispatcherProvider): CoroutineDispatcher = dispatchers.mainDispatcher()

    fun provideIoDispatcher(dispatchers: DispatcherProvider): CoroutineDispatcher = dispatchers.ioDispatcher()

    fun provideLocale(): Locale = Locale.getDefault()

    /** Whether the list writes times in 24-hour form, as the device is set. */
    fun provideUse24Hour(activity: AppCompatActivity): Boolean = DateFormat.is24HourFormat(activity)
}

/**
 * The list's local UI storage. It is named after the list's package, the name its cleaner clears.
 */
internal class ConversationsListDomainModule {

    fun provideStorageRepository(serializer: MoshiPersistenceSerializer) = StorageRepository(serializer)

    fun provideStorage(context: Context, repository: StorageRepository): StorageInterface =
        repository.storage(ConversationsListActivity::class.java.`package`!!.name, context)
}
