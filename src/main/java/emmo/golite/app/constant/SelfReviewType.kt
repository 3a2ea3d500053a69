/*
 * Maps each self-review verdict to a sticker drawable, the placeholder with the same number, and a
 * title string that loadStringRes resolves a single time when the enum class initializes.
 */
package emmo.golite.app.constant

import androidx.annotation.DrawableRes
import emmo.golite.app.R
import emmo.golite.app.expand.loadStringRes

/**
 * Entries follow the 00 to 07 sticker numbering, so each ordinal equals its sticker index; valueOf
 * must be given names exactly as written here, for example "greate".
 */
enum class SelfReviewType(@DrawableRes val res: Int, @DrawableRes val placeRes: Int, val title: String) {
    slimmer(R.mipmap.ic_self_review_sticker_00,R.mipmap.ic_self_review_sticker_placeholder_00, loadStringRes(R.string.self_review_slimmer)),
    keptGoing(R.mipmap.ic_self_review_sticker_01,R.mipmap.ic_self_review_sticker_placeholder_01, loadStringRes(R.string.self_review_kept_going)),
    controlSuccess(R.mipmap.ic_self_review_sticker_02,R.mipmap.ic_self_review_sticker_placeholder_02, loadStringRes(R.string.self_review_control_success)),
    heavier(R.mipmap.ic_self_review_sticker_03,R.mipmap.ic_self_review_sticker_placeholder_03, loadStringRes(R.string.self_review_heavier)),
    cheatDay(R.mipmap.ic_self_review_sticker_04,R.mipmap.ic_self_review_sticker_placeholder_04, loadStringRes(R.string.self_review_cheat_day)),
    ateTooMuch(R.mipmap.ic_self_review_sticker_05,R.mipmap.ic_self_review_sticker_placeholder_05, loadStringRes(R.string.self_review_ate_too_much)),
    greate(R.mipmap.ic_self_review_sticker_06,R.mipmap.ic_self_review_sticker_placeholder_06, loadStringRes(R.string.self_review_great)),
    goalAchieved(R.mipmap.ic_self_review_sticker_07,R.mipmap.ic_self_review_sticker_placeholder_07, loadStringRes(R.string.self_review_goal_achieved))
}
