/*
 * Selects which card edge, if any, gets the covering strip.
 */
package emmo.golite.app.ui.screen.pk

enum class OverlayPosition{
    Top,
    Bottom,
    None
}
