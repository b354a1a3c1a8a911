/*
 * Checks that FileStorageRepository fetches a URL through its FileStorageApi once and afterwards
 * hands back the stored copy. The fake API records every URL it is asked for and answers with text
 * that names that URL. The read list and each file's contents therefore show which calls reached
 * it.
 */
package filestorage

import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/**
 * The rule the image viewer rests on: a file is read from the backend once, then its local copy is given.
 */
class FileStorageRepositoryTest {

    private val reads = mutableListOf<String>()
    private val api = object : FileStorageApi {
        override suspend fun getFile(url: String): ResponseBody = "bytes of $url".also { reads += url }.toResponseBody()
    }
    private val repository = FileStorageRepository(LocalFileStorage(), FileStorageDelegate(api))
    private val directory = Files.createTempDirectory("files").toFile()

    @Test
    fun aFileIsReadOnceAndItsCopyKept() = runBlocking {
        val first = repository.getFile("http://backend/files/1/photo.png", directory)
        val again = repository.getFile("http://backend/files/1/photo.png", directory)
        // Both URLs end in photo.png yet give different files, so the local copy is not keyed by
        // the last path segment alone.
        val other = repository.getFile("http://backend/files/2/photo.png", directory)
        assertEquals(first, again)
        assertNotEquals(first, other)
        assertEquals("bytes of http://backend/files/1/photo.png", first.readText())
        // Three getFile calls lead to only two reads, because the repeated request for file 1 was
        // served from the directory.
        assertEquals(listOf("http://backend/files/1/photo.png", "http://backend/files/2/photo.png"), reads)
    }
}
