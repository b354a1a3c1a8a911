/*
 * Contract for types that report a count as an Int.
 */
package app.sdk.count

interface Countable {
    fun count(): Int
}
