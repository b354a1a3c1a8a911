package core

import defaults.DefaultSettings
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.MessagingBackendStub
import ui.messaging.messaging

/**
 * The messaging start: does only the host app's part. It starts the backend stand-in, calls the SDK's start
 * with the stand-in's settings URL, and prints the outcome and the kit's user. Not part of `mvn test` (the
 * name matches none of Surefire's includes). Run it with
 *   mvn -q test -Dtest=MessagingLauncher
 */
@RunWith(RobolectricTestRunner::class)
class MessagingLauncher {
    @Test
    fun start() {
        MessagingBackendStub().start().use { backend ->
            println("Backend stand-in at ${backend.baseUrl}, settings at ${backend.settingsUrl}")
            val outcome = runBlocking {
                Messaging.Instance.messaging(
                    RuntimeEnvironment.getApplication(),
                    Identity("channel-key"),
                    DefaultSettings(settingsUrl = backend.settingsUrl),
                )
            }
            println("Outcome: $outcome")
            when (outcome) {
                is Outcome.Success -> {
                    println("Features: ${Messaging.Instance.component.features}")
                    println("Native messaging: ${Messaging.Instance.component.nativeMessaging}")
                    println("Kit's user: ${outcome.value.lorlaVex.user.value ?: "none yet (the kit creates one when asked)"}")
                }
                is Outcome.Failure -> println("Cause: ${outcome.error.cause}")
            }
        }
    }
}
