package core

import client.Client
import featureflags.Features
import lorlavex.api.LorlaVex
import nativemessaging.NativeMessaging
import validation.ConversationFieldManager

/**
 * What a successful start gives: the kit, the native messaging built on it, the remote features and the
 * manager of the app's conversation fields.
 */
class MessagingComponent(
    val lorlaVex: LorlaVex,
    val nativeMessaging: NativeMessaging,
    val features: Features,
) {
    /**
     * Built from the kit when the component is made, so each component holds its own client.
     */
    val client: Client = Client(lorlaVex)

    /**
     * Set after construction; reading it before then throws UninitializedPropertyAccessException.
     */
    internal lateinit var conversationFieldManager: ConversationFieldManager
}
