package zendesk.conversationkit.android.internal.rest.model

/**
 * The user, their conversations (each with its latest message) and the realtime settings.
 * sessionToken is given to a user created without a JWT.
 */
data class AppUserResponseDto(
    val appUser: AppUserDto,
    val conversations: List<ConversationDto> = emptyList(),
    val realtime: RealtimeSettingsDto,
    val sessionToken: String? = null
)
