/*
 * Describes an uploaded backup file by URL and MD5, with userId given explicitly rather than
 * inherited.
 */
package emmo.golite.app.entity.net.params

class BackupUploadParams(
    val userId: String,
    val fileUrl: String,
    val fileMd5: String
)
