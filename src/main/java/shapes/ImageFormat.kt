/*
 * Lists image formats with MIME strings and checks a string against them.
 */
package shapes

enum class ImageFormat(private val mimeType: String) {
    JPEG("image/jpeg"),
    JPG("image/jpg"),
    PNG("image/png"),
    GIF("image/gif"),
    WEBP("image/webp"),
    SVG("image/svg+xml");

    fun getMimeType(): String {
        return mimeType
    }

    companion object {
        /**
         * Matches exactly and case-sensitively, so null or unlisted strings return false.
         */
        fun isSupportedMimeType(mimeType: String?): Boolean {
            return values().any { it.getMimeType() == mimeType }
        }
    }
}
