/*
 * Two distinct ways a conversation can be started, new or repeated.
 */
package sdk.conversation.model

enum class ConversationStartType {
    NEW,
    REPEAT,
}
