/*
 * Holds one review as a username and its content, both non-null strings.
 */
package emmo.golite.app.ui.screen.more

data class ReviewData(
    val username: String, val content: String
)
