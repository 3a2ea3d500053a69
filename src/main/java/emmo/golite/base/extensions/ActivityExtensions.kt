/*
 * Extension helpers for activities: one builds a ViewModel from a type argument of the activity's
 * generic superclass, and the others set window flags for edge-to-edge layout, transparent system
 * bars, status bar icon colour and the soft keyboard. setStatusBar, barTextColorWhite and
 * barTextColorBlack each overwrite systemUiVisibility entirely, so whichever runs last decides the
 * flags.
 */
package emmo.golite.base.extensions

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import emmo.golite.base.utils.SoftKeyboardUtils
import java.lang.reflect.ParameterizedType

/**
 * create View Model
 */
@Suppress("UNCHECKED_CAST")
fun <VM : ViewModel> ComponentActivity.createViewModel(
    position: Int,
): VM = ViewModelProvider(this)[(this.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments.filterIsInstance<Class<*>>()[position] as Class<VM>]

/**
 * Set status bar
 */
fun Activity.setStatusBar() {
    // Assigning replaces every earlier visibility flag, so any light-status-bar flag is cleared
    // and content lays out behind both bars.
    window.decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    // The translucent flag would override statusBarColor, and the bar colour only applies while
    // the window draws system bar backgrounds.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = Color.TRANSPARENT
    // This property exists from API 29; setting it false stops the system adding a contrast scrim
    // behind the transparent navigation bar.
    if (Build.VERSION.SDK_INT >= 29) {
        window.isNavigationBarContrastEnforced = false
    }
    window.navigationBarColor = Color.TRANSPARENT
}

/**
 * 用于监听软键盘弹出隐藏
 */
fun Activity.listenKeyboardChanged(listener: SoftKeyboardUtils.OnSoftKeyBoardChangeListener): SoftKeyboardUtils {
    return SoftKeyboardUtils.setListener(this, listener)
}

fun Activity.hideKeyboard() {
    // The content root must exist, otherwise the !! throws.
    WindowCompat.getInsetsController(
        this.window,
        this.findViewById<View>(android.R.id.content)!!
    ).hide(WindowInsetsCompat.Type.ime())
}

/**
 * Uses the same flags as setStatusBar but leaves out LIGHT_STATUS_BAR, so status bar icons draw
 * light.
 */
fun Activity.barTextColorWhite() {
    val flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    window.decorView.systemUiVisibility = flag
}

/**
 * Adding LIGHT_STATUS_BAR makes the status bar icons draw dark.
 */
fun Activity.barTextColorBlack() {
    window.decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
}
