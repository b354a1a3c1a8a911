package base

import impl.Implementation

/** Provides the base implementation; subclasses may choose another one. */
open class BaseProvider {
  /**
   * Creates a new Implementation on every call; nothing is cached.
   */
  open fun provide(): Implementation = Implementation()
}
