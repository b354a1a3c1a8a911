package core

import client.Client
import featureflags.Features
import lorlavex.api.LorlaVex
import nativemessaging.NativeMessaging

/**
 * What a successful start gives: the kit, the native messaging built on it and the remote features.
 */
class MessagingComponent(
    val lorlaVex: LorlaVex,
    val nativeMessaging: NativeMessaging,
    val features: Features,
) {
    val client: Client = Client(lorlaVex)
}
