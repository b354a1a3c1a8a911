/*
 * Payment state of an offer: offered, or already paid.
 */
package sdk.conversation.model

enum class OfferPaymentStatus {
    OFFERED,
    PAID,
}
