package credentials

/**
 * What the messaging screens are opened for: the channel key the SDK was started with.
 */
internal data class Credentials(val channelKey: String) {

    /**
     * The encoded form is the channel key itself, unchanged.
     */
    companion object {
        /** The form an intent carries. */
        fun encode(credentials: Credentials): String = credentials.channelKey
    }
}
