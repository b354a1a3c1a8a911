/*
 * The conversation screen's graph: its factory builds it from the activity, its fragment manager
 * and the saved state, after which inject fills in the activity's dependencies.
 */
package screen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import zendesk.messaging.android.internal.conversationscreen.ConversationActivity

/**
 * The conversation screen's graph, made for one activity instance.
 */
interface ConversationScreenComponent {

    fun inject(activity: ConversationActivity)

    interface Factory {
        // savedInstanceState is null on a first launch and holds the saved state when the activity
        // is recreated.
        fun create(
            activity: AppCompatActivity,
            supportFragmentManager: FragmentManager,
            savedInstanceState: Bundle?,
        ): ConversationScreenComponent
    }
}
