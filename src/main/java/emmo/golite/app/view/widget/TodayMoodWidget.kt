/*
 * Draws a home-screen widget that shows the mood recorded for today, or an empty prompt when there
 * is none. Every refresh path ends in updateAppWidget: the system's onUpdate, a resize through
 * onAppWidgetOptionsChanged, and app code calling updateAllWidgets. updateAppWidget reads the
 * record, derives one scale factor from the widget's smaller side, builds a fresh RemoteViews and
 * pushes it. All padding and text sizes are multiplied by that scale, so the layout stays in
 * proportion to a 158dp reference. The companion keeps no mutable state, so each call rebuilds the
 * whole view.
 */
package emmo.golite.app.view.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import emmo.golite.app.MainActivity
import emmo.golite.app.R
import emmo.golite.app.constant.MoodType
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.utils.L

/**
 * 今日心情桌面小组件
 */
class TodayMoodWidget : AppWidgetProvider() {

    /**
     * BASE_SIZE_DP is the side length at which scale is exactly 1; a 79dp side gives 0.5 and a
     * 316dp side gives 2.0.
     */
    companion object {
        // 基础尺寸（dp）
        private const val BASE_SIZE_DP = 158f

        /**
         * 更新单个 Widget
         */
        fun updateAppWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ){
            // Any exception is logged and swallowed, so a failed refresh leaves the widget showing
            // whatever was last pushed to it.
            try {
                // 获取今日心情记录
                val todayRecord = DailyRecord.getRecordByTime(System.currentTimeMillis())
                // A null record and a record whose mood string is empty both lead to the empty
                // state further down.
                L.d("TodayMoodWidget", "Updating widget $appWidgetId, todayRecord: $todayRecord")

                // 获取当前 Widget 的实际尺寸（dp）
                val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
                // These option values are in dp, and 110 is used when the host has reported no
                // size; with both missing, minSize is 110 and scale is 110/158 ≈ 0.70.
                val minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 110)
                val minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110)

                // 计算缩放比例（使用较小的尺寸作为基准）
                val minSize = minOf(minWidth, minHeight)
                // The smaller side is used so content fits in both directions; a 250x120 widget
                // scales by 120/158 ≈ 0.76.
                val scale = minSize.toFloat() / BASE_SIZE_DP

                L.d("TodayMoodWidget", "Widget size: ${minWidth}x${minHeight}dp, minSide: ${minSize}dp, scale: $scale")

                // 创建 RemoteViews
                val views = RemoteViews(context.packageName, R.layout.widget_today_mood)

                // 应用缩放后的尺寸
                applyScaledSizes(context, views, scale)

                // 设置点击事件
                val intent = Intent(context, MainActivity::class.java)
                // Request code 0 with FLAG_UPDATE_CURRENT makes every instance reuse one
                // PendingIntent that opens MainActivity. On Android 12 and later a mutability flag
                // such as FLAG_IMMUTABLE must be given.
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                views.setOnClickPendingIntent(R.id.widget_container, pendingIntent)

                // 更新显示内容
                if (todayRecord != null && todayRecord.mood.isNotEmpty()) {
                    // 有心情记录
                    updateMoodState(context, views, todayRecord.mood, scale)
                } else {
                    // 无心情记录
                    updateEmptyState(context, views, scale)
                }

