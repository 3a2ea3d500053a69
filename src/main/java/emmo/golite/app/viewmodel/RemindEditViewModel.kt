/*
 * Holds one reminder being edited as a StateFlow, starting from an enabled default with an empty
 * title, time 0 and all seven weekdays, or replaced by a stored record loaded by id. Each setter
 * swaps in a copy with one field changed, so collectors get a new value per edit. save writes the
 * current value to storage and then schedules its alarm, while deleteReminderRecord removes a
 * stored record and cancels its alarm.
 */
package emmo.golite.app.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import emmo.golite.app.F
import emmo.golite.app.entity.db.ReminderRecord
import emmo.golite.app.utils.alarm.GLReminderManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class RemindEditViewModel : ViewModel() {

    private val _reminderRecord = MutableStateFlow(
        ReminderRecord(
            emoji = "⏰",
            isEnable = true,
            time = 0,
            title = "",
            weekdays = "Mon,Tue,Wed,Thu,Fri,Sat,Sun"
        )
    )

    val reminderRecord: StateFlow<ReminderRecord> = _reminderRecord.asStateFlow()

    fun loadReminderRecord(id: Long) {
        // An id that is not in the box returns early and keeps the current draft, so the screen
        // keeps showing the defaults or earlier edits.
        val record = ReminderRecord.box.get(id) ?: return
        _reminderRecord.value = record
    }

    fun setTitle(title: String) {
        _reminderRecord.value = _reminderRecord.value.copy(title = title)
    }

    fun setEmoji(emoji: String) {
        _reminderRecord.value = _reminderRecord.value.copy(emoji = emoji)
    }

    fun setTime(time: Long) {
        _reminderRecord.value = _reminderRecord.value.copy(time = time)
    }

    fun setWeekdays(weekdays: String) {
        _reminderRecord.value = _reminderRecord.value.copy(weekdays = weekdays)
    }

    fun save() {
        // Storage is written before the alarm is set. The alarm is scheduled from the value held
        // in this ViewModel, not from a record read back from the box.
        ReminderRecord.addOrUpdate(_reminderRecord.value)
        GLReminderManager.setSingleReminder(
            F.app as Context,
            _reminderRecord.value
        )
    }

    /**
     * Removes the stored reminder with this id and cancels its alarm; an unknown id does nothing.
     */
    fun deleteReminderRecord(id: Long) {
        val record = ReminderRecord.box.get(id) ?: return
        ReminderRecord.delete(record)
        GLReminderManager.cancelReminder(F.app as Context, record)
    }
}
