/*
 * Keeps the home screen widgets in step with the database by subscribing to changes of the
 * WeightRecord and DailyRecord entity classes. Each change refreshes the widgets that depend on
 * that class. init starts both subscriptions. Each change notification launches a coroutine on the
 * main dispatcher that calls the matching update methods. The two subscription fields are the
 * shared state that the cancel methods release. The public update methods can also be called
 * directly, and each catches its own failure.
 */
package emmo.golite.app.utils

import android.content.Context

import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.view.widget.TodayMoodWidget
import emmo.golite.app.view.widget.TodayWeightWidget
import emmo.golite.app.view.widget.WeightCalendarWidget
import emmo.golite.app.view.widget.WeightMoodCalendarWidget
import emmo.golite.app.view.widget.WeightStatusSummaryWidget

import io.objectbox.reactive.DataSubscription

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Widget 管理器
 * 负责监听数据变化并自动更新相关的小部件
 */

object WidgetManager {
    /**
     * With SupervisorJob, one failed coroutine does not cancel the scope, so later change
     * notifications can still launch updates. Dispatchers.Main runs every widget update on the
     * main thread.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Held so the subscription can be cancelled. It is null before init and after cancelling.
     */
    private var weightRecordSubscription: DataSubscription? = null
    private var dailyRecordSubscription: DataSubscription? = null


    /**
     * Each call stores fresh subscriptions in the two fields. After repeated calls, the cancel
     * methods reach only the most recent pair.
     */
    fun init() {
        observeWeightRecordChanges()
        observeDailyRecordChanges()
    }

    /**
     * 更新今日体重 Widget
     */
    fun updateTodayWeightWidget(context: Context) {
        // Failures are caught here, so one broken widget does not stop updateAllWidgets from
        // refreshing the others.
        try {
            TodayWeightWidget.updateAllWidgets(context)
            emmo.golite.app.utils.L.d("updateTodayWeightWidget success")
        } catch (e: Exception) {
            emmo.golite.app.utils.L.e("updateTodayWeightWidget error: ${e.message}")
        }
    }

    /**
     * 更新今日心情 Widget
     */
    fun updateTodayMoodWidget(context: Context) {
        try {
            TodayMoodWidget.updateAllWidgets(context)
            emmo.golite.app.utils.L.d("updateTodayMoodWidget success")
        } catch (e: Exception) {
            emmo.golite.app.utils.L.e("updateTodayMoodWidget error: ${e.message}")
        }
    }

    /**
     * 更新体重日历 Widget
     */
    fun updateWeightCalendarWidget(context: Context) {
        try {
            WeightCalendarWidget.updateAllWidgets(context)
            emmo.golite.app.utils.L.d("updateWeightCalendarWidget success")
        } catch (e: Exception) {
            emmo.golite.app.utils.L.e("updateWeightCalendarWidget error: ${e.message}")
        }
    }

    /**
     * 更新体重心情日历 Widget
     */
    fun updateWeightMoodCalendarWidget(context: Context) {
        try {
            WeightMoodCalendarWidget.updateAllWidgets(context)
            emmo.golite.app.utils.L.d("updateWeightMoodCalendarWidget success")
        } catch (e: Exception) {
            emmo.golite.app.utils.L.e("updateWeightMoodCalendarWidget error: ${e.message}")
        }
    }

    /**
     * 更新体重状态总结 Widget
     */
    fun updateWeightStatusSummaryWidget(context: Context) {
        try {
            WeightStatusSummaryWidget.updateAllWidgets(context)
            emmo.golite.app.utils.L.d("updateWeightStatusSummaryWidget success")
        } catch (e: Exception) {
            emmo.golite.app.utils.L.e("updateWeightStatusSummaryWidget error: ${e.message}")
        }
    }

    /**
     * 更新所有 Widget
     */
    fun updateAllWidgets(context: Context) {
        // Each update method catches its own exceptions, so this outer catch only sees failures
        // outside those calls. The five widgets are refreshed in the order listed.
        try {
            updateTodayWeightWidget(context)
            updateTodayMoodWidget(context)
            updateWeightCalendarWidget(context)
            updateWeightMoodCalendarWidget(context)
            updateWeightStatusSummaryWidget(context)
            emmo.golite.app.utils.L.d("updateAllWidgets success")
        } catch (e: Exception) {
            emmo.golite.app.utils.L.e("updateAllWidgets error: ${e.message}")
        }
    }

    /**
     * 监听体重记录表的数据变化
     */
    private fun observeWeightRecordChanges() {
        try {
            // ObjectBox delivers notifications on its own thread, and launching into
            // applicationScope moves the widget work onto Dispatchers.Main. A WeightRecord change
            // refreshes every widget except today's mood widget.
            weightRecordSubscription = ObjectBox.store.subscribe(WeightRecord::class.java)
                .observer {
                    emmo.golite.app.utils.L.d("WeightRecord changed, updating widget...")
                    applicationScope.launch {
                        try {
                            val context = emmo.golite.app.F.app
                            updateTodayWeightWidget(context)  // 今日体重 widget
                            updateWeightCalendarWidget(context)  // 体重日历 widget
                            updateWeightMoodCalendarWidget(context)  // 体重心情日历 widget
                            updateWeightStatusSummaryWidget(context)  // 体重状态总结 widget
                        } catch (e: Exception) {
                            emmo.golite.app.utils.L.e("Failed to get context for widget update: ${e.message}")
                        }
                    }
                }
            emmo.golite.app.utils.L.d("WeightRecord observer started")
        } catch (e: Exception) {
            emmo.golite.app.utils.L.e("observeWeightRecordChanges error: ${e.message}")
        }
    }

    /**
     * 监听每日记录表的数据变化
     */
    private fun observeDailyRecordChanges() {
        try {
            // A DailyRecord change refreshes the mood, weight-mood calendar and status summary
            // widgets. The last two of these are refreshed by both observers.
            dailyRecordSubscription = ObjectBox.store.subscribe(DailyRecord::class.java)
                .observer {
                    emmo.golite.app.utils.L.d("DailyRecord changed, updating widget...")
                    applicationScope.launch {
                        try {
                            val context = emmo.golite.app.F.app
                            updateTodayMoodWidget(context)  // 今日心情 widget
                            updateWeightMoodCalendarWidget(context)  // 体重心情日历 widget
                            updateWeightStatusSummaryWidget(context)  // 体重状态总结 widget
                        } catch (e: Exception) {
                            emmo.golite.app.utils.L.e("Failed to get context for widget update: ${e.message}")
                        }
                    }
                }
            emmo.golite.app.utils.L.d("DailyRecord observer started")
        } catch (e: Exception) {
            emmo.golite.app.utils.L.e("observeDailyRecordChanges error: ${e.message}")
        }
    }

    /**
     * 取消体重记录表监听
     */
    fun cancelWeightRecordObserver() {
        // The safe call plus the reset to null means a second cancel does nothing, and a later
        // init can subscribe again.
        weightRecordSubscription?.cancel()
        weightRecordSubscription = null
        emmo.golite.app.utils.L.d("WeightRecord observer cancelled")
    }

    /**
     * 取消每日记录表监听
     */
    fun cancelDailyRecordObserver() {
        // Follows the same pattern as the weight observer: cancel first, then clear the field.
        dailyRecordSubscription?.cancel()
        dailyRecordSubscription = null
        emmo.golite.app.utils.L.d("DailyRecord observer cancelled")
    }
}
