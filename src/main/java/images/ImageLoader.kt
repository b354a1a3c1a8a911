package images

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Reads an image from its URL and decodes it off the main thread, then shows it in an ImageView
 * unless that view has been given another URL meanwhile. The view keeps what it shows (its
 * placeholder) when the read fails.
 */
object ImageLoader {

    private const val TAG = "ImageLoader"
    private val client = OkHttpClient()
    /**
     * SupervisorJob keeps one failed load from cancelling the other loads in the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun load(url: String, into: ImageView) {
        // The tag holds the latest URL given to this view. A view given another URL meanwhile
        // drops this result.
        into.tag = url
        scope.launch {
            val bitmap = withContext(Dispatchers.IO) { read(url) }
            // This runs on the main thread. A null bitmap leaves the view as it is; it is null
            // after a failed call, a non-2xx reply or bytes that do not decode.
            if (bitmap != null && into.tag == url) into.setImageBitmap(bitmap)
        }
    }

    private fun read(url: String): Bitmap? = try {
        // use closes the response, even when reading or decoding throws.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            response.body?.bytes()?.takeIf { response.isSuccessful }?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        }
    } catch (e: Exception) {
        Logger.warn(TAG, "Image not read from $url", e)
        null
    }
}
