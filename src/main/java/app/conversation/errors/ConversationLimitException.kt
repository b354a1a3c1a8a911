/*
 * Exception carrying a fixed message that the user cannot create more conversations.
 */
package app.conversation.errors

class ConversationLimitException : Exception("User cannot create more conversations")
