/*
 * Converts between dp or sp and pixels using the system display metrics, not an activity's
 * resources. Each Int, Double and Long overload converts to Float and delegates.
 */
package emmo.golite.base.extensions

import android.content.res.Resources
import android.util.TypedValue

val Float.viewDp get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)

val Float.viewSp get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().displayMetrics)

val Int.viewDp get() = this.toFloat().viewDp

val Double.viewDp get() = this.toFloat().viewDp

val Long.viewDp get() = this.toFloat().viewDp

val Int.viewSp get() = this.toFloat().viewSp

val Double.viewSp get() = this.toFloat().viewSp

val Long.viewSp get() = this.toFloat().viewSp

/**
 * Adding 0.5 before truncating rounds non-negative values to the nearest integer: 301px at density
 * 2.0 gives 150.5 + 0.5 = 151.
 */
fun Float.pxToDp(): Int = (this / Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun Int.pxToDp(): Int = this.toFloat().pxToDp()

fun Double.pxToDp(): Int = this.toFloat().pxToDp()

fun Long.pxToDp(): Int = this.toFloat().pxToDp()

/**
 * scaledDensity includes the user's font scale, so the result differs from pxToDp whenever that
 * scale is not 1.
 */
fun Float.pxToSp(): Int = (this / Resources.getSystem().displayMetrics.scaledDensity + 0.5f).toInt()

fun Int.pxToSp(): Int = this.toFloat().pxToSp()

fun Double.pxToSp(): Int = this.toFloat().pxToSp()

fun Long.pxToSp(): Int = this.toFloat().pxToSp()
