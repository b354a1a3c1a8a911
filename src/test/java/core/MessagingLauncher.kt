package core

import android.os.Looper
import cc.uat.cdp.yesplay.AppLauncher
import defaults.DefaultSettings
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.MessagingBackendStub
import ui.messaging.messaging

/**
 * The messaging start: does only the host app's part. It starts the backend stand-in, calls the SDK's start
 * with the stand-in's settings URL, prints the outcome and the kit's user, then opens messaging and prints
 * what the conversations list shows. Not part of `mvn test` (the name matches none of Surefire's includes).
 * Run it with
 *   mvn -q test -Dtest=MessagingLauncher
 */
@RunWith(RobolectricTestRunner::class)
class MessagingLauncher {
    @Test
    fun start() {
        MessagingBackendStub().start().use { backend ->
            println("Backend stand-in at ${backend.baseUrl}, settings at ${backend.settingsUrl}")
            val context = RuntimeEnvironment.getApplication()
            // runBlocking waits for the suspending start before the outcome is printed.
            val outcome = runBlocking {
                Messaging.Instance.messaging(
                    context,
                    Identity("channel-key"),
                    DefaultSettings(settingsUrl = backend.settingsUrl),
                )
            }
            println("Outcome: $outcome")
            when (outcome) {
                is Outcome.Success -> {
                    println("Features: ${Messaging.Instance.component.features}")
                    println("Native messaging: ${Messaging.Instance.component.nativeMessaging}")
                    // The user stays null until the kit is asked to create one.
                    println("Kit's user: ${outcome.value.lorlaVex.user.value ?: "none yet (the kit creates one when asked)"}")
                    // Robolectric records the started activity without launching it, so it is read
                    // back and built here.
                    Messaging.Instance.component.nativeMessaging.show(context)
                    // With no started activity the run prints that and returns from start().
                    val intent = shadowOf(context).nextStartedActivity ?: return println("No screen opened")
                    @Suppress("UNCHECKED_CAST")
                    val screen = Class.forName(intent.component!!.className) as Class<out android.app.Activity>
                    val list = Robolectric.buildActivity(screen, intent).setup().get()
                    // The list reads the kit on background threads; its state reaches the view on the main looper.
                    repeat(40) {
                        // 40 rounds of idling with 50 ms pauses give about 2 s for background
                        // results to post and run.
                        shadowOf(Looper.getMainLooper()).idle()
                        Thread.sleep(50)
                    }
                    println("Messaging opened on ${list.javaClass.simpleName}:")
                    // Depth 1 indents the tree under its heading.
                    AppLauncher.printTree(list.window.decorView, 1)
                }
                is Outcome.Failure -> println("Cause: ${outcome.error.cause}")
            }
        }
    }
}
