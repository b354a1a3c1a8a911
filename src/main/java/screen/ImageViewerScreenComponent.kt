/*
 * The image viewer's graph: its factory takes the activity, its fragment manager and the saved
 * state, after which inject supplies the viewer activity.
 */
package screen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import zendesk.messaging.android.internal.conversationscreen.ImageViewerActivity

/**
 * The image viewer's graph, made for one activity instance.
 */
interface ImageViewerScreenComponent {

    fun inject(activity: ImageViewerActivity)

    interface Factory {
        // savedInstanceState is null on a first launch and holds the saved state when the activity
        // is recreated.
        fun create(
            activity: AppCompatActivity,
            supportFragmentManager: FragmentManager,
            savedInstanceState: Bundle?,
        ): ImageViewerScreenComponent
    }
}
