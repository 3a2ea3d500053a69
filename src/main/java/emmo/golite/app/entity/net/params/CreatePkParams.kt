/*
 * Carries a pk's name, start time as a Long, length in days and penalty text; being a plain class,
 * two instances are equal only if they are the same object.
 */
package emmo.golite.app.entity.net.params

class CreatePkParams(
    val pkName:String,
    val startDate:Long,
    val durationDays: Int,
    val penalties:String,
) : BaseParams()