                // 更新 Widget
                appWidgetManager.updateAppWidget(appWidgetId, views)
                L.d("TodayMoodWidget", "Widget $appWidgetId updated successfully")
            } catch (e: Exception) {
                L.e("TodayMoodWidget", "Error updating widget $appWidgetId: ${e.message}")
            }
        }

        /**
         * 应用缩放后的尺寸
         */
        private fun applyScaledSizes(
            context: Context,
            views: RemoteViews,
            scale: Float
        ) {
            // 计算缩放后的 padding (dp)
            val paddingDp = 16f * scale
            // dpToPx truncates to whole pixels, so 16 × 0.70 ≈ 11.1dp loses its fraction after
            // density scaling.
            val paddingPx = dpToPx(context, paddingDp)
            views.setViewPadding(R.id.widget_container, paddingPx, paddingPx, paddingPx, paddingPx)
        }

        /**
         * 更新无心情记录状态
         */
        private fun updateEmptyState(
            context: Context,
            views: RemoteViews,
            scale: Float
        ) {
            // 显示空状态，隐藏心情状态
            views.setViewVisibility(R.id.emptyStateLayout, View.VISIBLE)
            // Both layouts are set to a definite visibility on every draw, so the result does not
            // depend on which one the layout file shows by default.
            views.setViewVisibility(R.id.moodStateLayout, View.GONE)

            // 设置空状态内容
            views.setImageViewResource(R.id.ivEmptySticker, R.mipmap.ic_sticker_main)
            views.setTextViewText(R.id.tvEmptyTitle, context.getString(R.string.widget_mood_empty_title))
            views.setTextViewText(R.id.tvEmptyDesc, context.getString(R.string.widget_mood_empty_desc))

            // 应用字体大小缩放
            views.setTextViewTextSize(R.id.tvEmptyTitle, android.util.TypedValue.COMPLEX_UNIT_DIP, 16f * scale)
            // The title and description scale from 16 and 12 dp; at scale 0.70 they become about
            // 11.2 and 8.4 dp.
            views.setTextViewTextSize(R.id.tvEmptyDesc, android.util.TypedValue.COMPLEX_UNIT_DIP, 12f * scale)
        }

        /**
         * 更新有心情记录状态
         */
        private fun updateMoodState(
            context: Context,
            views: RemoteViews,
            moodName: String,
            scale: Float
        ) {
            // 隐藏空状态，显示心情状态
            views.setViewVisibility(R.id.emptyStateLayout, View.GONE)
            // RemoteViews replays its actions in order, so the unknown-mood fallback below can
            // reverse these two visibility calls by issuing its own later ones.
            views.setViewVisibility(R.id.moodStateLayout, View.VISIBLE)

            // 查找对应的 MoodType
            val moodType = MoodType.entries.firstOrNull { it.name == moodName }

            // The stored string must equal a MoodType constant's name exactly, case included, or
            // the widget falls back to the empty state. The name is sized in sp, unlike the dp
            // sizes elsewhere, so it also follows the user's font scale.
            if (moodType != null) {
                // 设置心情图标
                views.setImageViewResource(R.id.ivMoodIcon, moodType.res)

                // 设置心情名称
                views.setTextViewText(R.id.tvMoodName, moodType.title)

                // 应用字体大小缩放
                views.setTextViewTextSize(R.id.tvMoodName, android.util.TypedValue.COMPLEX_UNIT_SP, 15f * scale)
            } else {
                L.e("TodayMoodWidget", "Unknown mood type: $moodName")
                // 如果找不到心情类型，显示默认的空状态
                updateEmptyState(context, views, scale)
            }
        }

        /**
         * 更新所有 Widget 实例
         */
        fun updateAllWidgets(context: Context) {
            // This catch covers the manager and instance lookup; a failure for one instance is
            // already caught inside updateAppWidget, so the loop goes on to the next id.
            try {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val componentName = ComponentName(context, TodayMoodWidget::class.java)
                // Only instances of this provider are returned; an empty array means none are
                // placed and nothing is drawn.
                val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)

                L.d("TodayMoodWidget", "Updating all widgets, count: ${appWidgetIds.size}")

                for (appWidgetId in appWidgetIds) {
                    updateAppWidget(context, appWidgetManager, appWidgetId)
                }
            } catch (e: Exception) {
                L.e("TodayMoodWidget", "Error updating all widgets: ${e.message}")
            }
        }

        /**
         * dp 转 px
         */
        private fun dpToPx(context: Context, dp: Float): Int {
            // applyDimension multiplies by screen density and toInt drops the fraction; 11.1dp at
            // density 3.0 is 33.3, which becomes 33px.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.resources.displayMetrics
            ).toInt()
        }
    }

    /**
     * Each id is redrawn from a fresh read of the record, so a mood saved since the last draw
     * appears.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        L.d("TodayMoodWidget", "onUpdate called with ${appWidgetIds.size} widgets")
        // 每次 Widget 更新时都刷新内容
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    /**
     * updateAppWidget reads the size again from the manager's options, so a resize recomputes the
     * scale, the padding and the text sizes.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        L.d("TodayMoodWidget", "onAppWidgetOptionsChanged for widget $appWidgetId")
        // Widget 尺寸改变时重新更新
        updateAppWidget(context, appWidgetManager, appWidgetId)
    }

    /**
     * Only logs; drawing happens through onUpdate and the other refresh paths.
     */
    override fun onEnabled(context: Context) {
        L.d("TodayMoodWidget", "onEnabled: First widget added")
    }

    override fun onDisabled(context: Context) {
        L.d("TodayMoodWidget", "onDisabled: Last widget removed")
    }
}
