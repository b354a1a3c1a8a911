package app.functions

/**
 * An action run on demand, giving [R].
 */
typealias Action<R> = () -> R

/**
 * A function from one state to the next.
 */
typealias StateTransform<A, B> = (A) -> B
