package nativemessaging

import android.content.Context
import android.content.Intent
import app.conversationslist.ConversationsListIntentBuilder
import app.messaging.injection.MessagingComponent
import credentials.Credentials

/**
 * The messaging screens of a started kit: it keeps their graph, which the screens' activities take.
 */
internal class ScreensNativeMessaging(
    val component: MessagingComponent,
    private val channelKey: String,
) : NativeMessaging {

    /** Opens the conversations list. */
    override fun show(context: Context) {
        // NEW_TASK lets show() start the activity from a non-activity context such as the
        // application's, where startActivity otherwise throws.
        context.startActivity(
            ConversationsListIntentBuilder(context, Credentials(channelKey))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .intent
        )
    }
}
