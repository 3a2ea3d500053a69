/*
 * Prepares a local image and uploads it, returning a CompressUploadResult with the resulting URL
 * or an error message. The path is resolved to a Uri and copied into an app temp file. The copy's
 * bounds are decoded only to read its MIME type, and the copy is then compressed to the given
 * resolution and quality. The temp copy is deleted before the compressed file is uploaded under a
 * random UUID name.
 */
package emmo.golite.app.utils

import android.graphics.BitmapFactory
import android.text.TextUtils

import emmo.golite.app.F
import emmo.golite.base.utils.compressor.Compressor
import emmo.golite.base.utils.compressor.constraint.quality
import emmo.golite.base.utils.compressor.constraint.resolution

import java.util.UUID

import kotlinx.coroutines.Dispatchers

object GLUploadHelper {
  suspend fun compressUploadImage(
    photoPath: String,
    limitWidth: Int = 600,
    limitHeight: Int = 600,
    quality: Int = 80,
  ): CompressUploadResult {
    // A single result object starts as a failure and is filled in at each exit point, so every
    // early return carries its own error text.
    val result = CompressUploadResult(
      isSuccess = false,
      url = "",
      error = ""
    )
    var uri = UriUtils.getUriFromPath(F.app,photoPath)
    if(uri == null){
      result.isSuccess = false
      result.error = "get uri fail"
      return result
    }
    val needCompressImageFile = UriUtils.copyUriToAppTempFile(F.app,uri)
    if(needCompressImageFile == null){
      result.isSuccess = false
      result.error = "copy image fail"
      return result
    }
    val option = BitmapFactory.Options()
    // With inJustDecodeBounds set, decodeFile fills only the size and MIME fields and does not
    // build a bitmap, so the header can be read without loading the pixels.
    option.inJustDecodeBounds = true
    BitmapFactory.decodeFile(needCompressImageFile.absolutePath,option)
    //图片的mimeTYpe 如果是"image/jpeg" 则是jpg格式的图，如果是“image/png” 则是png格式图片
    val mimeType = option.outMimeType
    // Only "image/png" is treated as PNG; JPEG, any other type, or a null MIME type from an
    // unreadable header all get a ".jpg" name.
    val isPng = mimeType == "image/png"

    val compressedImage = Compressor.compress(F.app, needCompressImageFile) {
      resolution(limitWidth, limitHeight)
      quality(quality)
    }
    val newPath = compressedImage.path

    with(Dispatchers.IO){
      needCompressImageFile.delete()
    }

    // If the compressed path is empty, the original photo path is uploaded instead of the deleted
    // temp copy.
    val upLoadPath = if (!TextUtils.isEmpty(newPath)) newPath else photoPath
    // The extension comes from the MIME type of the file before compression, so the uploaded name
    // reflects the source format.
    val re = CloudStore.uploadSuspend(upLoadPath, UUID.randomUUID().toString() + if (isPng) ".png" else ".jpg")
    return if(re.isSuccess){
      result.isSuccess = true
      result.url = re.url
      result
    }else{
      result.isSuccess = false
      result.error = re.msg
      result
    }
  }

}
