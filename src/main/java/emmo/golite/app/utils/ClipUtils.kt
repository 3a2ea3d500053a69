/*
 * Copies text to the system clipboard as a plain-text clip with no label, using whatever Context
 * the caller passes.
 */
package emmo.golite.app.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipUtils {

    /** Puts plain text on the system clipboard. */
    fun putClip(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }
}
