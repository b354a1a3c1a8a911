/*
 * Static setters that fill the conversations list activity's injected fields: the view-model
 * factory, the settings, both user colour sets and the conversation config. Each only assigns its
 * field, so the activity has these values only after the injecting call has run.
 */
package listviewmodel

import app.conversationslist.ConversationsListViewModelFactory
import config.ConversationConfig
import settings.MessagingSettings
import settings.UserColors
import zendesk.messaging.android.internal.conversationslistscreen.ConversationsListActivity

/**
 * Sets what the graph gives the conversations list's activity.
 */
internal object ConversationsListActivityInjector {
    /**
     * JvmStatic makes each setter a static method that Java can call.
     */
    @JvmStatic
    fun injectViewModelFactory(instance: ConversationsListActivity, viewModelFactory: ConversationsListViewModelFactory) {
        instance.viewModelFactory = viewModelFactory
    }

    @JvmStatic
    fun injectMessagingSettings(instance: ConversationsListActivity, messagingSettings: MessagingSettings) {
        instance.messagingSettings = messagingSettings
    }

    @JvmStatic
    fun injectAlternateUserColors(instance: ConversationsListActivity, alternateUserColors: UserColors) {
        // Kept in its own field, apart from userColors.
        instance.alternateUserColors = alternateUserColors
    }

    @JvmStatic
    fun injectUserColors(instance: ConversationsListActivity, userColors: UserColors) {
        instance.userColors = userColors
    }

    @JvmStatic
    fun injectConversationConfig(instance: ConversationsListActivity, conversationConfig: ConversationConfig) {
        instance.conversationConfig = conversationConfig
    }
}
