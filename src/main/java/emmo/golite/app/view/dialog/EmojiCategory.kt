/*
 * Groups emoji strings under one string-resource title for a picker.
 */
package emmo.golite.app.view.dialog

data class EmojiCategory(val titleRes: Int, val emojis: List<String>)
