/*
 * Holds the sheet's text, colors and show flag, plus the auto-hide delay in milliseconds; null
 * colors make the view use theme colors.
 */
package ui.bottomsheet

data class BottomSheetState(
    val messageText: String = "",
    val actionText: String = "",
    val duration: Long = 5_000L,
    val showBottomSheet: Boolean = false,
    val backgroundColor: Int? = null,
    val messageTextColor: Int? = null,
    val actionTextColor: Int? = null
)
