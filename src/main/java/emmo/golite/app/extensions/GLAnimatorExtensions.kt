/*
 * View extension helpers that start ObjectAnimator property animations on alpha, translationY,
 * scale and background color, plus a circular reveal. Each call builds a new animator and starts
 * it at once. Property names are strings that the animator resolves to the View's setters. Most
 * use 200 ms, either from BEAUTY_DIALOG_ANIM_DURATION or a default parameter.
 */
package emmo.golite.app.extensions

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewAnimationUtils

val BEAUTY_DIALOG_ANIM_DURATION = 200L

/**
 * Starts from alpha 0 whatever the current alpha is.
 */
inline fun View.dimShow() {
    val dimAnim = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)
    dimAnim.duration = BEAUTY_DIALOG_ANIM_DURATION
    dimAnim.start()
}

/**
 * The listener lets the caller act when the fade ends, for example by removing the view.
 */
inline fun View.dimHide(listener: Animator.AnimatorListener) {
    val dimAnim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
    dimAnim.duration = BEAUTY_DIALOG_ANIM_DURATION
    dimAnim.addListener(listener)
    dimAnim.start()
}

inline fun View.colorBgFade(fromColor: Int, toColor: Int) {
    // ArgbEvaluator interpolates each color channel. Plain int interpolation would pass through
    // unrelated colors. No duration is set, so the animator default applies.
    val animator = ObjectAnimator.ofInt(this, "backgroundColor", fromColor, toColor)
    animator.setEvaluator(ArgbEvaluator())
    animator.start()
}

inline fun View.fadeOutReset() {
    val bgfade = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
    bgfade.duration = BEAUTY_DIALOG_ANIM_DURATION
    bgfade.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            // Alpha is put back to 1 on end or cancel, so the view is opaque again for its next
            // showing.
            this@fadeOutReset.alpha = 1f
        }

        override fun onAnimationCancel(animation: Animator) {
            this@fadeOutReset.alpha = 1f
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    })
    bgfade.start()
}

inline fun View.fadeOut(duration: Long = 200L) {
    val bgfade = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
    bgfade.duration = duration
    bgfade.start()
}

inline fun View.fadeCustom(firstValue: Float, secondValue: Float, duration: Long = 200L) {
    val bgfade = ObjectAnimator.ofFloat(this, "alpha", firstValue, secondValue)
    bgfade.duration = duration
    bgfade.start()
}

inline fun View.fadeIn(duration: Long = 200L) {
    val bgfade = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)
    bgfade.duration = duration
    bgfade.start()
}

inline fun View.topIn(duration: Long = 200L) {
    // post defers the work until after layout so height is measured. A height of 300 slides from
    // -300 to 0.
    post {
        val anim = ObjectAnimator.ofFloat(this, "translationY", -height.toFloat(), 0f)
        anim.duration = duration
        anim.start()
    }
}


inline fun View.scaleIn() {
    post {
        // Shrinks from 110% to normal size on both axes together.
        val scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1.1f, 1f)
        scaleX.duration = BEAUTY_DIALOG_ANIM_DURATION
        scaleX.start()

        val scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1.1f, 1f)
        scaleY.duration = 200L
        scaleY.start()
    }
}

/**
 * Runs immediately with no post, on both axes for 200 ms.
 */
inline fun View.scaleAnim(startScale: Float, endScale: Float) {
    val scaleX = ObjectAnimator.ofFloat(this, "scaleX", startScale, endScale)
    scaleX.duration = 200L
    scaleX.start()

    val scaleY = ObjectAnimator.ofFloat(this, "scaleY", startScale, endScale)
    scaleY.duration = 200L
    scaleY.start()
}

inline fun View.topOut(duration: Long = 200L) {
    post {
        // Slides up by the full measured height, e.g. from 0 to -300.
        val anim = ObjectAnimator.ofFloat(this, "translationY", 0f, -height.toFloat())
        anim.duration = duration
        anim.start()
    }
}

// Circular reveal from the view's center out to its corners.
inline fun View.circleAnim() {
    // Without post, this relies on width and height already being measured. At 200x100 the center
    // is 100,50 and the radius to a corner is about 111.8.
    val cx = width / 2
    val cy = height / 2
    val animator = ViewAnimationUtils.createCircularReveal(this, cx, cy, 0f, Math.hypot(cx.toDouble(), cy.toDouble()).toFloat())
    animator.duration = 600
    animator.start()
}
