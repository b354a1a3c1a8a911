/*
 * Fetches the ticket fields through Retrofit and maps them to conversation fields, turning any
 * exception into an error result instead of throwing it.
 */
package validation

import conversationfield.ConversationField
import retrofit2.Retrofit
import sdk.messaging.mapping.toConversationField

internal class ConversationFieldRepository(retrofit: Retrofit) {

    /**
     * The API proxy is created once, when the repository is constructed.
     */
    private val api = retrofit.create(ConversationFieldApi::class.java)

    /**
     * Field types the mapper does not support are left out.
     */
    suspend fun fetchConversationFields(): ConversationResult<List<ConversationField>> =
        try {
            ConversationResult.Success(api.fetchCustomTicketFields().mapNotNull { it.toConversationField() })
        } catch (e: Exception) {
            ConversationResult.Error(ConversationFieldError.FetchFailed(e))
        }
}
