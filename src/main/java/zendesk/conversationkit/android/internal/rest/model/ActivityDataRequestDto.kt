/*
 * Request body that sends one activity together with its author.
 */
package zendesk.conversationkit.android.internal.rest.model

data class ActivityDataRequestDto(val author: AuthorDto, val activityData: ActivityDataDto)
