package lorlavex.rest

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Keeps the local copies of files being uploaded, in one directory of the app's cache.
 */
internal class RestClientFiles(private val context: Context) {

    private val directory: File
        get() = File(context.cacheDir, "lorlavex_uploads")

    /**
     * Copies the content at [path] (a content or file uri) into the upload directory under [name].
     */
    fun createFile(path: String, name: String): File {
        // The directory may have been removed by clear(); mkdirs creates it again and does nothing
        // when it exists.
        directory.mkdirs()
        val file = File(directory, name)
        val input = context.contentResolver.openInputStream(Uri.parse(path))
            ?: throw java.io.FileNotFoundException(path)
        // Both streams are closed even if the copy throws, and a file already under this name is
        // overwritten.
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }

    fun delete(name: String) {
        File(directory, name).delete()
    }

    fun clear() {
        directory.deleteRecursively()
    }
}
