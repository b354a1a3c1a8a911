package filestorage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lorlavex.api.LorlaVex
import messaging.events.MessagingEvent
import java.io.File

/**
 * Gives the screens a local copy of a conversation's file (the image viewer's image), off the main thread.
 * The graph also hands it the kit and the SDK's event listener; reading a file needs neither.
 */
@Suppress("UNUSED_PARAMETER")
class FileStorageUseCase(
    private val repository: FileStorageRepository,
    lorlaVex: LorlaVex,
    onMessagingEvent: suspend (MessagingEvent) -> Unit,
) {

    /** The copy of the file at [url] in [directory]; the exception of a failed read is thrown. */
    suspend operator fun invoke(url: String, directory: File): File =
        withContext(Dispatchers.IO) { repository.getFile(url, directory) }
}
