/*
 * States of a conversation refresh: idle, succeeded, loading or failed.
 */
package app.conversation

enum class RefreshStatus { IDLE, SUCCESS, LOADING, FAILED }
