/*
 * Assigns the graph's values to fields of an ImageViewerActivity, one static method per field; it
 * matches the conversation screen's injector except that it sets no coroutine scope.
 */
package conversation

import app.conversation.ConversationScreenViewModelFactory
import config.ConversationConfig
import settings.MessagingSettings
import settings.UserColors
import zendesk.messaging.android.internal.conversationscreen.ImageViewerActivity

/**
 * Sets what the graph gives the image viewer's activity.
 */
internal object ImageViewerActivityInjector {
    @JvmStatic
    fun injectViewModelFactory(instance: ImageViewerActivity, viewModelFactory: ConversationScreenViewModelFactory) {
        instance.viewModelFactory = viewModelFactory
    }

    @JvmStatic
    fun injectMessagingSettings(instance: ImageViewerActivity, messagingSettings: MessagingSettings) {
        instance.messagingSettings = messagingSettings
    }

    @JvmStatic
    fun injectAlternateUserColors(instance: ImageViewerActivity, alternateUserColors: UserColors) {
        instance.alternateUserColors = alternateUserColors
    }

    @JvmStatic
    fun injectUserColors(instance: ImageViewerActivity, userColors: UserColors) {
        instance.userColors = userColors
    }

    @JvmStatic
    fun injectConversationConfig(instance: ImageViewerActivity, conversationConfig: ConversationConfig) {
        instance.conversationConfig = conversationConfig
    }
}
