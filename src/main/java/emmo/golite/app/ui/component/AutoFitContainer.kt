package emmo.golite.app.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.unit.Density
import kotlin.math.max
import kotlin.math.min

/**
 * Icerigi tasarim genisligine gore olcekler:
 * - fontScale: maxFontScale verilirse sistem fontScale'i onunla sinirlanir
 * - density: sw > 600 dp ya da aspect <= 1.5 ise sistemin kendi density'si,
 *   aksi halde widthPixels / designWidth
 */
@Composable
fun AutoFitContainer(
    maxFontScale: Float? = null,
    designWidth: Float = 393f,
    content: @Composable () -> Unit,
) {
    // The display metrics are read here, not the ambient density, because the ambient density may
    // already have been replaced by an enclosing container.
    val dm = LocalResources.current.displayMetrics
    val sysDensity = LocalDensity.current

    val swDp = min(
        dm.widthPixels / dm.density,
        dm.heightPixels / dm.density,
    )
    val aspect = max(
        dm.widthPixels / dm.density,
        dm.heightPixels / dm.density,
    ) / swDp

    // Screens whose short side exceeds 600 dp, or whose long/short ratio is at most 1.5, keep the
    // system density. Others scale so that designWidth dp fills the width, e.g. 1080 px / 393 ≈
    // 2.75.
    val density = when {
        swDp > 600f -> dm.density
        aspect <= 1.5f -> dm.density
        else -> dm.widthPixels.toFloat() / designWidth
    }

    // The cap only ever lowers the system scale: with a 1.3 cap, 1.5 becomes 1.3 and 1.0 stays
    // 1.0.
    val fontScale = maxFontScale?.let { min(sysDensity.fontScale, it) }
        ?: sysDensity.fontScale

    CompositionLocalProvider(
        LocalDensity provides Density(density = density, fontScale = fontScale),
        content = content,
    )
}
