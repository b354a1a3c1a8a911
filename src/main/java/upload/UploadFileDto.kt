package upload

/**
 * The local file of an upload: where it is read from, its name, type and size.
 */
internal data class UploadFileDto(
    val uri: String,
    val fileName: String,
    val contentType: String,
    val fileSize: Long
) {
    /**
     * path, name and mimeType are aliases of uri, fileName and contentType.
     */
    val path: String get() = uri

    val name: String get() = fileName

    val mimeType: String get() = contentType
}
