package ai.belmetor.library.networkv2.request

/**
 * A file sent as one part of a multipart request.
 */
data class FileToUpload(
    val filePartName: String,
    val fileName: String,
    val filePath: String,
    val fileType: String,
)
