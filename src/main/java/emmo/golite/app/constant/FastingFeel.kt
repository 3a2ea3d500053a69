/*
 * Rates how hard a fast felt on three levels, each with an integer type code, a label string, and
 * a sticker image for the selected and unselected states.
 */
package emmo.golite.app.constant

import emmo.golite.app.R

/**
 * 断食感受（easy/moderate/hard）
 */
enum class FastingFeel(
    val type: Int,
    val desRes: Int,
    val chooseImgRes: Int,
    val unChooseImgRes: Int
) {
    easy(
        type = 0,
        desRes = R.string.difficulty_easy,
        chooseImgRes = R.mipmap.ic_mood_sticker_01,
        unChooseImgRes = R.mipmap.ic_mood_sticker_placeholder_01
    ),
    /**
     * Easy, moderate and hard use stickers 01, 04 and 09, each with a matching placeholder image.
     */
    moderate(
        type = 1,
        desRes = R.string.difficulty_moderate,
        chooseImgRes = R.mipmap.ic_mood_sticker_04,
        unChooseImgRes = R.mipmap.ic_mood_sticker_placeholder_04
    ),
    hard(
        type = 2,
        desRes = R.string.difficulty_hard,
        chooseImgRes = R.mipmap.ic_mood_sticker_09,
        unChooseImgRes = R.mipmap.ic_mood_sticker_placeholder_09
    )
}
