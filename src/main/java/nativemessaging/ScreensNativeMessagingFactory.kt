package nativemessaging

import app.messaging.injection.MessagingComponents
import appcontext.AppContext
import config.ConversationConfig
import settings.UserColors

/**
 * Builds the messaging screens' graph on a started kit. [settingsUrl] is the address the host's settings
 * name; the graph's REST client resolves against it.
 */
internal class ScreensNativeMessagingFactory(private val settingsUrl: String) : NativeMessagingFactory {

    /**
     * Every call builds a new graph; the host colours are all unset, so the settings' colours
     * apply in both modes. The app id becomes the channel key.
     */
    override fun create(params: NativeMessagingFactory.Params): NativeMessaging = ScreensNativeMessaging(
        component = MessagingComponents.builder().create(
            params.context,
            AppContext(),
            settingsUrl,
            params.messagingSettings,
            params.lorlaVex,
            params.onReceiveMessagingEvent,
            params.scope,
            UserColors(),
            UserColors(),
            ConversationConfig(),
        ),
        channelKey = params.appId,
    )
}
