package emmo.golite.base.view.wheelpicker.model

import java.util.Calendar

/**
 * A point in time split into calendar fields; month is zero-based (0 = January).
 */
data class Date(val date: Long) {
    private val calendar: Calendar get() = Calendar.getInstance().apply { timeInMillis = date }
    val day: Int get() = calendar.get(Calendar.DAY_OF_MONTH)
    val month: Int get() = calendar.get(Calendar.MONTH)
    val year: Int get() = calendar.get(Calendar.YEAR)
}
