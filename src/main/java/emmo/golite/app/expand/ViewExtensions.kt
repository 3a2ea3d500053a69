/*
 * A Compose modifier that paints an Android drawable, typically a nine-patch, under the content.
 * It sizes the drawable to the layout and mirrors it for right-to-left layouts. The drawable's
 * padding and minimum size are read once per drawable and converted from pixels to dp. They are
 * applied as content padding and a default minimum size after the draw step, so the painted area
 * includes the padding.
 */
package emmo.golite.app.expand

import android.content.Context
import android.graphics.Rect
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Draws the given (nine-patch) drawable behind the content, optionally applying the drawable's
 * padding to the content and using its minimum size as the default minimum size.
 */
fun Modifier.ninePatchBackground(context: Context, @DrawableRes resId: Int, applyContentPadding: Boolean = true): Modifier {
    // composed is needed so each use site can read CompositionLocals and keep its own remembered
    // drawable.
    return composed {
        val layoutDirection = LocalLayoutDirection.current
        val density = LocalDensity.current
        val theme = context.theme
        // The drawable is reloaded only when resId or the theme changes. mutate keeps bounds and
        // layout-direction changes from leaking into other users of the same cached drawable
        // state.
        val ninePatchDrawable = remember(resId, theme) {
            ContextCompat.getDrawable(context, resId)?.mutate()
        }
        val padding = remember(ninePatchDrawable) {
            // getPadding fills the Rect in pixels. For a null drawable it stays all zero, so no
            // padding is added.
            Rect().also { ninePatchDrawable?.getPadding(it) }
        }
        
        // Pixels become dp by dividing by density, e.g. 24px at density 2 gives 12.dp. Left maps
        // to start and right to end.
        val startPadding = with(density) { padding.left.toDp() }
        val topPadding = with(density) { padding.top.toDp() }
        val endPadding = with(density) { padding.right.toDp() }
        val bottomPadding = with(density) { padding.bottom.toDp() }
        val minWidth = with(density) {
            (ninePatchDrawable?.minimumWidth ?: 0).toDp()
        }
        val minHeight = with(density) {
            (ninePatchDrawable?.minimumHeight ?: 0).toDp()
        }
        
        Modifier
            .drawWithContent {
                if (ninePatchDrawable == null) return@drawWithContent

                // Compose and android.util use different direction types, so the current one is
                // translated for the drawable.
                DrawableCompat.setLayoutDirection(
                    ninePatchDrawable,
                    when (layoutDirection) {
                        LayoutDirection.Ltr -> { android.util.LayoutDirection.LTR }
                        LayoutDirection.Rtl -> { android.util.LayoutDirection.RTL }
                    }
                )
                // Bounds are reset on every draw so the drawable stretches to the current layout
                // size.
                ninePatchDrawable.bounds = Rect(0, 0, size.width.toInt(), size.height.toInt())
                // Drawable draws only on an android.graphics.Canvas, hence nativeCanvas.
                ninePatchDrawable.draw(drawContext.canvas.nativeCanvas)

                // Content is drawn after the drawable so it sits on top.
                drawContent()
            }
            .then(
                if (applyContentPadding) {
                    Modifier.padding(
                        start = startPadding,
                        top = topPadding,
                        end = endPadding,
                        bottom = bottomPadding
                    )
                } else {
                    Modifier
                }
            )
            .defaultMinSize(minWidth = minWidth, minHeight = minHeight)
    }
}
