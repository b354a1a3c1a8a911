/*
 * Turns a conversation's messages into the ordered list of items a message log shows, and
 * separately refreshes the loading flags of postback actions in a list already built. Building
 * drops answered forms, resolves quotes and sorts by creation time. It then splits the messages at
 * the new-message date and feeds each run through addMessages. addMessages inserts time dividers
 * and asks MessageItemMapper for each message's items, passing a direction, a group position and a
 * bubble shape. Group position comes from author, status and 15-minute closeness to each
 * neighbour, while bubble shape also weighs content types; one divider-day set is shared by both
 * runs of a build.
 */
package app.conversation

import app.common.ConversationItem
import app.common.LoadMoreStatus
import app.common.LogEntryType
import app.common.MessageDirection
import app.common.MessageGroupPosition
import app.common.BubbleShape
import app.common.UserState
import app.time.TimestampFormatter
import dates.ConversationDates
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageAction
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageItem
import zendesk.conversationkit.android.model.MessageStatus.Failed
import zendesk.conversationkit.android.model.MessageStatus.Pending
import zendesk.conversationkit.android.model.MessageStatus.Sent
import zendesk.conversationkit.android.model.Participant
import zendesk.conversationkit.android.model.MessageType
import java.time.LocalDateTime
import java.util.UUID

/**
 * The clock and id supplier are constructor parameters so callers can fix them; by default the
 * clock reads system time and each id is a random UUID string, so timestamp divider ids differ
 * between builds.
 */
