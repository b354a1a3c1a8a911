/*
 * The author of a proactive message, with its optional campaign data.
 */
package zendesk.conversationkit.android.internal.rest.model

data class ProactiveMessageReferralDto(val campaignData: String? = null, val author: AuthorDto)
