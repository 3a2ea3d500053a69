/*
 * Function object whose every invocation simply calls the stored onClose callback.
 */
package emmo.golite.app.view.dialog

internal class OnCloseAction(private val onClose: () -> Unit) : () -> Unit {

    override fun invoke() {
        return onClose()
    }

}
