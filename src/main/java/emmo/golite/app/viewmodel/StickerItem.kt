/*
 * Plain data holder for a sticker: its title, dbName, and two Int values, res and placeRes.
 */
package emmo.golite.app.viewmodel

data class StickerItem(
    val title: String,
    val dbName: String,
    val res: Int,
    val placeRes: Int,
)
