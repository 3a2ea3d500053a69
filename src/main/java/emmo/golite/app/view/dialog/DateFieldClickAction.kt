/*
 * Function object that only forwards each invocation to onShowDate.
 */
package emmo.golite.app.view.dialog

internal class DateFieldClickAction(private val onShowDate: () -> Unit) : () -> Unit {

    override fun invoke() {
        return onShowDate()
    }

}
