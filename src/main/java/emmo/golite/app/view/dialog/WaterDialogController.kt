/*
 * Swappable date callbacks; by default setDate does nothing and getDate returns current epoch
 * milliseconds.
 */
package emmo.golite.app.view.dialog

class WaterDialogController {
    var setDate: (Long) -> Unit = {}
    var getDate: () -> Long = { System.currentTimeMillis() }
}
