package cc.uat.cdp.yesplay

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start: launches the manifest's MAIN/LAUNCHER activity under Robolectric and prints its view tree.
 * Not part of `mvn test` (the name matches none of Surefire's includes). Run it with
 *   mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        val context = RuntimeEnvironment.getApplication()
        // This is null when the manifest declares no MAIN/LAUNCHER activity.
        val intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent!!.component!!.className) as Class<out Activity>
        // setup() runs create, start and resume, and use closes the controller after printing.
        Robolectric.buildActivity(cls, intent).setup().use { controller ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val activity = controller.get()
            println("Launched ${cls.name} (${activity.title})")
            printTree(activity.window.decorView, 0)
        }
    }

    companion object {
        /** Prints the visible views under [view], with id names, sizes and texts. */
        fun printTree(view: View, depth: Int) {
            // GONE and INVISIBLE views are skipped with their whole subtree.
            if (view.visibility != View.VISIBLE) return
            // Only positive ids are looked up. Ids without a resource name, such as generated
            // ones, print nothing.
            val id = if (view.id > 0) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
            // Empty texts are left out.
            val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " text=\"$it\"" }.orEmpty()
            println("  ".repeat(depth) + view.javaClass.simpleName + id + " ${view.width}x${view.height}" + text)
            if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), depth + 1)
        }
    }
}
