/*
 * Maps each exercise state to a sticker drawable, the placeholder with the same number and a title
 * string. Each title is produced by loadStringRes a single time, while the enum class initializes,
 * and every later read returns that same stored string.
 */
package emmo.golite.app.constant

import androidx.annotation.DrawableRes
import emmo.golite.app.R
import emmo.golite.app.expand.loadStringRes

/**
 * Declaration order follows the sticker numbering 00 to 11, so ordinal equals the sticker index,
 * from completed at 0 to climbing at 11; adding an entry anywhere but the end shifts every later
 * ordinal.
 */
enum class SportType(@DrawableRes val res: Int, @DrawableRes val placeRes: Int, val title: String) {
    completed(R.mipmap.ic_sport_sticker_00,R.mipmap.ic_sport_sticker_placeholder_00, loadStringRes(R.string.exercise_achieved)),
    restDay(R.mipmap.ic_sport_sticker_01,R.mipmap.ic_sport_sticker_placeholder_01, loadStringRes(R.string.exercise_rest_day)),
    training(R.mipmap.ic_sport_sticker_02,R.mipmap.ic_sport_sticker_placeholder_02, loadStringRes(R.string.exercise_legs)),
    arm(R.mipmap.ic_sport_sticker_03,R.mipmap.ic_sport_sticker_placeholder_03, loadStringRes(R.string.exercise_arms)),
    abs(R.mipmap.ic_sport_sticker_04,R.mipmap.ic_sport_sticker_placeholder_04, loadStringRes(R.string.exercise_abs)),
    running(R.mipmap.ic_sport_sticker_05,R.mipmap.ic_sport_sticker_placeholder_05, loadStringRes(R.string.exercise_running)),
    musclePain(R.mipmap.ic_sport_sticker_06,R.mipmap.ic_sport_sticker_placeholder_06, loadStringRes(R.string.exercise_sore)),
    walk(R.mipmap.ic_sport_sticker_07,R.mipmap.ic_sport_sticker_placeholder_07, loadStringRes(R.string.exercise_brisk_walk)),
    yoga(R.mipmap.ic_sport_sticker_08,R.mipmap.ic_sport_sticker_placeholder_08, loadStringRes(R.string.exercise_yoga)),
    gym(R.mipmap.ic_sport_sticker_09,R.mipmap.ic_sport_sticker_placeholder_09, loadStringRes(R.string.exercise_gym)),
    swim(R.mipmap.ic_sport_sticker_10,R.mipmap.ic_sport_sticker_placeholder_10, loadStringRes(R.string.exercise_swimming)),
    climbing(R.mipmap.ic_sport_sticker_11,R.mipmap.ic_sport_sticker_placeholder_11, loadStringRes(R.string.mountain_climbing))
}
