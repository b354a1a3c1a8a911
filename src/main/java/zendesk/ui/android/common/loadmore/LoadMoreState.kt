package zendesk.ui.android.common.loadmore

/**
 * What a load-more cell shows: a progress bar while loading, the retry text once failed, nothing
 * otherwise. A null colour keeps the view's own.
 */
data class LoadMoreState(
    val failedRetryText: String = "",
    val progressBarColor: Int? = null,
    val textColor: Int? = null,
    val status: LoadMoreStatus = LoadMoreStatus.NONE,
) {
    /**
     * The order differs from ConversationEntry.LoadMoreStatus; map by name, not ordinal.
     */
    enum class LoadMoreStatus {
        LOADING,
        FAILED,
        NONE,
    }
}
