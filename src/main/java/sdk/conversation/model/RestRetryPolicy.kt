/*
 * Retry timing for REST calls: a regular and an aggressive interval, both counted in timeUnit,
 * plus a backoff multiplier and a retry cap. Equality, hashing and text form are written by hand
 * over all five properties, so two policies with the same values act as one value.
 */
package sdk.conversation.model

import java.util.concurrent.TimeUnit

internal class RestRetryPolicy(
    val regular: Int = 60,
    val aggressive: Int = 15,
    val timeUnit: TimeUnit = TimeUnit.SECONDS,
    val backoffMultiplier: Int = 2,
    val maxRetries: Int = 5
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RestRetryPolicy) return false

        if (regular != other.regular) return false
        if (aggressive != other.aggressive) return false
        if (timeUnit != other.timeUnit) return false
        if (backoffMultiplier != other.backoffMultiplier) return false
        if (maxRetries != other.maxRetries) return false

        return true
    }

    /**
     * Folds each property in with factor 31 in the same order equals checks them, so equal
     * policies always share a hash.
     */
    override fun hashCode(): Int {
        var result = regular
        result = 31 * result + aggressive
        result = 31 * result + timeUnit.hashCode()
        result = 31 * result + backoffMultiplier
        result = 31 * result + maxRetries
        return result
    }

    override fun toString(): String {
        return "RestRetryPolicy(regular=$regular, aggressive=$aggressive, " +
            "timeUnit=$timeUnit, backoffMultiplier=$backoffMultiplier, maxRetries=$maxRetries)"
    }
}
