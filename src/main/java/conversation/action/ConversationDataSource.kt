package conversation.action

import java.util.UUID
import sdk.conversation.model.ConversationStartType
import storage.Storage

/**
 * The kit's own stored values: this client's id, the push token and the visit type.
 */
internal class ConversationDataSource(private val storage: Storage) {

    /**
     * What [loadData] reads.
     */
    data class StoredData(
        val clientId: String,
        val pushToken: String?,
        val visitType: ConversationStartType
    )

    /**
     * The stored client id; the first call creates and stores one.
     */
    fun getClientId(): String = storage.get(CLIENT_ID, String::class.java) ?: createClientId()

    /**
     * Creates a new client id and stores it in place of the old one.
     */
    fun createClientId(): String =
        UUID.randomUUID().toString().also { storage.put(CLIENT_ID, it, String::class.java) }

    /**
     * Null until a token has been stored.
     */
    fun getPushToken(): String? = storage.get(PUSH_TOKEN, String::class.java)

    fun setPushToken(pushToken: String) = storage.put(PUSH_TOKEN, pushToken, String::class.java)

    /**
     * NEW until a visit type is stored.
     */
    fun getVisitType(): ConversationStartType =
        storage.get(VISIT_TYPE, ConversationStartType::class.java) ?: ConversationStartType.NEW

    fun setVisitType(visitType: ConversationStartType) =
        storage.put(VISIT_TYPE, visitType, ConversationStartType::class.java)

    /**
     * Reading the client id here may create and store one.
     */
    fun loadData(): StoredData = StoredData(getClientId(), getPushToken(), getVisitType())

    private companion object {
        // Stored values are found under these keys; renaming one loses whatever was stored under
        // it.
        const val CLIENT_ID = "clientId"
        const val PUSH_TOKEN = "pushToken"
        const val VISIT_TYPE = "visitType"
    }
}
