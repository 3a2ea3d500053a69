/*
 * Draws a home-screen widget with the current month as a Monday-first six-by-seven grid, where
 * each day shows a mood sticker and its last recorded weight. The flow matches the weight calendar
 * widget: onUpdate or updateAllWidgets calls updateAppWidget, which attaches a tap action that
 * opens MainActivity, builds the grid in fillCalendarData, and pushes it. Weight records and daily
 * records for the month are each grouped by day of month. The last entry of each group gives that
 * day's weight and mood name, and the mood name is matched to a MoodType sticker with a
 * placeholder as the fallback.
 */
package emmo.golite.app.view.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import emmo.golite.app.MainActivity
import emmo.golite.app.R
import emmo.golite.app.constant.DecimalType
import emmo.golite.app.constant.MoodType
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.getPreferWeight
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.utils.L
import java.util.Calendar

class WeightMoodCalendarWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    companion object {
        private val ROW_IDS = intArrayOf(
            R.id.row0, R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5
        )

        fun updateAppWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            try {
                // ROW_IDS must name row containers inside this layout. Otherwise removeAllViews
                // and addView target views that do not exist.
                val views = RemoteViews(context.packageName, R.layout.widget_weight_mood_calendar)

                // 设置点击打开应用
                val intent = Intent(context, MainActivity::class.java)
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                views.setOnClickPendingIntent(R.id.widget_container, pendingIntent)

                // 动态填充日期数据
                fillCalendarData(context, views)

                appWidgetManager.updateAppWidget(appWidgetId, views)
            } catch (e: Exception) {
                // On failure, the error is only logged and nothing is pushed, so the widget keeps
                // its previous content.
                L.e("WeightMoodCalendarWidget update error: ${e.message}")
            }
        }

        private fun fillCalendarData(context: Context, views: RemoteViews) {
            val calendar = Calendar.getInstance()
            val currentYear = calendar.get(Calendar.YEAR)
            val currentMonth = calendar.get(Calendar.MONTH)
            val currentDay = calendar.get(Calendar.DAY_OF_MONTH)

            // 获取月份第一天和天数
            val firstDayCalendar = Calendar.getInstance().apply {
                set(currentYear, currentMonth, 1)
            }
            val firstDayOfWeek = firstDayCalendar.get(Calendar.DAY_OF_WEEK) // 1=Sunday
            val daysInMonth = firstDayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)

            // 获取本月数据
            val monthRecords = WeightRecord.getMonthRecordByTime(firstDayCalendar.timeInMillis)
            // Daily records are fetched with the same day-1 timestamp and grouped by day in the
            // same way as the weights.
            val monthDailyRecords = DailyRecord.getMonthRecordByTime(firstDayCalendar.timeInMillis)

            val weightMap = monthRecords.groupBy {
                Calendar.getInstance().apply { timeInMillis = it.date }.get(Calendar.DAY_OF_MONTH)
            }
            val moodMap = monthDailyRecords.groupBy {
                Calendar.getInstance().apply { timeInMillis = it.date }.get(Calendar.DAY_OF_MONTH)
            }

            // 清空视图网格
            ROW_IDS.forEach { views.removeAllViews(it) }

            // 周一为一周的第一天
            val offset = if (firstDayOfWeek == Calendar.SUNDAY) 6 else firstDayOfWeek - 2
            // The offset uses the same Monday-first mapping: Monday gives 0 and Sunday gives 6
            // leading blanks in row 0.
            var col = 0

            // 填充空白单元格
            for (i in 0 until offset) {
                views.addView(ROW_IDS[0], createEmptyDayView(context))
                col++
            }

            // 填充数字
            var row = 0
            for (dayCounter in 1..daysInMonth) {
                if (col >= 7) {
                    row++
                    col = 0
                }

                val isToday = dayCounter == currentDay

                val currentDayRecords = weightMap[dayCounter] ?: emptyList()
                val weight = currentDayRecords.lastOrNull()?.getPreferWeight()

                val currentDailyRecords = moodMap[dayCounter] ?: emptyList()
                // The mood falls back to an empty string when the day has no daily record or its
                // mood is null.
                val moodStr = currentDailyRecords.lastOrNull()?.mood ?: ""

                // The mood string must exactly equal a MoodType entry name, including case. An
                // empty or unknown name falls back to the placeholder sticker, so every day cell
                // always has an image.
                val moodRes = if (moodStr.isNotEmpty()) {
                    MoodType.entries.find { it.name == moodStr }?.res
                        ?: R.mipmap.ic_mood_sticker_placeholder_00
                } else {
                    R.mipmap.ic_mood_sticker_placeholder_00
                }

                // hasWeight is just weight != null, so the two checks in createDayView always
                // agree.
                val dayView = createDayView(
                    context, dayCounter, weight, moodRes, isToday, weight != null
                )
                views.addView(ROW_IDS[row], dayView)
                col++
            }

            // 剩余单元格填充空白，补满六行
            while (row < 6) {
                // This pads the last partial row and then whole blank rows until six rows exist,
                // exactly as in the weight calendar widget.
                while (col < 7) {
                    views.addView(ROW_IDS[row], createEmptyDayView(context))
                    col++
                }
                row++
                col = 0
            }
        }

        /**
         * Blank cells hide the sticker and the weight with INVISIBLE, so they keep the size of a
         * day cell.
         */
        private fun createEmptyDayView(context: Context): RemoteViews {
            val view = RemoteViews(context.packageName, R.layout.widget_weight_mood_calendar_item)
            view.setViewVisibility(R.id.ivMood, View.INVISIBLE)
            view.setViewVisibility(R.id.tvWeight, View.INVISIBLE)
            return view
        }

        /**
         * The cell shows the sticker, a border when the day is today, and the weight. Unlike the
         * weight-only widget, it shows no change arrow.
         */
        private fun createDayView(
            context: Context,
            day: Int,
            weight: Double?,
            moodRes: Int,
            isToday: Boolean,
            hasWeight: Boolean
        ): RemoteViews {
            val view = RemoteViews(context.packageName, R.layout.widget_weight_mood_calendar_item)

            // Mood Image
            view.setImageViewResource(R.id.ivMood, moodRes)
            view.setViewVisibility(R.id.ivMood, View.VISIBLE)

            // 今天边框
            if (isToday) {
                view.setViewVisibility(R.id.dayTodayBorder, View.VISIBLE)
            } else {
                view.setViewVisibility(R.id.dayTodayBorder, View.GONE)
            }

            // 体重数值
            if (hasWeight && weight != null) {
                val appConfig = AppConfigProvider.appConfig
                val weightValue = weight.kg2Unit()
                val weightText = when (appConfig.decimalType) {
                    DecimalType.ONE -> "%.1f".format(weightValue)
                    DecimalType.TWO -> "%.2f".format(weightValue)
                }
                view.setTextViewText(R.id.tvWeight, weightText)
            } else {
                view.setTextViewText(R.id.tvWeight, "---")
            }
            view.setViewVisibility(R.id.tvWeight, View.VISIBLE)

            return view
        }

        /**
         * Refreshes every placed instance of this provider. Each updateAppWidget call catches its
         * own errors, so this catch only covers looking up the manager and the widget ids.
         */
        fun updateAllWidgets(context: Context) {
            try {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val componentName = ComponentName(context, WeightMoodCalendarWidget::class.java)
                val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
                for (appWidgetId in appWidgetIds) {
                    updateAppWidget(context, appWidgetManager, appWidgetId)
                }
            } catch (e: Exception) {
                L.e("WeightMoodCalendarWidget updateAll error: ${e.message}")
            }
        }
    }
}
