/*
 * Draws a home-screen widget with the current month as a Monday-first grid of six rows of seven
 * cells. Each day cell shows that day's last recorded weight and the change from the previous
 * recorded weight. Both onUpdate and updateAllWidgets go through updateAppWidget. It builds a
 * fresh RemoteViews, attaches a tap action that opens MainActivity, has fillCalendarData build the
 * grid, and then pushes the result. fillCalendarData groups the month's WeightRecord rows by day
 * of month, asks calculateWeightChange and createDayView for each day's cell, and pads the grid
 * with blank cells before and after the month's days.
 */
package emmo.golite.app.view.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import emmo.golite.app.MainActivity
import emmo.golite.app.R
import emmo.golite.app.constant.DecimalType
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.getPreferWeight
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.utils.L
import java.util.Calendar
import kotlin.math.abs

class WeightCalendarWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        L.d("WeightCalendarWidget", "onUpdate called with ${appWidgetIds.size} widgets")
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onEnabled(context: Context) {
        L.d("WeightCalendarWidget", "onEnabled: First widget added")
    }

    override fun onDisabled(context: Context) {
        L.d("WeightCalendarWidget", "onDisabled: Last widget removed")
    }

    companion object {
        /**
         * Containers for grid rows 0 to 5. Six rows are enough because at most 6 leading blanks
         * plus 31 days make 37 cells, so the highest row index is 36 / 7 = 5.
         */
        private val ROW_IDS = intArrayOf(
            R.id.row0, R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5
        )

        fun updateAppWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            try {
                L.d("WeightCalendarWidget", "Updating widget $appWidgetId")
                val views = RemoteViews(context.packageName, R.layout.widget_weight_calendar)

                // 设置点击打开应用
                val intent = Intent(context, MainActivity::class.java)
                // The request code is the widget id, so each widget instance keeps its own
                // PendingIntent. FLAG_UPDATE_CURRENT reuses an existing one, and Android 12 and
                // later require the FLAG_IMMUTABLE mutability flag.
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                views.setOnClickPendingIntent(R.id.widget_container, pendingIntent)

                // 动态填充日期数据
                fillCalendarData(context, views)

                // This call is reached only after the whole grid is built. If anything above
                // throws, nothing is pushed and the widget keeps showing what it had before.
                appWidgetManager.updateAppWidget(appWidgetId, views)
                L.d("WeightCalendarWidget", "Widget $appWidgetId updated successfully")
            } catch (e: Exception) {
                L.e("WeightCalendarWidget", "Error updating widget $appWidgetId: ${e.message}")
                e.printStackTrace()
            }
        }

        private fun fillCalendarData(context: Context, views: RemoteViews) {
            // Today's year, month and day are read once, so every isToday, past and future
            // comparison below uses the same moment.
            val calendar = Calendar.getInstance()
            val currentYear = calendar.get(Calendar.YEAR)
            val currentMonth = calendar.get(Calendar.MONTH)
            val currentDay = calendar.get(Calendar.DAY_OF_MONTH)

            // 获取月份第一天和天数
            val firstDayCalendar = Calendar.getInstance().apply {
                set(currentYear, currentMonth, 1)
            }
            // set(year, month, 1) leaves the current time of day in place, so
            // firstDayCalendar.timeInMillis is day 1 at this clock time, not midnight.
            val firstDayOfWeek = firstDayCalendar.get(Calendar.DAY_OF_WEEK) // 1=Sunday
            val daysInMonth = firstDayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)

            // 获取本月数据
            val monthRecords = WeightRecord.getMonthRecordByTime(firstDayCalendar.timeInMillis)
            // The keys are day-of-month numbers 1 to 31 in the default time zone. Within each day,
            // the list keeps the order returned by getMonthRecordByTime, and later code treats the
            // last element as that day's value.
            val weightMap = monthRecords.groupBy {
                Calendar.getInstance().apply { timeInMillis = it.date }.get(Calendar.DAY_OF_MONTH)
            }

            // 获取本月之前的最近记录，用于计算本月首条记录的变化
            val lastMonthRecord = WeightRecord.getRecentRecordBefore(firstDayCalendar.timeInMillis)

            // 清空视图网格
            ROW_IDS.forEach { views.removeAllViews(it) }

            // 周一为一周的第一天
            val offset = if (firstDayOfWeek == Calendar.SUNDAY) 6 else firstDayOfWeek - 2
            // The offset turns Calendar's Sunday=1 to Saturday=7 numbering into Monday-first
            // columns: Monday (2) gives 0, Wednesday (4) gives 2, Sunday gives 6. col counts the
            // cells already placed in the current row.
            var col = 0

            // 填充空白单元格
            for (i in 0 until offset) {
                // All leading blanks go into row 0 because the offset is never more than 6.
                views.addView(ROW_IDS[0], createEmptyDayView(context))
                col++
            }

            // 填充数字
            var row = 0
            // The loop moves to the next row only when a day needs a cell and the row already
            // holds 7. For example, with offset 6, day 1 lands in row 0 column 6 and day 2 starts
            // row 1.
            for (dayCounter in 1..daysInMonth) {
                if (col >= 7) {
                    row++
                    col = 0
                }

                // Comparing day numbers alone works because the grid always shows the current
                // month.
                val isToday = dayCounter == currentDay
                val isPastDay = dayCounter < currentDay
                val isFutureDay = dayCounter > currentDay

                val currentDayRecords = weightMap[dayCounter] ?: emptyList()
                // The day's weight comes from its last record and is null when the day has no
                // records.
                val weight = currentDayRecords.lastOrNull()?.getPreferWeight()

                val weightChange = calculateWeightChange(dayCounter, currentDayRecords, weightMap, lastMonthRecord)

                val dayView = createDayView(
                    context, dayCounter, weight, weightChange,
                    isPastDay, isToday, isFutureDay,
                    currentDayRecords.isNotEmpty()
                )
                views.addView(ROW_IDS[row], dayView)
                col++
            }

            // 剩余单元格填充空白，补满六行
            while (row < 6) {
                // This finishes the partly filled last row and then adds fully blank rows until
                // there are six, so the grid keeps the same size every month. For example, a
                // 30-day month with offset 0 ends at row 4 column 1, then gets 5 blanks in row 4
                // and 7 in row 5.
                while (col < 7) {
                    views.addView(ROW_IDS[row], createEmptyDayView(context))
                    col++
                }
                row++
                col = 0
            }
        }

        /**
         * Blank cells use the same item layout with their contents set to INVISIBLE rather than
         * GONE, so they take up the same space as day cells.
         */
        private fun createEmptyDayView(context: Context): RemoteViews {
            val view = RemoteViews(context.packageName, R.layout.widget_weight_calendar_item)
            view.setViewVisibility(R.id.tvDay, View.INVISIBLE)
            view.setViewVisibility(R.id.dayBackground, View.INVISIBLE)
            view.setViewVisibility(R.id.tvWeight, View.INVISIBLE)
            view.setViewVisibility(R.id.tvWeightChange, View.INVISIBLE)
            return view
        }

        /**
         * hasRecord decides the circle tint and the colour of the day number, and isFutureDay
         * greys the weight text. Weight and change text appear only when hasRecord is true and
         * weight is not null.
         */
        private fun createDayView(
            context: Context,
            day: Int,
            weight: Double?,
            weightChange: Double?,
            isPastDay: Boolean,
            isToday: Boolean,
            isFutureDay: Boolean,
            hasRecord: Boolean
        ): RemoteViews {
            val view = RemoteViews(context.packageName, R.layout.widget_weight_calendar_item)

            // 日期
            view.setTextViewText(R.id.tvDay, "$day")

            // 今天边框
            if (isToday) {
                view.setViewVisibility(R.id.dayTodayBorder, View.VISIBLE)
            } else {
                view.setViewVisibility(R.id.dayTodayBorder, View.GONE)
            }

            // 背景色 - 统一使用圆形背景
            view.setViewVisibility(R.id.dayBackground, View.VISIBLE)
            view.setImageViewResource(R.id.dayBackground, R.drawable.circle_background)

            val backgroundColor = when {
                hasRecord -> Color.parseColor("#F1D0A1") // 浅橙色背景（有记录的日子）
                else -> Color.parseColor("#EEEEEF")      // 浅灰色背景（无记录的日子）
            }

            val dayTextColor = when {
                hasRecord -> Color.WHITE                 // 有记录的日子：白色文字
                else -> Color.BLACK                      // 无记录的日子：黑色文字
            }

            // 设置背景色
            view.setInt(R.id.dayBackground, "setColorFilter", backgroundColor)
            view.setTextColor(R.id.tvDay, dayTextColor)

            // 体重数值
            val weightTextColor = when {
                isFutureDay -> Color.parseColor("#999999")
                else -> Color.BLACK
            }

            // The weight goes through kg2Unit and is then formatted to one or two decimals
            // according to decimalType. The when must cover every DecimalType entry, so adding an
            // entry needs a new branch here and in the change text below.
            if (hasRecord && weight != null) {
                val appConfig = AppConfigProvider.appConfig
                val weightValue = weight.kg2Unit()
                val weightText = when (appConfig.decimalType) {
                    DecimalType.ONE -> "%.1f".format(weightValue)
                    DecimalType.TWO -> "%.2f".format(weightValue)
                }
                view.setTextViewText(R.id.tvWeight, weightText)
                view.setTextColor(R.id.tvWeight, weightTextColor)
                view.setViewVisibility(R.id.tvWeight, View.VISIBLE)

                // 体重变化
                if (weightChange != null && abs(weightChange) > 0.001) {
                    val changeUnitValue = weightChange.kg2Unit()
                    val changeValue = when (appConfig.decimalType) {
                        DecimalType.ONE -> "%.1f".format(abs(changeUnitValue))
                        DecimalType.TWO -> "%.2f".format(abs(changeUnitValue))
                    }
                    val changeText = if (weightChange > 0) "↑$changeValue" else "↓$changeValue"
                    view.setTextViewText(R.id.tvWeightChange, changeText)

                    val changeColor = if (weightChange > 0) Color.parseColor("#FF5252") else Color.parseColor("#4CAF50")
                    view.setTextColor(R.id.tvWeightChange, changeColor)
                    view.setViewVisibility(R.id.tvWeightChange, View.VISIBLE)
                } else {
                    view.setTextViewText(R.id.tvWeightChange, "-")
                    view.setTextColor(R.id.tvWeightChange, Color.parseColor("#CCCCCC"))
                    view.setViewVisibility(R.id.tvWeightChange, View.VISIBLE)
                }
            } else {
                // With no record, the weight shows "-". The change view is INVISIBLE rather than
                // GONE, so the cell's height stays the same.
                view.setTextViewText(R.id.tvWeight, "-")
                view.setTextColor(R.id.tvWeight, weightTextColor)
                view.setViewVisibility(R.id.tvWeight, View.VISIBLE)

                view.setViewVisibility(R.id.tvWeightChange, View.INVISIBLE)
            }

            return view
        }

        /**
         * This walks back from the day before currentDay to day 1 and compares against the last
         * record of the nearest earlier day that has records. If none is found, it compares
         * against lastMonthRecord. For example, with 60.0 on the 3rd and 59.5 on the 7th, the 7th
         * gets -0.5 and the 3rd is compared with lastMonthRecord. It returns null when the day has
         * no records or there is nothing earlier to compare with.
         */
        private fun calculateWeightChange(
            currentDay: Int,
            currentRecords: List<WeightRecord>,
            weightMap: Map<Int, List<WeightRecord>>,
            lastMonthRecord: WeightRecord?
        ): Double? {
            if (currentRecords.isEmpty()) return null

            val currentWeight = currentRecords.last().getPreferWeight()

            // 找最近的一个已记录的日期
            for (d in (currentDay - 1) downTo 1) {
                val prevRecords = weightMap[d]
                if (!prevRecords.isNullOrEmpty()) {
                    val prevWeight = prevRecords.last().getPreferWeight()
                    return currentWeight - prevWeight
                }
            }

            // 如果本月前面几天都没记录，看本月之前的最近一条
            if (lastMonthRecord != null) {
                val prevWeight = lastMonthRecord.getPreferWeight()
                return currentWeight - prevWeight
            }

            return null
        }

        /**
         * Refreshes every placed instance of this provider outside the onUpdate broadcast.
         * updateAppWidget catches its own errors, so one failing widget does not stop the others.
         * This outer catch only covers the manager lookup.
         */
        fun updateAllWidgets(context: Context) {
            try {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val componentName = ComponentName(context, WeightCalendarWidget::class.java)
                val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
                L.d("WeightCalendarWidget", "Updating all widgets, count: ${appWidgetIds.size}")
                for (appWidgetId in appWidgetIds) {
                    updateAppWidget(context, appWidgetManager, appWidgetId)
                }
            } catch (e: Exception) {
                L.e("WeightCalendarWidget", "Error updating all widgets: ${e.message}")
            }
        }
    }
}
