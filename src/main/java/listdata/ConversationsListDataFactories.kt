/*
 * Dagger factories for the conversations list's data layer. Each get() reads every provider at the
 * moment of the call and builds a new mapper or repository, so nothing is shared between calls
 * unless the graph scopes it. The repository factory takes the mapper as a provider, so the graph
 * chains the mapper factory into it.
 */
package listdata

import android.content.Context
import app.common.ThemeColors
import app.conversation.storage.ConversationCache
import app.conversation.storage.ConversationsListUIPersistenceStorage
import app.time.ConversationsListRepository
import app.time.TimestampFormatter
import dagger.internal.Factory
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import lorlavex.api.LorlaVex
import settings.MessagingSettings

/**
 * The list's mapper from the kit's conversations to rows. The rows take no theme colours of their own.
 */
internal class ConversationsListMapperFactory(
    private val context: Provider<Context>,
    private val timestampFormatter: Provider<TimestampFormatter>,
    private val messagingSettings: Provider<MessagingSettings>,
    private val themeColors: Provider<ThemeColors>,
    private val storage: Provider<ConversationsListUIPersistenceStorage>,
) : Factory<ConversationsListMapper> {
    /**
     * Builds a new mapper on every call from the current context, timestamp formatter, messaging
     * settings and list UI storage.
     */
    override fun get() = ConversationsListMapper(context.get(), timestampFormatter.get(), messagingSettings.get(), storage.get())

    companion object {
        // JvmStatic lets Java call create as a static method on the class rather than through
        // Companion; it only wraps the constructor, in the same argument order.
        @JvmStatic
        fun create(
            context: Provider<Context>,
            timestampFormatter: Provider<TimestampFormatter>,
            messagingSettings: Provider<MessagingSettings>,
            themeColors: Provider<ThemeColors>,
            storage: Provider<ConversationsListUIPersistenceStorage>,
        ) = ConversationsListMapperFactory(context, timestampFormatter, messagingSettings, themeColors, storage)
    }
}

/**
 * The list's repository over the kit. It reads on the IO dispatcher; its caller is on the main one.
 */
internal class ConversationsListRepositoryFactory(
    private val lorlaVex: Provider<LorlaVex>,
    private val mainDispatcher: Provider<CoroutineDispatcher>,
    private val ioDispatcher: Provider<CoroutineDispatcher>,
    private val mapper: Provider<ConversationsListMapper>,
    private val cache: Provider<ConversationCache>,
) : Factory<ConversationsListRepository> {
    /**
     * Each call makes a new repository from the kit, the IO dispatcher, a mapper from its provider
     * and the cache, all read at this moment.
     */
    override fun get() = ConversationsListRepository(lorlaVex.get(), ioDispatcher.get(), mapper.get(), cache.get())

    companion object {
        // Same static wrapper over the constructor as the mapper factory's create, taking the five
        // providers in constructor order.
        @JvmStatic
        fun create(
            lorlaVex: Provider<LorlaVex>,
            mainDispatcher: Provider<CoroutineDispatcher>,
            ioDispatcher: Provider<CoroutineDispatcher>,
            mapper: Provider<ConversationsListMapper>,
            cache: Provider<ConversationCache>,
        ) = ConversationsListRepositoryFactory(lorlaVex, mainDispatcher, ioDispatcher, mapper, cache)
    }
}
