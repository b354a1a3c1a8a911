package app.common

/** Where a message stands in a group of messages from one author. */
enum class MessageGroupPosition { STANDALONE, GROUP_TOP, GROUP_MIDDLE, GROUP_BOTTOM }

/** The bubble's outline, which follows the group unless the content cannot share a shape. */
enum class BubbleShape { STANDALONE, GROUP_TOP, GROUP_MIDDLE, GROUP_BOTTOM }

/**
 * MessageItem uses NORMAL unless a style is given.
 */
enum class BubbleStyle { NORMAL, FULL_WIDTH }

enum class MessageDirection { INBOUND, OUTBOUND }

enum class TailType { TAIL_SENDING, TAIL_SENT, FAILED }

/** The label under a bubble and its tail. */
data class BubbleState(val timestampLabel: String, val tailType: TailType, val showTail: Boolean)

/**
 * NONE adds no load-more row to the log.
 */
enum class LoadMoreStatus { NONE, LOADING, FAILED }

/**
 * NewMessagesDivider marks where new messages start. TimeStampDivider marks a past day or a gap of
 * 15 minutes or more.
 */
enum class LogEntryType { NewMessagesDivider, TimeStampDivider }
