/*
 * Lists the three choices for a back icon: back, close, or none.
 */
package emmo.golite.app.view

enum class BackIconStyle {
    Back,
    Close,
    None,
}