internal class MessageLogEntryMapper(
    private val messageItemMapper: MessageItemMapper,
    private val labelProvider: LabelProvider,
    private val timestampFormatter: TimestampFormatter,
    private val currentTimeProvider: () -> LocalDateTime = { LocalDateTime.now() },
    private val idProvider: () -> String = { UUID.randomUUID().toString() }
) {

    // Content types that may share a bubble group; a message or neighbour of any other type is
    // drawn with a separate shape even when author, status and timing would group it.
    private val groupableContentTypes = listOf(
        MessageType.TEXT,
        MessageType.FILE,
        MessageType.IMAGE,
        MessageType.UNSUPPORTED
    )

    // Orders by created time alone; Kotlin's sortedWith is stable, so messages with equal
    // timestamps keep their order from the conversation.
    class MessageTimeComparator : Comparator<Message> {
        override fun compare(o1: Message, o2: Message): Int {
            return compareValues(o1.created, o2.created)
        }
    }

    // Each call fills a fresh list. When no message survives filtering, the result is empty, with
    // no load-more or typing item.
    fun buildLogEntries(
        conversation: Conversation,
        newMessageDividerDate: LocalDateTime?,
        userTyping: UserState,
        loadMoreStatus: LoadMoreStatus
    ): List<ConversationItem> {
        val list = mutableListOf<ConversationItem>()
        list.buildAndAddMessageLogEntries(
            conversation,
            newMessageDividerDate,
            userTyping,
            loadMoreStatus
        )
        return list
    }

    // Does not rebuild the log: it maps the given items to copies whose postback actions take
    // their loading flag from the map, keyed by action id.
    fun applyPostbackStatuses(
        mapOfPostbackStatuses: Map<String, PostbackStatus>,
        messageLogEntryList: List<ConversationItem>
    ): List<ConversationItem> {
        return applyPostbackStatusesToItems(messageLogEntryList, mapOfPostbackStatuses)
    }

    // Fills the receiver in this order: optional load-more item, older messages, optional
    // new-messages divider, newer messages, optional typing item.
    private fun MutableList<ConversationItem>.buildAndAddMessageLogEntries(
        conversation: Conversation,
        newMessageDividerDate: LocalDateTime?,
        typingUser: UserState,
        loadMoreStatus: LoadMoreStatus
    ) {
        // Collects the values referenced by form responses so the matching FORM messages, whose
        // id is among them, are dropped and only the response remains in the log.
        val answeredFormIds = conversation.messages.mapNotNull { message ->
            (message.content as? MessageContent.FormResponse)?.quotedMessageId
        }
        // Quotes are resolved against all conversation messages, including forms dropped here, and
        // sorting happens after resolution.
        val filteredSortedMessages = conversation.messages.filter {
            !(it.content.type == MessageType.FORM && answeredFormIds.contains(it.id))
        }.map { message ->
            MessageQuoteResolver.resolve(message) { quotedMessageId ->
                conversation.messages.find { it.id == quotedMessageId }
            }
        }
            .sortedWith(MessageTimeComparator())
        if (filteredSortedMessages.isNotEmpty()) {
            if (loadMoreStatus != LoadMoreStatus.NONE) {
                add(ConversationItem.LoadMoreItem(loadMoreStatus = loadMoreStatus))
            }
            // Shared by both addMessages calls, so a day already given a dated divider in the
            // older run is not treated as undated in the newer run.
            val dividers = mutableSetOf<LocalDateTime>()
            // Messages created strictly before the divider date are old; one created exactly at it
            // is new. Example: divider 12:00, messages at 11:59 and 12:00 split into one old and
            // one new. Without a date every message is old and the new run is empty.
            val (nonNewMessages, newMessages) = newMessageDividerDate?.let {
                filteredSortedMessages.partition { message: Message ->
                    message.created < newMessageDividerDate
                }
            } ?: Pair(filteredSortedMessages, emptyList())
            // newestMessage is the last sorted message in both calls, because the partition keeps
            // order and a non-empty new run ends the list; only that message gets the newest flag.
            addMessages(
                nonNewMessages,
                conversation.businessReadEvents,
                null,
                if (newMessages.isEmpty()) nonNewMessages.lastOrNull() else newMessages.lastOrNull(),
                dividers,
                this
            )
            if (newMessages.isNotEmpty()) {
                // The new-messages divider is skipped when the first new message is from
                // the conversation's participant, which also selects the outbound direction below.
                if (!newMessages.first().isFromParticipant(conversation.businessReadEvents)) {
                    // This branch needs a non-empty new run, which in turn needs a divider date,
                    // so the id is that date's text and stays the same for the same date across
                    // rebuilds.
                    val newMessageDividerId = newMessageDividerDate?.toString() ?: idProvider()
                    val newMessageDividerLabel = labelProvider.newMessagesLabel()
                    val newMessageDivider = ConversationItem.DividerItem(
                        newMessageDividerId,
                        newMessageDividerLabel,
                        LogEntryType.NewMessagesDivider
                    )
                    add(newMessageDivider)
                }
                // The last old message is passed only for the time-divider check of the first new
                // message; grouping still gives that message no previous neighbour, so no group
                // spans the split.
                addMessages(
                    newMessages,
                    conversation.businessReadEvents,
                    nonNewMessages.lastOrNull(),
                    newMessages.lastOrNull(),
                    dividers,
                    this
                )
            }
            // A typing row appears only for a User state, carries its avatar, and follows the
            // messages because it sits inside the non-empty branch.
            if (typingUser is UserState.User) {
                add(ConversationItem.TypingItem(avatarUrl = typingUser.avatarUrl))
            }
        }
    }

    // Neighbours are looked up only inside the given list, so the first and last message of each
    // run have no neighbour on that side. Each message's items are appended to acc in order,
    // preceded by any time divider it needs.
    private fun addMessages(
        messages: List<Message>,
        participant: Participant?,
        previousSiblingMessage: Message?,
        newestMessage: Message?,
        dividers: MutableSet<LocalDateTime>,
        acc: MutableList<ConversationItem>
    ) {
        messages.forEachIndexed { index, message ->
            val previousMessage = messages.getOrNull(index - 1)
            val nextMessage = messages.getOrNull(index + 1)
            val previousNeighbour = previousNeighbour(message, previousMessage)
            val nextNeighbour = nextNeighbour(message, nextMessage)
            // Direction depends only on isFromParticipant with the participant argument, not on
            // grouping or content.
            val messageDirection = if (message.isFromParticipant(participant))
                MessageDirection.OUTBOUND else MessageDirection.INBOUND
            val groupPosition = resolveGroupPosition(
                previousNeighbour,
                nextNeighbour
            )
            val bubbleShape = resolveShape(
                message,
                groupPosition,
                previousNeighbour,
                nextNeighbour
            )
            // For the first message of the new-message run, the predecessor is the last non-new
            // message passed in as previousSiblingMessage, so the interval check spans the split
            // rather than always forcing a divider.
            acc.addTimeDivider(message, previousMessage ?: previousSiblingMessage, dividers)
            // Computed from the clock on each build, so the same message can be flagged in one
            // build and not in a later one.
            val recentlySent = message.isRecentlySent()
            acc.addAll(
                messageItemMapper.createItems(
                    message,
                    messageDirection,
                    groupPosition,
                    bubbleShape,
                    newestMessage == message,
                    recentlySent
                )
            )
        }
    }

    // Decides from the message's day relative to the clock, the days already in dividers, and the
    // gap to previousMessage. A message on another day with no recorded divider gets a
    // formatTimestamp divider and records that day. On an already recorded other day it gets
    // another formatTimestamp divider only after a gap of 15 minutes or more. A message dated
    // today gets a formatDate divider after such a gap or when it has no predecessor, and today is
    // never recorded.
    private fun MutableList<ConversationItem>.addTimeDivider(
        message: Message,
        previousMessage: Message?,
        dividers: MutableSet<LocalDateTime>
    ) {
        val messageTimestamp = message.created
        val currentTime = currentTimeProvider()
        // Compared with the clock, not with the previous message: any message whose year and day
        // of year differ from now counts.
        val isMessageHappenedDifferentDay =
            !(currentTime.year == messageTimestamp.year && currentTime.dayOfYear == messageTimestamp.dayOfYear)
        val didDividerExistSameDay =
            dividers.any { it.year == messageTimestamp.year && it.dayOfYear == messageTimestamp.dayOfYear }
        // True for a message with no predecessor, or when the gap is at least 900000 ms. Example:
        // previous at 10:00 and message at 10:15 gives exactly 900000 and qualifies; at 10:14 it
        // does not.
        val didDividerExistInInterval =
            previousMessage == null || (ConversationDates.toEpochMillis(message.created) -
                ConversationDates.toEpochMillis(previousMessage.created) >= 15 * 60 * 1_000)
        // Example with today Tuesday: the first Monday message at 09:00 takes the first branch; a
        // Monday message at 09:20 after one at 09:00 takes the second; a Tuesday message at 11:00
        // after one at 10:50 adds nothing.
        when {
            isMessageHappenedDifferentDay && !didDividerExistSameDay -> {
                /***
                 * Scenario: [message] happened on another day and no divider exists yet for that day, {going to add divider to view}
                 */
                dividers.add(message.created)
                val timeDivider = ConversationItem.DividerItem(
                    idProvider(),
                    timestampFormatter.formatTimestamp(message.created),
                    LogEntryType.TimeStampDivider
                )
                add(timeDivider)
            }
            isMessageHappenedDifferentDay && didDividerExistInInterval -> {
                /***
                 * Scenario: [message] happened on another day that already has a divider, but at least 15 minutes after the [previousMessage], {going to add divider to view}
                 */
                val timeDivider = ConversationItem.DividerItem(
                    idProvider(),
                    timestampFormatter.formatTimestamp(message.created),
                    LogEntryType.TimeStampDivider
                )
                add(timeDivider)
            }
            didDividerExistInInterval -> {
                /***
                 * Scenario: [message] happened at least 15 minutes after the [previousMessage]
                 */
                val timeDivider = ConversationItem.DividerItem(
                    idProvider(),
                    timestampFormatter.formatDate(message.created),
                    LogEntryType.TimeStampDivider
                )
                add(timeDivider)
            }
        }
    }

    // When neither message is pending, the author objects are compared with equals. Status
    // grouping needs both messages Pending or Sent, so a Failed message breaks a group, and date
    // grouping needs a gap under 15 minutes. Shape grouping looks only at the neighbour's content
    // type. With no previous message, the status and date flags are false, which alone makes the
    // side ungroupable.
    private fun previousNeighbour(
        message: Message,
        previousMessage: Message?
    ): MessageNeighbour {
        // When either message is pending the comparison uses the author's id rather than the
        // author object itself, so a pending message can match its already-sent neighbour from the
        // same author.
        val messageAuthorId =
            if (message.status is Pending || previousMessage?.status is Pending) message.author
                .id else message.author
        val previousMessageAuthorId =
            if (message.status is Pending || previousMessage?.status is Pending) previousMessage?.author
                ?.id else previousMessage?.author

        val isAuthorTheSame = messageAuthorId == previousMessageAuthorId
        /** Mutual status grouping **/
        val statusAllowGrouping =
            (previousMessage != null &&
                (message.status is Pending || message.status is Sent) &&
                (previousMessage.status is Pending || previousMessage.status is Sent))
        val dateAllowGrouping =
            previousMessage != null &&
                (ConversationDates.toEpochMillis(
                    message.created
                ) - ConversationDates.toEpochMillis(
                    previousMessage.created
                ) < 15 * 60 * 1_000)
        /** Shape grouping - only when the neighbour has a groupable content type **/
        val contentGroupType = previousMessage?.let {
            if (it.content.type in groupableContentTypes) it.content.type
            else null
        }
        val allowsShapeGrouping = contentGroupType != null

        return MessageNeighbour(
            sameAuthor = isAuthorTheSame,
            statusAllowGrouping = statusAllowGrouping,
            dateAllowsGrouping = dateAllowGrouping,
            allowsShapeGrouping = allowsShapeGrouping
        )
    }

    // Mirrors previousNeighbour for the following message; the gap is next minus current, so
    // within a sorted run it is never negative.
    private fun nextNeighbour(
        message: Message,
        nextMessage: Message?
    ): MessageNeighbour {
        val messageAuthorId =
            if (message.status is Pending || nextMessage?.status is Pending) message.author
                .id else message.author
        val nextMessageAuthorId =
            if (message.status is Pending || nextMessage?.status is Pending) nextMessage?.author
                ?.id else nextMessage?.author

        val isAuthorTheSame = messageAuthorId == nextMessageAuthorId
        /** Mutual status grouping **/
        val statusAllowGrouping =
            (nextMessage != null &&
                (message.status is Pending || message.status is Sent) &&
                (nextMessage.status is Pending || nextMessage.status is Sent))
        val dateAllowGrouping =
            nextMessage != null &&
                (ConversationDates.toEpochMillis(nextMessage.created) - ConversationDates.toEpochMillis(
                    message.created
                ) < 15 * 60 * 1_000)
        /** Shape grouping - only when the neighbour has a groupable content type **/
        val contentGroupType = nextMessage?.let {
            if (it.content.type in groupableContentTypes) it.content.type
            else null
        }
        val allowsShapeGrouping = contentGroupType != null

        return MessageNeighbour(
            sameAuthor = isAuthorTheSame,
            statusAllowGrouping = statusAllowGrouping,
            dateAllowsGrouping = dateAllowGrouping,
            allowsShapeGrouping = allowsShapeGrouping
        )
    }

    // Only author, status and timing decide the position; allowsShapeGrouping is ignored here and
    // used in resolveShape. Example: ungroupable toward the previous message but groupable toward
    // the next gives GROUP_TOP.
    private fun resolveGroupPosition(
        previousNeighbour: MessageNeighbour,
        nextNeighbour: MessageNeighbour
    ): MessageGroupPosition {
        val isPrevGroupable = previousNeighbour.isGroupable
        val isNextGroupable = nextNeighbour.isGroupable
        return when {
            !isPrevGroupable && !isNextGroupable -> MessageGroupPosition.STANDALONE
            !isPrevGroupable && isNextGroupable -> MessageGroupPosition.GROUP_TOP
            isPrevGroupable && !isNextGroupable -> MessageGroupPosition.GROUP_BOTTOM
            else -> MessageGroupPosition.GROUP_MIDDLE
        }
    }

    // Refines the position by content type. A message whose own type is not groupable, or whose
    // single grouped neighbour is not, is standalone. A middle message beside a non-groupable type
    // on one side takes the edge shape facing the other side, and with both sides blocked
    // isGroupTop wins. Example: a TEXT in GROUP_MIDDLE whose previous message is a FORM gets
    // BubbleShape.GROUP_TOP.
    private fun resolveShape(
        message: Message,
        groupPosition: MessageGroupPosition,
        previousNeighbour: MessageNeighbour,
        nextNeighbour: MessageNeighbour
    ): BubbleShape {
        val isStandalone =
            groupPosition == MessageGroupPosition.STANDALONE ||
                message.content.type !in groupableContentTypes ||
                (groupPosition == MessageGroupPosition.GROUP_TOP && !nextNeighbour.allowsShapeGrouping) ||
                (groupPosition == MessageGroupPosition.GROUP_BOTTOM && !previousNeighbour.allowsShapeGrouping)

        val isGroupTop =
            (groupPosition == MessageGroupPosition.GROUP_TOP && nextNeighbour.allowsShapeGrouping) ||
                (groupPosition == MessageGroupPosition.GROUP_MIDDLE && !previousNeighbour.allowsShapeGrouping)

        val isGroupBottom =
            (groupPosition == MessageGroupPosition.GROUP_BOTTOM && previousNeighbour.allowsShapeGrouping) ||
                (groupPosition == MessageGroupPosition.GROUP_MIDDLE && !nextNeighbour.allowsShapeGrouping)

        return when {
            isStandalone -> BubbleShape.STANDALONE
            isGroupTop -> BubbleShape.GROUP_TOP
            isGroupBottom -> BubbleShape.GROUP_BOTTOM
            else -> BubbleShape.GROUP_MIDDLE
        }
    }

    // True when the message has not failed and was created at most 3000 ms before the clock
    // reading; a created time later than the clock gives a negative gap and also counts.
    private fun Message.isRecentlySent(): Boolean {
        val now = currentTimeProvider()
        return status !is Failed &&
            (ConversationDates.toEpochMillis(now) - ConversationDates.toEpochMillis(created)) <= 3 * 1_000
    }

    // Only MessageItem entries with Carousel, Text or Image content are copied. Text and Image
    // entries with null or empty actions, other content and other item kinds are returned as the
    // same objects.
    private fun applyPostbackStatusesToItems(
        items: List<ConversationItem>,
        postbackStatuses: Map<String, PostbackStatus>
    ): List<ConversationItem> {
        return items.map { item ->
            when (item) {
                is ConversationItem.MessageItem -> {
                    val content = item.message.content
                    when (content) {
                        is MessageContent.Carousel -> {
                            item.copy(
                                message = item.message.copy(
                                    content = content.copy(
                                        items = copyCarouselItemsWithPostbackStatus(
                                            content.items,
                                            postbackStatuses
                                        )
                                    )
                                )
                            )
                        }
                        is MessageContent.Text -> {
                            content.actions?.let {
                                if (it.isNotEmpty()) {
                                    item.copy(
                                        message = item.message.copy(
                                            content = content.copy(
                                                actions = applyPostbackStatusesToActions(
                                                    it,
                                                    postbackStatuses
                                                )
                                            )
                                        )
                                    )
                                } else item
                            } ?: item
                        }
                        is MessageContent.Image -> {
                            content.actions?.let {
                                if (it.isNotEmpty()) {
                                    item.copy(
                                        message = item.message.copy(
                                            content = content.copy(
                                                actions = applyPostbackStatusesToActions(
                                                    it,
                                                    postbackStatuses
                                                )
                                            )
                                        )
                                    )
                                } else item
                            } ?: item
                        }
                        else -> item
                    }
                }
                else -> item
            }
        }
    }

    // Every carousel item is copied, and each Postback action gets isLoading true only when the
    // map holds LOADING for its id. A missing id or any other status sets it false, clearing an
    // earlier loading flag.
    private fun copyCarouselItemsWithPostbackStatus(
        messageItems: List<MessageItem>,
        postbackStatuses: Map<String, PostbackStatus>
    ) = messageItems.map { carouselItem ->
        carouselItem.copy(
            actions = carouselItem
                .actions
                .map { action ->
                    when (action) {
                        is MessageAction.Postback -> action.copy(isLoading = postbackStatuses[action.id] == PostbackStatus.LOADING)
                        else -> action
                    }
                }
        )
    }

    // Same rule as for carousel items, applied to a flat action list: only Postback actions change
    // and other actions are kept as they are.
    private fun applyPostbackStatusesToActions(
        actions: List<MessageAction>,
        postbackStatuses: Map<String, PostbackStatus>
    ): List<MessageAction> {
        return actions.map { action ->
            when (action) {
                is MessageAction.Postback -> action.copy(isLoading = postbackStatuses[action.id] == PostbackStatus.LOADING)
                else -> action
            }
        }
    }

    // Per-side grouping facts built by previousNeighbour and nextNeighbour and read by
    // resolveGroupPosition and resolveShape.
    private data class MessageNeighbour(
        val sameAuthor: Boolean,
        val statusAllowGrouping: Boolean,
        val dateAllowsGrouping: Boolean,
        val allowsShapeGrouping: Boolean
    ) {
        /**
         * Needs same author, compatible status and a gap under 15 minutes together; shape grouping
         * is not part of it and only affects resolveShape.
         */
        val isGroupable: Boolean
            get() = sameAuthor && statusAllowGrouping && dateAllowsGrouping
    }
}
