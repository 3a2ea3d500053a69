/*
 * Holds replaceable date callbacks; by default, setting does nothing and getting returns the
 * current time.
 */
package emmo.golite.app.ui.screen.home

class CaffeineDialogController {
    var setDate: (Long) -> Unit = {}
    var getDate: () -> Long = { System.currentTimeMillis() }
}
