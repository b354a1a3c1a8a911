package sdk.conversation.model

import zendesk.conversationkit.android.internal.rest.model.UserMergeDataDTO
import zendesk.conversationkit.android.model.UserMerge

/**
 * Both leading arguments come from the nested b() object; a() supplies the third.
 */
internal fun UserMergeDataDTO.toUserMerge() = UserMerge(b().a(), b().b(), a())
