/*
 * Maps each period state to a sticker drawable, its matching placeholder and a title read once
 * through loadStringRes when the enum initializes.
 */
package emmo.golite.app.constant

import androidx.annotation.DrawableRes
import emmo.golite.app.R
import emmo.golite.app.expand.loadStringRes

enum class PeriodType(@DrawableRes val res: Int, @DrawableRes val placeRes: Int, val title: String) {
    /**
     * ordinary is declared first, so it has ordinal 0 and heads entries even though it uses the 05
     * sticker pair; the others run 00 to 04.
     */
    ordinary(R.mipmap.ic_period_sticker_05,R.mipmap.ic_period_sticker_placeholder_05, loadStringRes(R.string.period_normal_day)),
    bleeding(R.mipmap.ic_period_sticker_00,R.mipmap.ic_period_sticker_placeholder_00, loadStringRes(R.string.period_started)),
    heavyBleeding(R.mipmap.ic_period_sticker_01,R.mipmap.ic_period_sticker_placeholder_01, loadStringRes(R.string.period_heavy)),
    pain(R.mipmap.ic_period_sticker_02,R.mipmap.ic_period_sticker_placeholder_02, loadStringRes(R.string.period_cramps)),
    littleBleeding(R.mipmap.ic_period_sticker_03,R.mipmap.ic_period_sticker_placeholder_03, loadStringRes(R.string.period_light)),
    end(R.mipmap.ic_period_sticker_04,R.mipmap.ic_period_sticker_placeholder_04, loadStringRes(R.string.period_ended))
}
