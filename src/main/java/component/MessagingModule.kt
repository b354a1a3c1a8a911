package component

import featureflags.Features
import lorlavex.api.LorlaVex
import nativemessaging.NativeMessaging

/**
 * What a start produced, from which [MessagingComponentBuilder] builds the messaging component.
 */
internal class MessagingModule(
    val lorlaVex: LorlaVex,
    val nativeMessaging: NativeMessaging,
    val features: Features,
)
