/*
 * Holds the integration id, region and URL suffix for one kit. The constructor is private, so
 * instances come only from the Builder that createBuilder returns.
 */
package lorlavex.api

class LorlaVexConfig private constructor(
    val integrationId: String,
    private val region: Region,
    private val urlSuffix: String,
) {

    class Builder(private val integrationId: String) {

        private var region: Region = Region.US
        private var urlSuffix: String? = null

        /**
         * build turns a suffix that was never set into an empty string.
         */
        fun build(): LorlaVexConfig = LorlaVexConfig(
            integrationId,
            region,
            urlSuffix.orEmpty()
        )
    }

    companion object {
        fun createBuilder(integrationId: String): Builder = Builder(integrationId)
    }

    enum class Region(internal val domainSuffix: String) {
        US(""),
        EU(".eu-1"),
    }

}
