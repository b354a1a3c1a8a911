package filestorage

import java.io.File

/**
 * A file of the conversation as a local copy: the one kept in [localFileStorage], else read from the
 * backend through [delegate] and kept.
 */
class FileStorageRepository(
    private val localFileStorage: LocalFileStorage,
    private val delegate: FileStorageDelegate,
) {

    suspend fun getFile(url: String, directory: File): File {
        val file = localFileStorage.file(directory, url)
        // A file already on disk is returned as it is and never refreshed. If the download throws,
        // save is not called.
        if (!file.exists()) localFileStorage.save(file, delegate.download(url))
        return file
    }
}
