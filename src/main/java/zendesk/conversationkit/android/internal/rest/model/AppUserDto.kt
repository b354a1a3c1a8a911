/*
 * A user as the REST API returns it; only id is required.
 */
package zendesk.conversationkit.android.internal.rest.model

data class AppUserDto(
    val id: String,
    val externalId: String? = null,
    val givenName: String? = null,
    val surname: String? = null,
    val email: String? = null
)
