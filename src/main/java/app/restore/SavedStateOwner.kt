/*
 * Joins a lifecycle and a saved-state registry, the two things SavedStateController reads from its
 * owner.
 */
package app.restore

import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner

interface SavedStateOwner : LifecycleOwner, SavedStateRegistryOwner {
  override val savedStateRegistry: SavedStateRegistry
}
