/*
 * Publishes every stored reminder as a StateFlow and keeps it current through an ObjectBox
 * subscription on ReminderRecord, which re-reads the whole box on each change. In preview mode the
 * list stays empty and no subscription is opened. The subscription lives until onCleared cancels
 * it. setEnable stores the toggled record and then schedules or cancels its alarm.
 */
package emmo.golite.app.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import emmo.golite.app.F
import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.db.ReminderRecord
import emmo.golite.app.utils.alarm.GLReminderManager
import io.objectbox.reactive.DataSubscription
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class RemindViewModel(val isPreview: Boolean = false) : ViewModel() {

    private val _reminderRecordList = MutableStateFlow<List<ReminderRecord>>(emptyList())
    val reminderRecordList: StateFlow<List<ReminderRecord>> = _reminderRecordList.asStateFlow()

    private var subscription: DataSubscription? = null

    init {
        if (isPreview) {
            _reminderRecordList.value = emptyList()
        } else {
            _reminderRecordList.value = ReminderRecord.box.all
        }
        if (!isPreview) {
            // The observer ignores the records it is handed and reloads box.all in full.
            subscription = ObjectBox.store.subscribe(ReminderRecord::class.java)
                .observer { records ->
                    _reminderRecordList.value = ReminderRecord.box.all
                }
        }
    }

    override fun onCleared() {
        // Cancelling stops box changes from reaching a cleared ViewModel, and nulling the field
        // means a second clear does nothing.
        subscription?.cancel()
        subscription = null
        super.onCleared()
    }

    fun setEnable(record: ReminderRecord, enable: Boolean) {
        // This put triggers the subscription above, so the list refreshes without an explicit
        // reload.
        ReminderRecord.box.put(record.copy(isEnable = enable))
        if (enable) {
            GLReminderManager.setSingleReminder(F.app as Context, record)
        } else {
            GLReminderManager.cancelReminder(F.app as Context, record)
        }
    }
}
