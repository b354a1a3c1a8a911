/*
 * Exception whose fixed message is kept in a private companion constant.
 */
package app.conversation.errors

class MultiConversationDisabledException : Exception(MESSAGE) {
    companion object {
        private const val MESSAGE = "Multi conversations is not enabled"
    }
}
