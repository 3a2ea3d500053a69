/*
 * Keeps one current fasting plan in a StateFlow, saves it as JSON in MMKV under one key, and
 * schedules up to five reminder alarms for it. setCurrentFastingPlan replaces the state, cancels
 * the five alarm IDs, schedules new alarms and then saves. deleteCurrentFastingPlan clears all
 * three. restartCycle and startFastingNow derive new times from the current plan. Preview mode
 * builds a sample plan in memory without reading storage.
 */
package emmo.golite.app.viewmodel

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.FastingType
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.utils.alarm.GLAlarmHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 断食
 */
class FastingViewModel(isPreView: Boolean = false) : ViewModel(){

    /**
     * deleteNotification cancels exactly these five IDs, so only one plan's reminders are kept at
     * a time.
     */
    private val ALARM_ID_5MIN = 33010 // 提前5分钟提醒
    private val ALARM_ID_START = 33011 // 开始时间提醒
    private val ALARM_ID_MID = 33012 // 中间时间提醒
    private val ALARM_ID_END_30MIN = 33013 // 提前30分钟提醒
    private val ALARM_ID_END = 33014 // 结束时间提醒

    private val _currentFastingPlan = MutableStateFlow<FastingPlan?>(null)
    val currentFastingPlan  = _currentFastingPlan.asStateFlow()

    init {
        if(isPreView){
            val now = System.currentTimeMillis()
            val plan = FastingPlan(
                startTime = now + 60 * 60 * 1000, // 1h 后开始
                endTime = now + 2 * 60 * 60 * 1000 // 2h 后结束
            )
            _currentFastingPlan.value = plan
        }else{
            // With the empty default, a missing key leaves the plan null.
            val currentFastingPlan = MMKV.defaultMMKV().decodeString("current_fasting_plan","")
            if(!currentFastingPlan.isNullOrEmpty()){
                _currentFastingPlan.value = JSON.parseObject(currentFastingPlan, FastingPlan::class.java)
            }
        }
    }

    fun setCurrentFastingPlan(startTime:Long,endTime:Long,type:String) {
        _currentFastingPlan.value = FastingPlan(startTime=startTime, endTime=endTime, type=type)
        deleteNotification()
        addNotification(startTime,endTime)
        MMKV.defaultMMKV().encode("current_fasting_plan", JSON.toJSONString(currentFastingPlan.value))
    }

    fun restartCycle(startTime:Long=System.currentTimeMillis()){
        val plan = currentFastingPlan.value ?:return
        val fastingType = FastingType.fromValue(plan.type)
        // Custom plans are not repeated, and the call does nothing for them.
        if(fastingType.isCustom) return
        // The next window opens one eating period after startTime and lasts one fasting period.
        // For example, eatingHours 8, fastingHours 16 and start T give T+8h to T+24h.
        val nextStartTime = startTime + fastingType.eatingHours * 60 * 60 * 1000L
        val nextEndTime = nextStartTime + fastingType.fastingHours * 60 * 60 * 1000L
        setCurrentFastingPlan(nextStartTime, nextEndTime, plan.type)
    }

    fun startFastingNow(){
        val plan = currentFastingPlan.value ?:return
        val now = System.currentTimeMillis()
        // Moves the whole window earlier by the remaining wait and keeps its length. A plan
        // starting in 2h and ending in 18h becomes now to now+16h. A plan that has already started
        // (period <= 0) is left alone.
        val period = plan.startTime - now
        if(period<=0) return
        val nextStartTime = now
        val nextEndTime = plan.endTime - period
        setCurrentFastingPlan(nextStartTime, nextEndTime, plan.type)
    }

    fun deleteCurrentFastingPlan() {
        _currentFastingPlan.value = null
        deleteNotification()
        MMKV.defaultMMKV().removeValueForKey("current_fasting_plan")
    }

    private fun addNotification(startTime: Long,endTime: Long){
        addFastingNotification(ALARM_ID_5MIN,
            R.string.fasting_about_to_start, R.string.fasting_starts_in_5_minutes,
            startTime - 5 * 60 * 1000)
        addFastingNotification(ALARM_ID_START,
            R.string.fasting_started, R.string.fasting_now_started,
            startTime)

        // This is the midpoint of the window; for example, 20:00 to 12:00 the next day gives
        // 04:00.
        val midTime = (startTime + endTime) / 2
        addFastingNotification(ALARM_ID_MID,
            R.string.fasting_halfway_done, R.string.keep_going,
            midTime)
        addFastingNotification(ALARM_ID_END_30MIN,
            R.string.fasting_about_to_end, R.string.fasting_ends_in_30_minutes,
            endTime - 30 * 60 * 1000)
        addFastingNotification(ALARM_ID_END,
            R.string.fasting_ended, R.string.fasting_plan_completed_1,
            endTime)
    }

    private fun addFastingNotification(alarmId:Int,@StringRes title:Int,@StringRes content:Int,timestamp: Long){
        // Times that are not in the future are skipped, so after startFastingNow the 5-minute and
        // start reminders are never set.
        if(timestamp>System.currentTimeMillis()){
            GLAlarmHelper.setAlarm(F.app, alarmId, loadStringRes(title),loadStringRes(content), timestamp)
        }
    }

    private fun deleteNotification() {
        GLAlarmHelper.cancelAlarm(F.app,ALARM_ID_5MIN)
        GLAlarmHelper.cancelAlarm(F.app,ALARM_ID_START)
        GLAlarmHelper.cancelAlarm(F.app,ALARM_ID_MID)
        GLAlarmHelper.cancelAlarm(F.app,ALARM_ID_END_30MIN)
        GLAlarmHelper.cancelAlarm(F.app,ALARM_ID_END)
    }
}
