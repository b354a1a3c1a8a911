/*
 * Either a data-less guest or a user carrying an avatar URL.
 */
package app.common

sealed class UserState {
    object Guest: UserState()
    data class User(val avatarUrl: String): UserState()
}
