package app.restore

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry

class SavedStateController private constructor(private val owner: SavedStateOwner) {
  private var isAttached: Boolean = false
  val savedStateRegistry: SavedStateRegistry = SavedStateRegistry()

  fun performAttach() {
    val lifecycle: Lifecycle = owner.lifecycle
    // Attaching is allowed only while the lifecycle is still INITIALIZED. Any later state throws.
    if (!(lifecycle.currentState === Lifecycle.State.INITIALIZED)) {
      throw IllegalStateException("Restarter must be created only during owner's initialization stage".toString())
    } else {
      lifecycle.a(Recreator(owner))
      savedStateRegistry.performAttach(lifecycle)
      isAttached = true
    }
  }

  fun performRestore(savedState: Bundle?) {
    // Attaches on first restore if not already attached, so the INITIALIZED rule also applies
    // here.
    if (!isAttached) {
      performAttach()
    }

    val lifecycle: Lifecycle = owner.lifecycle
    // Restore must come before STARTED. CREATED is still accepted.
    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
      throw IllegalStateException(("performRestore cannot be called when owner is ${lifecycle.currentState}").toString())
    } else {
      savedStateRegistry.f(savedState)
    }
  }

  fun performSave(outBundle: Bundle) {
    savedStateRegistry.g(outBundle)
  }

  companion object {
    @JvmStatic
    fun create(owner: SavedStateOwner): SavedStateController {
      return SavedStateController(owner)
    }
  }
}
