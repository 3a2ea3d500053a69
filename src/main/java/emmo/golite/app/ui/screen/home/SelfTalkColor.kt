/*
 * Holds a fixed palette of eight self-talk colors. Each one stores a hex string, turns it into a
 * Compose Color when asked, and pairs it with a localized display name.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import emmo.golite.app.R
import android.graphics.Color as AndroidColor

enum class SelfTalkColor(val hex: String) {
    MistBlue("#BEC1D3"),
    RoseDust("#DCC4C8"),
    SoftPink("#F1D4D4"),
    Lavender("#E9DDF5"),
    SkyMist("#DCE7F7"),
    MintCalm("#DFF3E3"),
    PeachWarm("#FAD9C1"),
    ButterLight("#FFEBC1");

    /**
     * The hex is parsed again on every access and not cached. The six-digit "#RRGGBB" form gives a
     * fully opaque color.
     */
    val color: Color
        get() = Color(AndroidColor.parseColor(hex))

    /**
     * Must be called from composable code because stringResource reads the current resources. The
     * when is exhaustive, so a new constant needs its own branch here.
     */
    @Composable
    fun title(): String =
        when (this) {
            MistBlue -> stringResource(R.string.selftalk_color_mist_blue)
            RoseDust -> stringResource(R.string.selftalk_color_rose_dust)
            SoftPink -> stringResource(R.string.selftalk_color_soft_pink)
            Lavender -> stringResource(R.string.selftalk_color_lavender)
            SkyMist -> stringResource(R.string.selftalk_color_sky_mist)
            MintCalm -> stringResource(R.string.selftalk_color_mint_calm)
            PeachWarm -> stringResource(R.string.selftalk_color_peach_warm)
            ButterLight -> stringResource(R.string.selftalk_color_butter_light)
        }
}
