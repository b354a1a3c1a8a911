package filestorage

/**
 * Reads a file from the backend through [FileStorageApi].
 */
class FileStorageDelegate(private val api: FileStorageApi) {

    /**
     * use closes the body after it is read. The whole file is held in memory.
     */
    suspend fun download(url: String): ByteArray = api.getFile(url).use { it.bytes() }
}
