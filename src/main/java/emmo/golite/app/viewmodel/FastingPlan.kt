/*
 * Holds one fasting window's start and end times and its plan type.
 */
package emmo.golite.app.viewmodel

data class FastingPlan(
    var startTime:Long=0,
    var endTime:Long=0,
    var type:String="custom"
)
