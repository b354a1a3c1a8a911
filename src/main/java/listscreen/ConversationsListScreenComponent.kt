package listscreen

import androidx.appcompat.app.AppCompatActivity
import zendesk.messaging.android.internal.conversationslistscreen.ConversationsListActivity

/**
 * The conversations list's graph, made for one activity instance.
 */
interface ConversationsListScreenComponent {

    fun inject(activity: ConversationsListActivity)

    interface Factory {
        // Takes the activity the graph is built for, so each activity instance gets its own graph.
        fun create(activity: AppCompatActivity): ConversationsListScreenComponent
    }
}
