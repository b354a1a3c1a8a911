package impl

/** What a provider provides: the implementation for every SDK level. */
open class Implementation
