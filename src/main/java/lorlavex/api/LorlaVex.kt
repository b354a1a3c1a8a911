package lorlavex.api

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import sdk.conversation.model.ActivityData
import sdk.conversation.model.Config
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationsPagination
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.User

/**
 * The conversation kit: the user, their conversations and messages.
 */
interface LorlaVex {

    /**
     * The current user, null until one is created or restored.
     */
    val user: StateFlow<User?>

    val conversations: Flow<List<Conversation>>

    /**
     * This is the status at the moment of reading. A caller that needs later changes must read it
     * again.
     */
    val connectionStatus: ConnectionStatus

    /**
     * The kit's settings: whether more than one conversation is allowed and whether the user may
     * create more.
     */
    val config: Config

    fun addEventListener(listener: EventListener)

    fun removeEventListener(listener: EventListener)

    suspend fun createUser(proactiveMessageId: Int?): Result<User>

    suspend fun createConversation(proactiveMessageId: Int?): Result<Conversation>

    suspend fun getConversation(conversationId: String): Result<Conversation>

    /**
     * The user's conversations from offset on, one page at a time; hasMore tells whether a next
     * page exists.
     */
    suspend fun getConversations(offset: Int): Result<ConversationsPagination>

    /**
     * The proactive message id may be null, but the conversation id is required.
     */
    suspend fun getProactiveMessageReferral(proactiveMessageId: Int?, conversationId: String): Result<Conversation>

    /**
     * Loads the messages received before beforeTimestamp (epoch seconds).
     */
    suspend fun loadMoreMessages(conversationId: String, beforeTimestamp: Double): Result<List<Message>>

    suspend fun sendMessage(message: Message, conversationId: String)

    suspend fun sendActivityData(conversationId: String, activityData: ActivityData)

    suspend fun sendPostback(conversationId: String, actionId: String)

    suspend fun retryConnection()

    /**
     * A null conversationId sends the fields without tying them to a conversation.
     */
    suspend fun updateConversationFields(fields: Map<String, Any>, conversationId: String?)

    /**
     * The submitter always sends fields without a conversation id.
     */
    fun getConversationFieldsSubmitter(): ConversationFieldsSubmitter
}
