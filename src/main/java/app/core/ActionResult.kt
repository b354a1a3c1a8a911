package app.core

/**
 * What an action gives back: nothing.
 */
typealias ActionResult = Unit
