/*
 * Shares through the system chooser: a bitmap becomes a PNG in cache/share, a File becomes a
 * content Uri under the packageName + ".FileProvider" authority, and the Uri goes out in an
 * ACTION_SEND intent.
 */
package emmo.golite.app.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

object ShareUtils {

    /**
     * Writes the bitmap to a PNG in the cache folder and offers it to the system share sheet.
     */
    fun shareBitmap(context: Context, bitmap: Bitmap) {
        val dir = File(context.cacheDir, "share").apply { mkdirs() }
        // The millisecond timestamp gives each share its own file name.
        val file = File(dir, "share_${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shareFile(context, file, "image/png")
    }

    fun shareFile(context: Context, file: File, mimeType: String) {
        // FileProvider throws IllegalArgumentException if the file lies outside the provider's
        // configured paths.
        shareFile(context, FileProvider.getUriForFile(context, context.packageName + ".FileProvider", file), mimeType)
    }

    fun shareFile(context: Context, uri: Uri, mimeType: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the receiving app read the content Uri.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // NEW_TASK lets a non-activity context start the chooser.
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
