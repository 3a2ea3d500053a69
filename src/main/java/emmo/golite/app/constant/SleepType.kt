/*
 * Maps each sleep state to a sticker drawable, its same-numbered placeholder and a title, which
 * loadStringRes resolves once when the enum class is first initialized and which then stays fixed.
 */
package emmo.golite.app.constant

import androidx.annotation.DrawableRes
import emmo.golite.app.R
import emmo.golite.app.expand.loadStringRes

/**
 * Ordinal does not track the sticker number: early (08) and lackSleep (09) sit at ordinals 0 and
 * 2, goodSleep (00) is 1, and the remaining entries use 01 to 07 from ordinal 3 onward.
 */
enum class SleepType(@DrawableRes val res: Int, @DrawableRes val placeRes: Int, val title: String) {
    early(R.mipmap.ic_sleep_sticker_08,R.mipmap.ic_sleep_sticker_placeholder_08, loadStringRes(R.string.sleep_early_to_bed)),
    goodSleep(R.mipmap.ic_sleep_sticker_00,R.mipmap.ic_sleep_sticker_placeholder_00, loadStringRes(R.string.sleep_good)),
    lackSleep(R.mipmap.ic_sleep_sticker_09,R.mipmap.ic_sleep_sticker_placeholder_09, loadStringRes(R.string.insufficient_sleep)),
    manyDreams(R.mipmap.ic_sleep_sticker_01,R.mipmap.ic_sleep_sticker_placeholder_01, loadStringRes(R.string.sleep_many_dreams)),
    overslept(R.mipmap.ic_sleep_sticker_02,R.mipmap.ic_sleep_sticker_placeholder_02, loadStringRes(R.string.sleep_overslept)),
    nightmare(R.mipmap.ic_sleep_sticker_03,R.mipmap.ic_sleep_sticker_placeholder_03, loadStringRes(R.string.sleep_nightmare)),
    normal(R.mipmap.ic_sleep_sticker_04,R.mipmap.ic_sleep_sticker_placeholder_04, loadStringRes(R.string.sleep_all_night)),
    greatSleep(R.mipmap.ic_sleep_sticker_05,R.mipmap.ic_sleep_sticker_placeholder_05, loadStringRes(R.string.sleep_very_good)),
    badSleep(R.mipmap.ic_sleep_sticker_06,R.mipmap.ic_sleep_sticker_placeholder_06, loadStringRes(R.string.sleep_poor)),
    nightOwl(R.mipmap.ic_sleep_sticker_07,R.mipmap.ic_sleep_sticker_placeholder_07, loadStringRes(R.string.sleep_stayed_up_late))
}
