package filestorage

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Files of the conversation (uploads, images) read from the backend. [url] is the one the message carries;
 * a relative one resolves against the REST client's base URL.
 */
interface FileStorageApi {
    @Streaming
    @GET
    suspend fun getFile(@Url url: String): ResponseBody
}
