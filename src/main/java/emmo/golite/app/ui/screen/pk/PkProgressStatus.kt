/*
 * Names the three progress states of a PK: before start, running and finished.
 */
package emmo.golite.app.ui.screen.pk

enum class PkProgressStatus {
    NOT_STARTED, IN_PROGRESS, ENDED
}
