/*
 * Draws a home-screen widget with today's morning and evening weights, each shown with an on or
 * off icon, a formatted value and a label. updateAppWidget reads today's WeightRecord and derives
 * a scale from the smaller widget side against 158dp. It sets the container and evening-item
 * padding, fills the two slots by calling updateWeightItem once for each, and pushes the result.
 * The decimal places and unit come from the app config at draw time, so a settings change appears
 * only on the next refresh, for example through updateAllWidgets.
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
import android.widget.RemoteViews
import emmo.golite.app.MainActivity
import emmo.golite.app.R
import emmo.golite.app.constant.DecimalType
import emmo.golite.app.constant.WeightUnit
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.utils.L

/**
 * 今日体重桌面小组件
 */
class TodayWeightWidget : AppWidgetProvider() {

    /**
     * At a smaller side of 158dp the scale is 1, and every padding and text size equals its base
     * value.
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
        ) {
            // Exceptions from the record lookup, the config or RemoteViews calls are logged and
            // swallowed, so the widget keeps its previous content.
            try {
                // 获取今日体重记录
                val todayRecord = WeightRecord.getTodayRecord()
                L.d("TodayWeightWidget", "Updating widget $appWidgetId, todayRecord: $todayRecord")

                // 获取当前 Widget 的实际尺寸（dp）
                val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
                // These values are in dp, and 110 is the fallback when the host has reported no
                // size; that gives scale 110/158 ≈ 0.70.
                val minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 110)
                val minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110)

                // 计算缩放比例（使用较小的尺寸作为基准）
                val minSize = minOf(minWidth, minHeight)
                // Example: a 300x150 widget gives minSize 150 and scale ≈ 0.95, so container
                // padding is ≈ 15.2dp and evening top padding ≈ 16.1dp.
                val scale = minSize.toFloat() / BASE_SIZE_DP

                L.d("TodayWeightWidget", "Widget size: ${minWidth}x${minHeight}dp, minSide: ${minSize}dp, scale: $scale")

                // 创建 RemoteViews
                val views = RemoteViews(context.packageName, R.layout.widget_today_weight)

                // 应用缩放后的尺寸
                applyScaledSizes(context, views, scale, minSize)

                // 设置点击事件
                val intent = Intent(context, MainActivity::class.java)
                // Request code 0 with FLAG_UPDATE_CURRENT makes every instance reuse one
                // PendingIntent that opens MainActivity; FLAG_IMMUTABLE supplies the mutability
                // flag that Android 12 and later require.
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                // In each slot below, hasData is true only when the record exists and that slot's
                // value is above zero. A null record makes both slots show the off icon and "---".
                views.setOnClickPendingIntent(R.id.widget_container, pendingIntent)

                // 更新早间体重显示
                updateWeightItem(
                    context = context,
                    views = views,
                    iconResId = R.id.ivMorningIcon,
                    weightResId = R.id.tvMorningWeight,
                    labelResId = R.id.tvMorningLabel,
                    weight = todayRecord?.morningValue,
                    label = context.getString(R.string.morning_weight),
                    hasData = todayRecord?.morningValue?.let { it > 0 } == true,
                    isMorning = true,
                    scale = scale
                )

                // 更新晚间体重显示
                updateWeightItem(
                    context = context,
                    views = views,
                    iconResId = R.id.ivEveningIcon,
                    weightResId = R.id.tvEveningWeight,
                    labelResId = R.id.tvEveningLabel,
                    weight = todayRecord?.eveningValue,
                    label = context.getString(R.string.evening_weight),
                    hasData = todayRecord?.eveningValue?.let { it > 0 } == true,
                    isMorning = false,
                    scale = scale
                )

                // 更新 Widget
                appWidgetManager.updateAppWidget(appWidgetId, views)
                L.d("TodayWeightWidget", "Widget $appWidgetId updated successfully")
            } catch (e: Exception) {
                L.e("TodayWeightWidget", "Error updating widget $appWidgetId: ${e.message}")
            }
        }

        /**
         * 应用缩放后的尺寸
         */
        private fun applyScaledSizes(
            context: Context,
            views: RemoteViews,
            scale: Float,
            minSize: Int
        ) {
            dpToPx(context, minSize.toFloat())

            // 计算缩放后的 padding (dp)
            val paddingDp = 16f * scale
            val paddingPx = dpToPx(context, paddingDp)
            // Padding is applied in whole pixels, after dpToPx has truncated the value.
            views.setViewPadding(R.id.widget_container, paddingPx, paddingPx, paddingPx, paddingPx)

            // 调整晚间体重项目的顶部 padding
            val eveningTopPaddingDp = 17f * scale
            // Only the evening item's top edge gets padding; its left, right and bottom are set to
            // 0, which replaces any padding on those sides from the layout. At scale 1 the top
            // padding is 17dp, and at 0.70 it is about 11.9dp.
            val eveningTopPaddingPx = dpToPx(context, eveningTopPaddingDp)
            // setViewPadding 参数：left, top, right, bottom（单位：像素）
            views.setViewPadding(R.id.eveningWeightItem, 0, eveningTopPaddingPx, 0, 0)
        }

