package upload

/**
 * The file to upload: uri is where its content is read from (a content or file uri).
 */
internal data class UploadFileDto(
    val uri: String,
    val fileName: String,
    val contentType: String,
    val fileSize: Long
) {
    val path: String get() = uri
    val name: String get() = fileName
    val mimeType: String get() = contentType
}
