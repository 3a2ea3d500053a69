/*
 * A key function that returns null for every item it is given.
 */
package emmo.golite.app.ui.screen.coach

private object AIChatDetailNullKey : (Any) -> Any? {
        override fun invoke(item: Any): Any? = null
    }
