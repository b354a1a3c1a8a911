package sdk.conversation.model

import zendesk.conversationkit.android.internal.rest.model.UserMergeDataDTO
import zendesk.conversationkit.android.model.UserMerge

/**
 * Both leading arguments come from the nested user object; the reason supplies the third.
 */
internal fun UserMergeDataDTO.toUserMerge() = UserMerge(user.appUserId, user.externalId, reason)
