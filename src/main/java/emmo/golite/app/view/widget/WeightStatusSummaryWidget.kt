/*
 * Renders a home-screen widget that shows today's morning and evening weights, progress from the
 * user's initial weight toward the target weight, and today's mood, sleep, poop, sport and period
 * stickers. The system calls onUpdate with the ids of instances that need a refresh, and other
 * code can call updateAllWidgets to refresh every placed instance; both paths go through
 * updateAppWidget. updateAppWidget builds one RemoteViews and reads the config, the user, today's
 * weight record and today's daily record. It then lets the three section helpers write into that
 * same RemoteViews, and only afterwards hands it to AppWidgetManager. formatWeight and getUnitText
 * are shared by the weight and progress sections, so both show the same decimals and unit suffix.
 */
package emmo.golite.app.view.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import emmo.golite.app.MainActivity
import emmo.golite.app.R
import emmo.golite.app.constant.DecimalType
import emmo.golite.app.constant.MoodType
import emmo.golite.app.constant.PeriodType
import emmo.golite.app.constant.PoopType
import emmo.golite.app.constant.SleepType
import emmo.golite.app.constant.SportType
import emmo.golite.app.constant.WeightUnit
import emmo.golite.app.entity.AppConfig
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.User
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.getPreferWeight
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.utils.L
import emmo.golite.app.utils.UserStore
import kotlin.math.abs

/**
 * 体重与状态汇总Widget
 * Weight and Status Summary Widget
 */
class WeightStatusSummaryWidget : AppWidgetProvider() {
    
