package images

/**
 * The image a tapped image message shows: where it is read from and its media type.
 */
data class ImageInfo(val url: String, val mediaType: String?)
