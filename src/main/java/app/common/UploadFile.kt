/*
 * Immutable value for a file to upload: uri, name, size and MIME type.
 */
package app.common

data class UploadFile(val uri: String, val name: String, val size: Long, val mimeType: String)