        /**
         * 更新体重项目显示
         */
        private fun updateWeightItem(
            context: Context,
            views: RemoteViews,
            iconResId: Int,
            weightResId: Int,
            labelResId: Int,
            weight: Double?,
            label: String,
            hasData: Boolean,
            isMorning: Boolean,
            scale: Float
        ) {
            // 设置图标
            val iconRes = if (hasData && weight != null && weight > 0) {
                // 有数据且数值大于0，显示启用图标
                if (isMorning) R.mipmap.ic_widget_morning_on else R.mipmap.ic_widget_evening_on
            } else {
                // 无数据或数值为0，显示禁用图标
                if (isMorning) R.mipmap.ic_widget_morning_off else R.mipmap.ic_widget_evening_off
            }
            // The icon and the text below use the same condition, so a slot shows either an on
            // icon with a number or an off icon with "---", never a mix.
            views.setImageViewResource(iconResId, iconRes)

            // 设置体重文本
            val weightText = if (hasData && weight != null && weight > 0) {
                // 从配置中获取小数位数和单位
                val appConfig = AppConfigProvider.appConfig
                // The stored value goes through kg2Unit before formatting, and the suffix below
                // comes from appConfig.weightUnit.
                val weightValue = weight.kg2Unit()
                val decimalType = appConfig.decimalType
                val formattedWeight = when (decimalType) {
                    // String.format without a Locale uses the device default, so some locales
                    // print a comma; 63.456 becomes "63.5" with ONE or "63.46" with TWO.
                    DecimalType.ONE -> String.format("%.1f", weightValue)
                    DecimalType.TWO -> String.format("%.2f", weightValue)
                }
                val weightUnit = appConfig.weightUnit
                // Neither when has an else, so adding a DecimalType or WeightUnit constant stops
                // compilation until a branch is added here.
                val unitText = when (weightUnit) {
                    WeightUnit.KG -> context.getString(R.string.kilogram_unit)
                    WeightUnit.JIN -> context.getString(R.string.jin_unit)
                    WeightUnit.POUND -> context.getString(R.string.pound_unit)
                    WeightUnit.STONE -> context.getString(R.string.stone_unit)
                }
                "$formattedWeight$unitText"
            } else {
                "---"
            }
            // The number and the unit string are joined with no space added here.
            views.setTextViewText(weightResId, weightText)

            // 应用字体大小缩放
            views.setTextViewTextSize(weightResId, android.util.TypedValue.COMPLEX_UNIT_DIP, 16f * scale)

            // 设置标签文本
            views.setTextViewText(labelResId, label)

            // 应用字体大小缩放
            views.setTextViewTextSize(labelResId, android.util.TypedValue.COMPLEX_UNIT_DIP, 12f * scale)
        }

        /**
         * 更新所有 Widget 实例
         */
        fun updateAllWidgets(context: Context) {
            // This catch covers the manager and instance lookup; a failure for one instance is
            // already caught inside updateAppWidget, so the loop goes on to the next id.
            try {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val componentName = ComponentName(context, TodayWeightWidget::class.java)
                // Only this provider's instances are returned; with none placed, the array is
                // empty and the loop does nothing.
                val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)

                L.d("TodayWeightWidget", "Updating all widgets, count: ${appWidgetIds.size}")

                for (appWidgetId in appWidgetIds) {
                    updateAppWidget(context, appWidgetManager, appWidgetId)
                }
            } catch (e: Exception) {
                L.e("TodayWeightWidget", "Error updating all widgets: ${e.message}")
            }
        }

        /**
         * dp 转 px
         */
        private fun dpToPx(context: Context, dp: Float): Int {
            // The result is density-scaled and then truncated by toInt; 16.1dp at density 2.0
            // gives 32.2, which becomes 32px.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.resources.displayMetrics
            ).toInt()
        }
    }

    /**
     * Each id is redrawn from a fresh read of today's record and the current config.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        L.d("TodayWeightWidget", "onUpdate called with ${appWidgetIds.size} widgets")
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
        L.d("TodayWeightWidget", "onAppWidgetOptionsChanged for widget $appWidgetId")
        // Widget 尺寸改变时重新更新
        updateAppWidget(context, appWidgetManager, appWidgetId)
    }

    /**
     * Only logs; drawing happens through onUpdate and the other refresh paths.
     */
    override fun onEnabled(context: Context) {
        L.d("TodayWeightWidget", "onEnabled: First widget added")
    }

    override fun onDisabled(context: Context) {
        L.d("TodayWeightWidget", "onDisabled: Last widget removed")
    }
}
