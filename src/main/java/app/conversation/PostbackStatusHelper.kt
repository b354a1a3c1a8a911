package app.conversation

/**
 * The postback states on display after a postback changes state, and whether its error shows.
 */
internal object PostbackStatusHelper {

    /**
     * LOADING adds the postback; SUCCESS drops it; FAILED drops it and shows the error. A failure
     * carries no id, so a null postbackId drops every postback still loading.
     */
    fun update(
        postbackMapToMutate: Map<String, PostbackStatus>,
        postbackId: String?,
        status: PostbackStatus,
    ): Pair<Map<String, PostbackStatus>, Boolean> {
        // Works on a copy, so the caller's map is never changed despite the parameter's name.
        val postbacks = postbackMapToMutate.toMutableMap()
        return when (status) {
            PostbackStatus.LOADING -> {
                // A LOADING with a null id leaves the map as it was.
                if (postbackId != null) postbacks[postbackId] = PostbackStatus.LOADING
                postbacks to false
            }
            PostbackStatus.SUCCESS -> {
                // Keys are non-null, so a null id removes nothing.
                postbacks.remove(postbackId)
                postbacks to false
            }
            PostbackStatus.FAILED -> {
                if (postbackId != null) {
                    postbacks.remove(postbackId)
                } else {
                    // Entries in any state other than LOADING stay on display.
                    postbacks.values.removeAll { it == PostbackStatus.LOADING }
                }
                postbacks to true
            }
        }
    }
}