    /**
     * Each id gets its own freshly built RemoteViews; unlike updateAllWidgets, no exception is
     * caught on this path.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // 更新所有Widget实例
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    companion object {
        fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            // A new RemoteViews is built on every call, so every view a section touches is set in
            // both branches; otherwise a view would fall back to its layout default rather than
            // keep its earlier state.
            val views = RemoteViews(context.packageName, R.layout.widget_weight_status_summary)
            
            // 创建PendingIntent来启动主Activity
            val intent = Intent(context, MainActivity::class.java)
            // Request code 0 and an intent without extras mean all instances resolve to the same
            // PendingIntent, which FLAG_UPDATE_CURRENT reuses; FLAG_IMMUTABLE is required for
            // PendingIntents on recent Android versions.
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            // 设置点击事件
            views.setOnClickPendingIntent(R.id.widget_container, pendingIntent)
            
            // 获取数据
            val appConfig = AppConfigProvider.appConfig
            val user = UserStore.user
            val todayRecord = WeightRecord.getTodayRecord()
            // The status record is looked up by the current timestamp, while weight has its own
            // today query; either result may be null, and the helpers handle both cases.
            val todayStatus = DailyRecord.getRecordByTime(System.currentTimeMillis()) 
            
            // 更新体重数据
            updateWeightSection(context, views, todayRecord, appConfig)
            
            // 更新目标进度
            updateProgressSection(context, views, todayRecord, user, appConfig)
            
            // 更新状态数据
            updateStatusSection(context, views, todayStatus)
            
            // Nothing set on views reaches the screen until this call replaces the instance's
            // layout.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
        
        private fun updateWeightSection(
            context: Context, 
            views: RemoteViews, 
            todayRecord: WeightRecord?, 
            appConfig: AppConfig
        ) {
            val unitText = getUnitText(context, appConfig.weightUnit)
            
            // 更新晨间体重
            if (todayRecord != null && todayRecord.morningValue > 0) {
                // The stored value passes through kg2Unit before formatting so the number matches
                // the suffix from getUnitText; with DecimalType.ONE, a converted 62.345 is shown
                // as "62.3" followed by the unit string.
                val morningWeight = formatWeight(
                    todayRecord.morningValue.kg2Unit(), 
                    appConfig.decimalType
                )
                views.setTextViewText(R.id.tvMorningWeight, "$morningWeight$unitText")
                views.setImageViewResource(R.id.ivMorningWeight, R.mipmap.ic_widget_morning_on)
            } else {
                views.setTextViewText(R.id.tvMorningWeight, "---")
                views.setImageViewResource(R.id.ivMorningWeight, R.mipmap.ic_widget_morning_off)
            }
            
            // 更新夜间体重
            if (todayRecord != null && todayRecord.eveningValue > 0) {
                val eveningWeight = formatWeight(
                    todayRecord.eveningValue.kg2Unit(), 
                    appConfig.decimalType
                )
                views.setTextViewText(R.id.tvEveningWeight, "$eveningWeight$unitText")
                views.setImageViewResource(R.id.ivEveningWeight, R.mipmap.ic_widget_evening_on)
            } else {
                views.setTextViewText(R.id.tvEveningWeight, "---")
                views.setImageViewResource(R.id.ivEveningWeight, R.mipmap.ic_widget_evening_off)
            }
        }
        
        private fun updateProgressSection(
            context: Context, 
            views: RemoteViews, 
            todayRecord: WeightRecord?, 
            user: User,
            appConfig: AppConfig
        ) {
            val initialWeight = user.safeUserInitialWeight()
            val targetWeight = user.safeUserTargetWeight()
            // Fallback chain: today's preferred weight, else the newest record's, else the initial
            // weight. In the last case the adjusted value is 0, and progress is 0 unless the
            // target is within 0.01 of the initial weight.
            val currentWeight = todayRecord?.getPreferWeight() ?: (WeightRecord.getNewestRecord()?.getPreferWeight() ?: initialWeight)
            
            val unitText = getUnitText(context, appConfig.weightUnit)
            
            // 调整值：当前体重与初始体重的差值
            val adjustedValue = abs(currentWeight - initialWeight)
            val adjustedText = formatWeight(
                adjustedValue.kg2Unit(), 
                appConfig.decimalType
            )
            views.setTextViewText(R.id.tvAdjustedValue, "$adjustedText$unitText")
            
            // 距离值：当前体重与目标体重的差值
            val distanceValue = abs(currentWeight - targetWeight)
            val distanceText = formatWeight(
                distanceValue.kg2Unit(), 
                appConfig.decimalType
            )
            views.setTextViewText(R.id.tvDistanceValue, "$distanceText$unitText")
            
            // 目标值
            val targetText = formatWeight(
                targetWeight.kg2Unit(), 
                appConfig.decimalType
            )
            views.setTextViewText(R.id.tvTargetValue, "$targetText$unitText")
            
            // 进度计算
            val totalWeightLoss = initialWeight - targetWeight
            val currentWeightLoss = initialWeight - currentWeight
            // A goal within 0.01 of the initial weight counts as reached, which also avoids
            // dividing by zero.
            val progress = if (abs(totalWeightLoss) < 0.01) {
                100
            } else {
                // toInt truncates toward zero, so a raw 55.9 shows as 55%.
                val rawProgress = ((currentWeightLoss / totalWeightLoss) * 100).toInt()
                rawProgress.coerceIn(0, 100)
            }
            
            // A maximum of 100 matches the percentage scale, and false keeps the bar determinate.
            views.setProgressBar(R.id.progressBar, 100, progress, false)
            views.setTextViewText(R.id.tvProgress, "$progress%")
        }
        
        private fun updateStatusSection(
            context: Context, 
            views: RemoteViews, 
            todayStatus: DailyRecord?
        ) {
            // 是否有任一状态项显示
            var hasContent = false
            
            // 检查情绪
            if (todayStatus?.mood != null && todayStatus.mood.isNotEmpty()) {
                // The stored string is matched against enum constant names. An unrecognised value
                // still shows the row, with the default sticker and the generic label from
                // resources.
                val moodType = MoodType.entries.find { it.name == todayStatus.mood }
                views.setImageViewResource(R.id.ivMood, moodType?.res ?: R.mipmap.ic_mood_sticker_00)
                views.setTextViewText(R.id.tvMoodLabel, moodType?.title ?: context.getString(R.string.mood))
                views.setViewVisibility(R.id.llMood, android.view.View.VISIBLE)
                hasContent = true
            } else {
                views.setViewVisibility(R.id.llMood, android.view.View.GONE)
            }
            
            // 检查睡眠
            if (todayStatus?.sleep != null && todayStatus.sleep.isNotEmpty()) {
                // Same name matching as mood; a null or empty value hides the row entirely rather
                // than showing a fallback.
                val sleepType = SleepType.entries.find { it.name == todayStatus.sleep }
                views.setImageViewResource(R.id.ivSleep, sleepType?.res ?: R.mipmap.ic_sleep_sticker_00)
                views.setTextViewText(R.id.tvSleepLabel, sleepType?.title ?: context.getString(R.string.status_sleep))
                views.setViewVisibility(R.id.llSleep, android.view.View.VISIBLE)
                hasContent = true
            } else {
                views.setViewVisibility(R.id.llSleep, android.view.View.GONE)
            }
            
            // 检查拉屎
            if (todayStatus?.poop != null && todayStatus.poop.isNotEmpty()) {
                val poopType = PoopType.entries.find { it.name == todayStatus.poop }
                views.setImageViewResource(R.id.ivPoop, poopType?.res ?: R.mipmap.ic_poop_sticker_00)
                views.setTextViewText(R.id.tvPoopLabel, poopType?.title ?: context.getString(R.string.status_poop))
                views.setViewVisibility(R.id.llPoop, android.view.View.VISIBLE)
                hasContent = true
            } else {
                views.setViewVisibility(R.id.llPoop, android.view.View.GONE)
            }
            
            // 检查运动
            if (todayStatus?.sport != null && todayStatus.sport.isNotEmpty()) {
                val sportType = SportType.entries.find { it.name == todayStatus.sport }
                // The fallback sticker here is the 02 variant, while the other items fall back to
                // 00.
                views.setImageViewResource(R.id.ivSport, sportType?.res ?: R.mipmap.ic_sport_sticker_02)
                views.setTextViewText(R.id.tvSportLabel, sportType?.title ?: context.getString(R.string.status_workout))
                views.setViewVisibility(R.id.llSport, android.view.View.VISIBLE)
                hasContent = true
            } else {
                views.setViewVisibility(R.id.llSport, android.view.View.GONE)
            }
            
            // 检查生理期
            if (todayStatus?.period != null && todayStatus.period.isNotEmpty()) {
                // Same pattern as the other items; each row's visibility is set on every call, so
                // stale rows from an earlier update cannot remain.
                val periodType = PeriodType.entries.find { it.name == todayStatus.period }
                views.setImageViewResource(R.id.ivPeriod, periodType?.res ?: R.mipmap.ic_period_sticker_00)
                views.setTextViewText(R.id.tvPeriodLabel, periodType?.title ?: context.getString(R.string.status_period))
                views.setViewVisibility(R.id.llPeriod, android.view.View.VISIBLE)
                hasContent = true
            } else {
                views.setViewVisibility(R.id.llPeriod, android.view.View.GONE)
            }
            
            // 控制整个状态内容区域的显示
            if (hasContent) {
                views.setViewVisibility(R.id.llEmptyStatus, android.view.View.GONE)
                views.setViewVisibility(R.id.llStatusContent, android.view.View.VISIBLE)
            } else {
                views.setViewVisibility(R.id.llEmptyStatus, android.view.View.VISIBLE)
                views.setViewVisibility(R.id.llStatusContent, android.view.View.GONE)
            }
        }
        
        /**
         * String.format uses the default locale, so the decimal separator follows the device, for
         * example "62,3" in some locales. The when is exhaustive over DecimalType, so a new
         * constant forces a change here.
         */
        private fun formatWeight(weight: Double, decimalType: DecimalType): String {
            return when (decimalType) {
                DecimalType.ONE -> String.format("%.1f", weight)
                DecimalType.TWO -> String.format("%.2f", weight)
            }
        }
        
        /**
         * Exhaustive over WeightUnit; the string is appended straight after the number, and no
         * space is added here.
         */
        private fun getUnitText(context: Context, weightUnit: WeightUnit): String {
            return when (weightUnit) {
                WeightUnit.JIN -> context.getString(R.string.jin_unit)
                WeightUnit.KG -> context.getString(R.string.kilogram_unit)
                WeightUnit.POUND -> context.getString(R.string.pound_unit)
                WeightUnit.STONE -> context.getString(R.string.stone_unit)
            }
        }
        
        /**
         * Refreshes every placed instance of this provider outside the system update cycle, for
         * example after the stored data has changed.
         */
        fun updateAllWidgets(context: Context) {
            try {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val componentName = ComponentName(context, WeightStatusSummaryWidget::class.java)
                val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
                
                for (appWidgetId in appWidgetIds) {
                    updateAppWidget(context, appWidgetManager, appWidgetId)
                }
            } catch (e: Exception) {
                // The try wraps the whole loop, so an exception on one instance skips the
                // remaining ids, and the error is only logged.
                L.e("WeightStatusSummaryWidget", "Error updating all widgets: ${e.message}")
            }
        }
    }
}
