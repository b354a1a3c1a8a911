/*
 * Declares a Retrofit endpoint that fetches the custom ticket field definitions as a list of DTOs.
 */
package validation

import retrofit2.http.GET
import zendesk.messaging.android.internal.rest.model.ConversationFieldDto

internal interface ConversationFieldApi {
    @GET("/embeddable/messaging/custom_ticket_fields")
    suspend fun fetchCustomTicketFields(): List<ConversationFieldDto>
}
