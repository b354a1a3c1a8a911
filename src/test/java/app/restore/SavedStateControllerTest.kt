/*
 * Drives SavedStateController through a small lifecycle owner whose lifecycle state the test sets
 * by hand. A provider registered on the registry is collected into a Bundle by performSave. A new
 * owner that restores that Bundle can then consume the entry by the same key. The second test
 * checks the order rule: attach and restore throw once the owner has moved past the allowed
 * states.
 */
package app.restore

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SavedStateControllerTest {

    /**
     * The owner serves as its own lifecycle and exposes the controller's registry as its saved
     * state registry.
     */
    private class Owner : SavedStateOwner {
        private val registry = LifecycleRegistry(this)
        val controller = SavedStateController.create(this)
        override fun getLifecycle(): Lifecycle = registry
        override val savedStateRegistry get() = controller.savedStateRegistry
        fun moveTo(state: Lifecycle.State) { registry.currentState = state }
    }

    @Test
    fun aSavedBundleIsRestoredIntoANewOwner() {
        val first = Owner()
        // Restoring with null at INITIALIZED means starting with no saved state, and it must
        // happen before the owner moves on.
        first.controller.performRestore(null)
        first.moveTo(Lifecycle.State.RESUMED)
        first.savedStateRegistry.registerSavedStateProvider("draft") { Bundle().apply { putString("text", "hello") } }
        val saved = Bundle()
        // performSave writes each registered provider's Bundle into saved under its key.
        first.controller.performSave(saved)

        val second = Owner()
        second.controller.performRestore(saved)
        // The second owner restores while still INITIALIZED and only then moves to CREATED.
        second.moveTo(Lifecycle.State.CREATED)

        // The key must match the one the provider was registered under on the first owner.
        assertEquals("hello", second.savedStateRegistry.consumeRestoredStateForKey("draft")!!.getString("text"))
    }

    @Test
    fun attachingIsOnlyAllowedWhileInitializedAndRestoringOnlyBeforeStarted() {
        val late = Owner().apply { moveTo(Lifecycle.State.CREATED) }
        // At CREATED, both attach and restore throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { late.controller.performAttach() }
        assertThrows(IllegalStateException::class.java) { late.controller.performRestore(Bundle()) }

        // A restore at INITIALIZED succeeds, but a second restore after STARTED throws.
        val started = Owner().apply { controller.performRestore(null); moveTo(Lifecycle.State.STARTED) }
        assertThrows(IllegalStateException::class.java) { started.controller.performRestore(Bundle()) }
    }
}
