/*
 * Holds everything the conversations list screen shows: theme, header text, conversation entries,
 * connection and permission status, creation and loading progress, and paging position. As a data
 * class it is changed by copy, as updateState in the rendering builder does, and its defaults
 * describe an empty, idle screen.
 */
package app.conversationslist

import lorlavex.api.ConnectionStatus
import zendesk.messaging.android.internal.model.ConversationEntry
import app.common.ThemeColors

internal data class ConversationsListScreenState(
    val colorTheme: ThemeColors = ThemeColors.DEFAULT,
    val title: String = "",
    val description: String = "",
    val logoUrl: String = "",
    val isMultiConvoEnabled: Boolean = false,
    val canUserCreateMoreConversations: Boolean = false,
    val conversations: List<ConversationEntry> = emptyList(),
    val connectionStatus: ConnectionStatus? = null,
    val showDeniedPermission: Boolean = false,
    val createConversationState: CreateConversationState = CreateConversationState.IDLE,
    val conversationsListState: ConversationsListState = ConversationsListState.IDLE,
    val shouldLoadMore: Boolean = false,
    val currentPaginationOffset: Int = 0,
    val loadMoreStatus: ConversationEntry.LoadMoreStatus = ConversationEntry.LoadMoreStatus.NONE,
)
