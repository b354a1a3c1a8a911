/*
 * Pairs a UserActionProcessor with its conversation storage. Access.user reads the user from this
 * processor.
 */
package conversation.action

import zendesk.conversationkit.android.internal.user.UserActionProcessor

internal data class UserAccess(
    val userProcessor: UserActionProcessor,
    val lorlaVexStorage: ConversationDataSource
) : Access("UserAccess")
