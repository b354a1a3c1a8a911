/*
 * Sets fields of a ConversationActivity from the values the graph passes, one static method per
 * field. Each method is a plain assignment that overwrites any earlier value. @JvmStatic lets Java
 * callers invoke them on the class without going through the object's INSTANCE.
 */
package conversation

import app.conversation.ConversationScreenViewModelFactory
import config.ConversationConfig
import kotlinx.coroutines.CoroutineScope
import settings.MessagingSettings
import settings.UserColors
import zendesk.messaging.android.internal.conversationscreen.ConversationActivity

/**
 * Sets what the graph gives the conversation screen's activity.
 */
internal object ConversationActivityInjector {
    @JvmStatic
    fun injectViewModelFactory(instance: ConversationActivity, viewModelFactory: ConversationScreenViewModelFactory) {
        instance.viewModelFactory = viewModelFactory
    }

    @JvmStatic
    fun injectCoroutineScope(instance: ConversationActivity, coroutineScope: CoroutineScope) {
        instance.coroutineScope = coroutineScope
    }

    @JvmStatic
    fun injectMessagingSettings(instance: ConversationActivity, messagingSettings: MessagingSettings) {
        instance.messagingSettings = messagingSettings
    }

    /**
     * The alternate and the main user colours are separate fields of the same type, and each
     * method writes only its own, so the two calls must not be swapped.
     */
    @JvmStatic
    fun injectAlternateUserColors(instance: ConversationActivity, alternateUserColors: UserColors) {
        instance.alternateUserColors = alternateUserColors
    }

    @JvmStatic
    fun injectUserColors(instance: ConversationActivity, userColors: UserColors) {
        instance.userColors = userColors
    }

    @JvmStatic
    fun injectConversationConfig(instance: ConversationActivity, conversationConfig: ConversationConfig) {
        instance.conversationConfig = conversationConfig
    }
}
