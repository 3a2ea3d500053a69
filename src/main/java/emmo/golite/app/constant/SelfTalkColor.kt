/*
 * Lists self-talk colours as a hex string plus a label string id, and maps a stored hex back to an
 * entry.
 */
package emmo.golite.app.constant

import emmo.golite.app.R

enum class SelfTalkColor(val hex: String, val titleRes: Int) {
    MistBlue("#BEC1D3", R.string.selftalk_color_mist_blue),
    RoseDust("#DCC4C8", R.string.selftalk_color_rose_dust),
    SoftPink("#F1D4D4", R.string.selftalk_color_soft_pink),
    Lavender("#E9DDF5", R.string.selftalk_color_lavender),
    SkyMist("#DCE7F7", R.string.selftalk_color_sky_mist),
    MintCalm("#DFF3E3", R.string.selftalk_color_mint_calm),
    PeachWarm("#FAD9C1", R.string.selftalk_color_peach_warm),
    ButterLight("#FFEBC1", R.string.selftalk_color_butter_light);

    companion object {
        /**
         * Matches by exact, case-sensitive string equality: "#DCE7F7" gives SkyMist, while
         * "#dce7f7", null or any unlisted value falls back to MistBlue.
         */
        fun fromHex(hex: String?): SelfTalkColor {
            return entries.firstOrNull { it.hex == hex } ?: MistBlue
        }
    }
}
