package emmo.golite.base.utils.compressor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

internal fun copyToCache(context: Context, imageFile: File): File =
    imageFile.copyTo(File(context.cacheDir, "compressor" + File.separator + imageFile.name), true)

/** The format named by the file extension; anything but png or webp counts as JPEG. */
fun File.compressFormat(): Bitmap.CompressFormat = when (extension.lowercase()) {
    "png" -> Bitmap.CompressFormat.PNG
    "webp" -> Bitmap.CompressFormat.WEBP
    else -> Bitmap.CompressFormat.JPEG
}

fun Bitmap.CompressFormat.extension(): String = when (this) {
    Bitmap.CompressFormat.PNG -> "png"
    Bitmap.CompressFormat.JPEG -> "jpg"
    else -> "webp"
}

/** Decodes the whole image, upright as its EXIF orientation says. */
fun File.loadBitmap(): Bitmap = determineImageRotation(this, BitmapFactory.decodeFile(absolutePath))

/** Decodes the image subsampled by a power of two so that it stays at least reqWidth x reqHeight. */
fun decodeSampledBitmapFromFile(imageFile: File, reqWidth: Int, reqHeight: Int): Bitmap {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(imageFile.absolutePath, options)
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
    options.inJustDecodeBounds = false
    return BitmapFactory.decodeFile(imageFile.absolutePath, options)
}

fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
    val height = options.outHeight
    val width = options.outWidth
    var inSampleSize = 1
    if (height > reqHeight || width > reqWidth) {
        val halfHeight = height / 2
        val halfWidth = width / 2
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2
        }
    }
    return inSampleSize
}

/** Rotates the bitmap by the EXIF orientation of imageFile. */
fun determineImageRotation(imageFile: File, bitmap: Bitmap): Bitmap {
    val orientation = ExifInterface(imageFile.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
    val matrix = Matrix()
    when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
        ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
        ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
        else -> return bitmap
    }
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/**
 * Writes the bitmap over this file; a different format gets a file with that format's extension
 * and this file is deleted.
 */
fun File.overWrite(bitmap: Bitmap, format: Bitmap.CompressFormat = compressFormat(), quality: Int = 100): File {
    val result = if (format == compressFormat()) this else File("${absolutePath.substringBeforeLast(".")}.${format.extension()}")
    delete()
    result.parentFile?.mkdirs()
    FileOutputStream(result).use { bitmap.compress(format, quality, it) }
    return result
}
