/*
 * Thin wrappers that read strings, string arrays, colors and dimensions from Android resources,
 * using F.app unless a Context is passed.
 */
package emmo.golite.app.expand

import android.content.Context
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import emmo.golite.app.F

internal fun loadStringRes(@StringRes id: Int): String = F.app.getString(id)

internal fun loadStringRes(@StringRes id: Int, context: Context): String = context.getString(id)

/**
 * A call with only an id picks the non-vararg overload, and a call passing a Context picks the
 * Context overload rather than formatting.
 */
internal fun loadStringRes(@StringRes id: Int, vararg formatArgs: Any): String = F.app.getString(id, *formatArgs)

internal fun loadArrayRes(@ArrayRes id: Int): Array<String> = F.app.resources.getStringArray(id)

internal fun loadColorRes(@ColorRes id: Int) = ContextCompat.getColor(F.app, id)

/**
 * getDimension returns pixels as a Float, already scaled by the display metrics.
 */
internal fun loadDimenRes(@DimenRes id: Int) = F.app.resources.getDimension(id)
