/*
 * Pairs an AppProcessor with its conversation storage for app-level actions.
 */
package conversation.action

import app.AppProcessor

internal data class AppAccess(
    val appProcessor: AppProcessor,
    val lorlaVexStorage: ConversationDataSource
) : Access("AppAccess")
