package emmo.golite.app.utils

/**
 * description: 压缩上传结果
 */
class CompressUploadResult(
    var isSuccess: Boolean,
    var url: String,
    var error: String,
)
