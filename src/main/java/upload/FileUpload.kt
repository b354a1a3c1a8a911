package upload

import zendesk.conversationkit.android.internal.rest.model.AuthorDto
import zendesk.conversationkit.android.internal.rest.model.MetadataDto

/**
 * What a file upload sends: the author part, the message part and the file itself.
 */
internal class FileUpload(data: AuthorDto, val metadata: MetadataDto, fileUpload: UploadFileDto) {
    val author = data
    val file = fileUpload
}
