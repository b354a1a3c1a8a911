package accessibility

/**
 * Keeps size and order; every element matching the predicate becomes the same replacement.
 */
internal fun <T> List<T>.mapMatching(replacement: T, predicate: (T) -> Boolean): List<T> =
    map {
        if (predicate.invoke(it)) {
            replacement
        } else {
            it
        }
    }

// Replaces every matching element, or appends the replacement when nothing matches.
internal fun <T> List<T>.replaceIfAnyMatch(replacement: T, predicate: (T) -> Boolean): List<T> =
    if (any(predicate)) {
        mapMatching(replacement, predicate)
    } else {
        plus(replacement)
    }
