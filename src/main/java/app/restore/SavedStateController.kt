/*
 * Wraps a SavedStateRegistryController for an owner and checks when attaching and restoring may
 * run. Attaching is allowed only while the owner's lifecycle is INITIALIZED. Restoring attaches
 * first if needed and is refused once the owner is STARTED or later. Saving writes the registry's
 * state into the given bundle.
 */
package app.restore

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController

class SavedStateController private constructor(private val owner: SavedStateOwner) {
  /**
   * Lets performRestore skip attaching after performAttach has already run.
   */
  private var isAttached: Boolean = false
  private val controller = SavedStateRegistryController.create(owner)
  val savedStateRegistry: SavedStateRegistry = controller.savedStateRegistry

  fun performAttach() {
    val lifecycle: Lifecycle = owner.lifecycle
    if (!(lifecycle.currentState === Lifecycle.State.INITIALIZED)) {
      throw IllegalStateException("Restarter must be created only during owner's initialization stage")
    } else {
      controller.performAttach()
      isAttached = true
    }
  }

  fun performRestore(savedState: Bundle?) {
    if (!isAttached) {
      performAttach()
    }

    val lifecycle: Lifecycle = owner.lifecycle
    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
      throw IllegalStateException("performRestore cannot be called when owner is ${lifecycle.currentState}")
    } else {
      controller.performRestore(savedState)
    }
  }

  fun performSave(outBundle: Bundle) {
    savedStateRegistry.performSave(outBundle)
  }

  companion object {
    @JvmStatic
    fun create(owner: SavedStateOwner): SavedStateController {
      return SavedStateController(owner)
    }
  }
}
