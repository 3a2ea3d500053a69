/*
 * Holds replaceable start-time and end-time setter callbacks, both no-ops until assigned.
 */
package emmo.golite.app.view.dialog

class SaveFastingController {
    var setStartTime: (Long) -> Unit = {}
    var setEndTime: (Long) -> Unit = {}
}
