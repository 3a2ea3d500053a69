/*
 * Maps each stool state to a sticker drawable, its placeholder and a title; titles come from
 * loadStringRes once, when the enum is first initialized, and are not read again later.
 */
package emmo.golite.app.constant

import androidx.annotation.DrawableRes
import emmo.golite.app.R
import emmo.golite.app.expand.loadStringRes

/**
 * Declaration order matches the resource numbers here, so ordinal equals the sticker index, from 0
 * for normal through 7 for secret.
 */
enum class PoopType(@DrawableRes val res: Int, @DrawableRes val placeRes: Int, val title: String) {
    normal(R.mipmap.ic_poop_sticker_00,R.mipmap.ic_poop_sticker_placeholder_00, loadStringRes(R.string.poop_smooth)),
    blood(R.mipmap.ic_poop_sticker_01,R.mipmap.ic_poop_sticker_placeholder_01, loadStringRes(R.string.poop_bloody)),
    sticky(R.mipmap.ic_poop_sticker_02,R.mipmap.ic_poop_sticker_placeholder_02, loadStringRes(R.string.poop_sticky)),
    yellow(R.mipmap.ic_poop_sticker_03,R.mipmap.ic_poop_sticker_placeholder_03, loadStringRes(R.string.poop_golden)),
    hard(R.mipmap.ic_poop_sticker_04,R.mipmap.ic_poop_sticker_placeholder_04, loadStringRes(R.string.poop_hard)),
    accident(R.mipmap.ic_poop_sticker_05,R.mipmap.ic_poop_sticker_placeholder_05, loadStringRes(R.string.poop_escape)),
    green(R.mipmap.ic_poop_sticker_06,R.mipmap.ic_poop_sticker_placeholder_06, loadStringRes(R.string.poop_gurgle)),
    secret(R.mipmap.ic_poop_sticker_07,R.mipmap.ic_poop_sticker_placeholder_07, loadStringRes(R.string.poop_constipated))
}
