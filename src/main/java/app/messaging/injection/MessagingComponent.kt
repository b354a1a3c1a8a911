package app.messaging.injection

import android.content.Context
import appcontext.AppContext
import config.ConversationConfig
import filestorage.FileStorageUseCase
import kotlinx.coroutines.CoroutineScope
import listscreen.ConversationsListScreenComponent
import lorlavex.api.LorlaVex
import messaging.events.MessagingEvent
import screen.ConversationScreenComponent
import screen.ImageViewerScreenComponent
import settings.MessagingSettings
import settings.UserColors

/**
 * The screens' graph built on a started kit: each screen's component comes from its factory.
 */
interface MessagingComponent {

    fun fileStorageUseCase(): FileStorageUseCase

    fun conversationScreenComponentFactory(): ConversationScreenComponent.Factory

    fun conversationsListScreenComponentFactory(): ConversationsListScreenComponent.Factory

    fun imageViewerScreenComponentFactory(): ImageViewerScreenComponent.Factory

    /**
     * Both UserColors parameters share a type, so swapping them compiles silently;
     * ThemeColorsModule turns userColors into the light colours and alternateUserColors into the
     * dark ones.
     */
    interface Factory {
        /**
         * [settingsUrl] is the address the channel's settings come from; [userColors] and
         * [alternateUserColors] are the host's light and dark colours.
         */
        fun create(
            context: Context,
            appContext: AppContext,
            settingsUrl: String,
            messagingSettings: MessagingSettings,
            lorlaVex: LorlaVex,
            eventsListener: suspend (MessagingEvent) -> Unit,
            scope: CoroutineScope,
            userColors: UserColors,
            alternateUserColors: UserColors,
            conversationConfig: ConversationConfig,
        ): MessagingComponent
    }
}
