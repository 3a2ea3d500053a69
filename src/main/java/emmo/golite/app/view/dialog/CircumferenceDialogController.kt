/*
 * Until these lambdas are reassigned, the setters do nothing and the getters return the current
 * time and CHEST.
 */
package emmo.golite.app.view.dialog

import emmo.golite.app.constant.CircumferencePart

/**
 * 用于读写体测[选择部位]弹窗当前选中的部位及日期
 */
class CircumferenceDialogController {
    var setDate : ((Long) -> Unit) = {}
    var getDate : (() -> Long) = { System.currentTimeMillis() }

    var setPart : ((CircumferencePart) -> Unit) = {}
    var getPart : (() -> CircumferencePart) = { CircumferencePart.CHEST }
}
