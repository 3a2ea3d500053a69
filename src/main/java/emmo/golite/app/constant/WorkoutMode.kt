/*
 * A two-way choice of workout mode with no attached values.
 */
package emmo.golite.app.constant

enum class WorkoutMode { Preset, Custom }
