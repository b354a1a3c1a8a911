/*
 * Three states of a postback request: succeeded, in progress or failed.
 */
package app.conversation

enum class PostbackStatus {
    SUCCESS, LOADING, FAILED
}
