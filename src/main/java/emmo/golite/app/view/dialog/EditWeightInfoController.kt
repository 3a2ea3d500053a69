/*
 * Holds swappable callbacks for reading and writing a weight note and date.
 */
package emmo.golite.app.view.dialog

class EditWeightInfoController {
    var setNote: (String) -> Unit = {}
    var getNote: () -> String = { "" }
    var setDate: (Long) -> Unit = {}
    var getDate: () -> Long = { System.currentTimeMillis() }
}
