/*
 * Defines three fixed phone login modes (LOGIN, BIND, REBIND) with no extra data or behaviour.
 */
package emmo.golite.app.view.dialog

enum class PhoneLoginMode {
    LOGIN,
    BIND,
    REBIND
}
