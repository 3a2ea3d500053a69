/*
 * Shows an in-layout dialog: a full-size dim backdrop with a content view on top, inflated through
 * reflection from the subclass's ViewBinding type argument. The constructor registers a disabled
 * back-press callback, adds the dim view before the content so the content draws above it, starts
 * hidden and listens for the soft keyboard so the content can slide up. show() turns on back
 * handling and runs the entry animations, while dismiss() notifies the listener, turns back
 * handling off and hides the view once the dim fade ends. All default colours come from bgColor
 * through the two lighten variants.
 */
package emmo.golite.app.view.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.viewbinding.ViewBinding
import emmo.golite.app.extensions.dimHide
import emmo.golite.app.extensions.dimShow
import emmo.golite.app.extensions.fadeIn
import emmo.golite.app.extensions.fadeOutReset
import emmo.golite.app.extensions.scaleIn
import emmo.golite.base.extensions.hideKeyboard
import emmo.golite.base.extensions.listenKeyboardChanged
import emmo.golite.base.utils.DeviceUtils
import emmo.golite.base.utils.SoftKeyboardUtils
import java.lang.reflect.ParameterizedType

abstract class BeautyDialogView<VB : ViewBinding>(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {
    var showDefaultAnim = true
    var canBack = true
    var dimDismiss = true
    var fitKeyBoard = true
    /**
     * The cast fails with ClassCastException unless the view is inflated with a ComponentActivity
     * context.
     */
    private val activity: ComponentActivity = context as ComponentActivity
    private var dimView: View
    private var contentView: View
    var gradientDrawable: GradientDrawable
    private var onDismissListener: OnDismissListener? = null
    private var customDimColor: Int? = null
    private var customContentColor: Int? = null
    /**
     * Milliseconds, passed to the content fade-in.
     */
    val BEAUTY_DIALOG_ANIM_DURATION = 200L
    var bgColor = Color.parseColor("#EFEFE8")
    val binding: VB

    /**
     * It starts disabled so back presses pass through until show() enables it.
     */
    val callback: OnBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (canBack) {
                dismiss()
            }
        }
    }

    init {
        activity.onBackPressedDispatcher.addCallback(callback)
        dimView = View(context).apply {
            setBackgroundColor(lighten(0f, 0.7))
            setOnClickListener {
                if (dimDismiss) {
                    dismiss()
                }
            }
        }
        addView(dimView)
        binding = initBinding()
        contentView = binding.root
        gradientDrawable = GradientDrawable().apply {
            setColor(lighten())
            shape = GradientDrawable.RECTANGLE
        }
        contentView.background = gradientDrawable
        // A clickable content view consumes its own taps, so they never reach dimView and dismiss
        // the dialog.
        contentView.isClickable = true
        addView(contentView)
        visibility = View.GONE

        // 监听键盘显示
        activity.listenKeyboardChanged(object : SoftKeyboardUtils.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                if (!fitKeyBoard) {
                    return
                }
                // The shift is computed from the content's bottom edge at the moment the keyboard
                // opens.
                val screenHeight = DeviceUtils.getScreenHeight(context as Activity)
                // For example, screen 2000, keyboard 800, content bottom 1300 and a margin of
                // 80 px give 2000-800-1300-80 = -180, so the content shifts up by 180. The margin
                // is 80 dp converted to pixels.
                val animTranslation =
                    screenHeight - height - contentView.bottom - 80 * resources.displayMetrics.density
                // 将内容视图上移，应该为负数
                if (animTranslation < 0) {
                    ObjectAnimator.ofFloat(
                        contentView,
                        "translationY",
                        0f,
                        animTranslation
                    )
                        .start()
                }
            }

            // It animates from whatever offset keyBoardShow left, or 0 if none, back to 0.
            override fun keyBoardHide(height: Int) {
                if (!fitKeyBoard) {
                    return
                }
                // 将内容视图下移，应该为正数
                ObjectAnimator.ofFloat(
                    contentView,
                    "translationY",
                    contentView.translationY,
                    0f
                ).start()
            }
        })
        // Runs after the binding and listeners exist, but before any property initializers of the
        // subclass, because superclass init finishes first.
        initView()
    }

    fun setDimColor(color: Int) {
        customDimColor = color
        dimView.setBackgroundColor(color)
    }

    protected fun getContentView(): View {
        return contentView
    }

    fun setContentViewColor(color: Int) {
        customContentColor = color
        gradientDrawable.setColor(color)
        contentView.background = gradientDrawable
    }

    fun setContentViewCornerRadius(cornerRadius: Float) {
        gradientDrawable.cornerRadius = cornerRadius
        contentView.background = gradientDrawable
    }

    /**
     * 根据背景色构建变体
     * 0表示自身，1表示最亮，-1表示最暗
     */
    fun lighten(lighten: Float, alpha: Double): Int {
        // The colour channels are unpacked by hand, and the alpha of bgColor is ignored here.
        val hsv = floatArrayOf(0f, 0f, 0f)
        Color.RGBToHSV(bgColor shr 16 and 0xFF, bgColor shr 8 and 0xFF, bgColor and 0xFF, hsv)
        hsv[1] *= (1f - lighten)
        hsv[2] *= (1f + lighten)
        // Example: lighten 0 with alpha 0.7 keeps the hue, saturation and value, with alpha
        // (0.7*255).toInt() = 178.
        return Color.HSVToColor((alpha * 255).toInt(), hsv)
    }

    /**
     * The fixed variant lowers saturation by 20% and raises value by 20%, keeping bgColor's alpha,
     * which is 0xFF for the default "#EFEFE8".
     */
    fun lighten(): Int {
        val hsv = floatArrayOf(0f, 0f, 0f)
        Color.RGBToHSV(bgColor shr 16 and 0xFF, bgColor shr 8 and 0xFF, bgColor and 0xFF, hsv)
        hsv[1] *= .8f
        hsv[2] *= 1.2f
        return Color.HSVToColor(bgColor shr 24 and 0xFF, hsv)
    }

    abstract fun initView()

    private fun initBinding(): VB {
        // This needs the runtime class to extend BeautyDialogView<SomeBinding> directly with a
        // concrete type argument; otherwise the cast to ParameterizedType or Class fails.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        val clazz = type as Class<VB>
        val inflateMethod = clazz.getMethod(
            "inflate",
            LayoutInflater::class.java,
            ViewGroup::class.java,
            Boolean::class.java
        )
        // The static generated inflate is called with this as parent but attachToParent false, so
        // the root gets layout params here while the constructor adds it explicitly.
        return inflateMethod.invoke(null, LayoutInflater.from(context), this, false) as VB
    }

    fun getOnDismissListener(): OnDismissListener? {
        return onDismissListener
    }

    fun setOnDismissListener(onDismissListener: OnDismissListener?) {
        this.onDismissListener = onDismissListener
    }

    open fun show() {
        // The dim colour is recomputed on every show, so a later bgColor change reaches the
        // backdrop. The content fill changes only in the constructor or through
        // setContentViewColor.
        dimView.setBackgroundColor(customDimColor ?: lighten(0f, 0.7))
        callback.isEnabled = true
        if (showDefaultAnim) {
            contentView.scaleIn()
            contentView.fadeIn(BEAUTY_DIALOG_ANIM_DURATION)
        }
        visibility = View.VISIBLE
        dimView.dimShow()
    }

    open fun dismiss() {
        // The listener fires before any hiding starts, while the dialog is still visible.
        onDismissListener?.onDismiss()
        callback.isEnabled = false
        if (showDefaultAnim) {
            contentView.fadeOutReset()
        }
        // True unless a custom dim colour equal to Color.TRANSPARENT was set. In that case there
        // is no fade to wait for, so the view hides at once.
        if (customDimColor == null || customDimColor != Color.TRANSPARENT) {
            dimView.dimHide(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) = Unit
                override fun onAnimationEnd(animation: Animator) {
                    visibility = View.GONE
                }

                // A cancelled fade must still hide the view, or the dialog would remain in the
                // layout.
                override fun onAnimationCancel(animation: Animator) {
                    visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animator) = Unit
            })
        } else {
            visibility = View.GONE
        }
        activity.hideKeyboard()
    }

    interface OnDismissListener {
        fun onDismiss()
    }
}
