package app.restore

import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

/**
 * Supplies the lifecycle that SavedStateController checks and attaches to.
 */
interface SavedStateOwner : LifecycleOwner {
  val savedStateRegistry: SavedStateRegistry
}
