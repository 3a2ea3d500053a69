package emmo.golite.app.utils

import java.util.Calendar

object CalendarUtils {

    /**
     * Whole years from the birthday (milliseconds) to today, counting a year only once its
     * birthday has passed.
     */
    fun getAge(birthday: Long): Int {
        val birth = Calendar.getInstance().apply { timeInMillis = birthday }
        val now = Calendar.getInstance()
        var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) age--
        return age.coerceAtLeast(0)
    }
}
