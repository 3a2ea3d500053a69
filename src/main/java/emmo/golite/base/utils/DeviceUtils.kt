package emmo.golite.base.utils

import android.app.Activity
import android.os.Build

object DeviceUtils {

    /** The full height of the activity's window in pixels, system bars included. */
    fun getScreenHeight(activity: Activity): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.windowManager.currentWindowMetrics.bounds.height()
        } else {
            @Suppress("DEPRECATION")
            android.util.DisplayMetrics().also { activity.windowManager.defaultDisplay.getRealMetrics(it) }.heightPixels
        }
}
