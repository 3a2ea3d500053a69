/*
 * A key function that returns null for any item it receives.
 */
package emmo.golite.app.ui.screen.home

object SelfTalkItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
