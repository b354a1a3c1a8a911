/*
 * Resolves the launcher intent from the package manager, checks that it names MainActivity, and
 * starts that activity to check what it shows in the content frame.
 */
package cc.uat.cdp.yesplay

import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherStartsMainActivityAndShowsIt() {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The component's class name must be MainActivity's fully qualified name.
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // use closes the controller when the block ends.
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().use { controller ->
            val content = controller.get().findViewById<ViewGroup>(android.R.id.content)
            // The content frame must hold exactly one child, a visible TextView whose text
            // contains MainActivity.
            assertEquals(1, content.childCount)
            val shown = content.getChildAt(0) as TextView
            assertTrue(shown.isShown)
            assertTrue(shown.text.contains("MainActivity"))
        }
    }
}
