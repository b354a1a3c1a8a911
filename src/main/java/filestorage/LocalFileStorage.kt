package filestorage

import java.io.File

/**
 * The local copies of the conversation's files: one file per URL in the directory the caller gives.
 */
class LocalFileStorage {

    /** Named after the URL's last segment, behind the URL's hash so that two URLs never share a copy. */
    fun file(directory: File, url: String): File =
        File(directory, "${url.hashCode().toUInt()}-${url.substringAfterLast('/').substringBefore('?')}")

    /**
     * Creates the directory first, so a copy can be written into a directory that does not exist
     * yet.
     */
    fun save(file: File, bytes: ByteArray) {
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
    }
}
