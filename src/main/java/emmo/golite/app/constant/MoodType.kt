/*
 * Maps each mood to a sticker drawable, the placeholder drawable with the same number, and a
 * display title. The title is fetched through loadStringRes once, when the enum class is first
 * initialized, and is then kept for as long as the class stays loaded.
 */
package emmo.golite.app.constant

import androidx.annotation.DrawableRes
import emmo.golite.app.R
import emmo.golite.app.expand.loadStringRes

/**
 * Declaration order, which drives ordinal and entries, does not follow the sticker numbers: golden
 * comes first with sticker 12 and proud ends the list with 13, so moving an entry changes its
 * ordinal.
 */
enum class MoodType(@DrawableRes val res: Int, @DrawableRes val placeRes: Int, val title: String) {
    golden(R.mipmap.ic_mood_sticker_12, R.mipmap.ic_mood_sticker_placeholder_12, loadStringRes(R.string.mood_golden_day)),
    happy(R.mipmap.ic_mood_sticker_00, R.mipmap.ic_mood_sticker_placeholder_00, loadStringRes(R.string.mood_happy)),
    superHappy(R.mipmap.ic_mood_sticker_01, R.mipmap.ic_mood_sticker_placeholder_01, loadStringRes(R.string.mood_super_happy)),
    blessed(R.mipmap.ic_mood_sticker_02, R.mipmap.ic_mood_sticker_placeholder_02, loadStringRes(R.string.mood_happy_bliss)),
    sad(R.mipmap.ic_mood_sticker_03, R.mipmap.ic_mood_sticker_placeholder_03, loadStringRes(R.string.mood_sad)),
    calm(R.mipmap.ic_mood_sticker_04, R.mipmap.ic_mood_sticker_placeholder_04, loadStringRes(R.string.mood_calm)),
    angry(R.mipmap.ic_mood_sticker_05, R.mipmap.ic_mood_sticker_placeholder_05, loadStringRes(R.string.mood_angry)),
    neutral(R.mipmap.ic_mood_sticker_06, R.mipmap.ic_mood_sticker_placeholder_06, loadStringRes(R.string.mood_whatever)),
    depressed(R.mipmap.ic_mood_sticker_07, R.mipmap.ic_mood_sticker_placeholder_07, loadStringRes(R.string.mood_melancholy)),
    worried(R.mipmap.ic_mood_sticker_08, R.mipmap.ic_mood_sticker_placeholder_08, loadStringRes(R.string.mood_worried)),
    worst(R.mipmap.ic_mood_sticker_09, R.mipmap.ic_mood_sticker_placeholder_09, loadStringRes(R.string.mood_worst)),
    tired(R.mipmap.ic_mood_sticker_10, R.mipmap.ic_mood_sticker_placeholder_10, loadStringRes(R.string.mood_tired)),
    shocked(R.mipmap.ic_mood_sticker_11, R.mipmap.ic_mood_sticker_placeholder_11, loadStringRes(R.string.mood_shocked)),
    proud(R.mipmap.ic_mood_sticker_13, R.mipmap.ic_mood_sticker_placeholder_13, loadStringRes(R.string.mood_smug))
}
