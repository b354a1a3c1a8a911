package upload

import zendesk.conversationkit.android.internal.rest.model.AuthorDto
import zendesk.conversationkit.android.internal.rest.model.MetadataDto

/**
 * A file to upload into a conversation, with the author and the metadata of its message.
 */
internal class FileUpload(data: AuthorDto, val metadata: MetadataDto, fileUpload: UploadFileDto) {

    /**
     * author and file only rename the constructor arguments data and fileUpload.
     */
    val author: AuthorDto = data

    val file: UploadFileDto = fileUpload
}
