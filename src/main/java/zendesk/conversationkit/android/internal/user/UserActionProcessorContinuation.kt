package zendesk.conversationkit.android.internal.user

import conversation.action.Action
import conversation.action.ConversationEvent

import logging.Logger

// Routes each action to its handler; unknown actions are logged and yield the idle event.
@SuppressWarnings("LongMethod", "ComplexMethod")
internal suspend fun UserActionProcessor.process(action: Action): ConversationEvent = when (action) {
    is Action.NetworkConnectionStatusUpdate -> dispatchResolveAction(action)
    is Action.StartTyping -> {
        // The cache is started before the event is returned, so its new state exists when
        // StateUpdated is emitted.
        cache.start()
        ConversationEvent.StateUpdated
    }
    is Action.Pause -> {
        // Pausing also finishes before StateUpdated is returned; no other data is carried in the
        // event.
        cache.pause()
        ConversationEvent.StateUpdated
    }
    is Action.RealtimeConnectionStatusUpdate -> ConversationEvent.RealtimeConnectionChanged(
        action.connectionStatus
    )
    is Action.CreateUser -> processUserRefresh()
    is Action.ResetUser -> processRefreshUser()
    is Action.LoginUser -> dispatchUpdateMessage(action)
    is Action.MarkAsRead -> dispatchLoadConversations()
    is Action.UpdateAppUserLocale -> processConversationUpdate(action)
    is Action.ConversationAdded -> handleConversationAdded(action.conversationId)
    is Action.ConversationRemoved -> handleConversationRemoved(action.conversationId)
    is Action.CreateConversation -> processUserCommand(action)
    is Action.GetConversation -> processMetadataChange(action)
    is Action.UpdateConversation -> processUserUpdate(action)
    is Action.RefreshConversation -> processRefreshConversation(action)
    is Action.GetConversations -> processUnreadCount(action.offset)
    is Action.MessageReceived -> processSendProactive(action)
    is Action.LoadMoreMessages -> dispatchCreateMessage(action)
    is Action.PrepareMessage -> processAction(action)
    is Action.SendMessage -> processSendMessage(action)
    is Action.PreparePushToken -> processStatusUpdate(action)
    is Action.UpdatePushToken -> handleLocaleUpdate(action)
    is Action.SendActivityData -> handleMessageReceived(action)
    is Action.ActivityEventReceived -> processConversationAction(action)
    is Action.PersistedUserRetrieve -> dispatchMapUser(action)
    is Action.GetUser -> processLogout()
    is Action.SetVisitType -> processFetchConversation(action)
    is Action.AddProactiveMessage -> processAddProactiveMessage(action)
    is Action.GetProactiveMessage -> processGetProactiveMessage(action)
    is Action.ProactiveMessageReferral -> processProactiveMessageReferral(action)
    is Action.ClearProactiveMessage -> handleClearProactiveMessage(action)
    is Action.UserMergeReceived -> processSynchronously(action)
    is Action.AddConversationFields -> processAddConversationFields(action)
    is Action.AddConversationTags -> processAddConversationTags(action)
    is Action.ClearCache -> processClearConversationFields()
    is Action.ClearAllMessages -> handleClearTags()
    is Action.SendPostbackAction -> processPostbackAction(action)
    else -> {
        // The `is` branches are checked top to bottom and the first match wins. Because this else
        // branch exists, a new Action type compiles without its own branch and only reaches this
        // warning.
        Logger.warn("UserActionProcessor", "$action cannot be processed.")
        // No exception is raised here, so an unmatched action still completes the suspending call
        // normally.
        ConversationEvent.IdleState
    }
}
