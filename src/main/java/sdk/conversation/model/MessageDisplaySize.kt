/*
 * Two display sizes, compact or large, for a rendered message item.
 */
package sdk.conversation.model

enum class MessageDisplaySize {
    COMPACT,
    LARGE,
}
