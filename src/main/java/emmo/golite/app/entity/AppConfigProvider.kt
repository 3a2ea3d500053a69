/*
 * Builds the app's settings from MMKV key-value storage once and keeps them in a shared field. The
 * first read of appConfig loads each setting, using a fallback default for any missing key. If
 * that load throws, the fixed preview settings are kept instead. updateAppConfig replaces only the
 * kept object and writes nothing back to storage.
 */
package emmo.golite.app.entity

import com.tencent.mmkv.MMKV
import emmo.golite.app.constant.DecimalType
import emmo.golite.app.constant.DefaultWeightDisplayTime
import emmo.golite.app.constant.HeightUnit
import emmo.golite.app.constant.WeekStartType
import emmo.golite.app.constant.WeightUnit
import emmo.golite.app.extensions.getDecimalType
import emmo.golite.app.extensions.getDefaultWeightDisplayTime
import emmo.golite.app.extensions.getHeightUnit
import emmo.golite.app.extensions.getWeekStartType
import emmo.golite.app.extensions.getWeightUnit

object AppConfigProvider {
    /**
     * Stays null until the first read of appConfig or a call to updateAppConfig. Setting it back
     * to null makes the next read load from storage again.
     */
    var mAppConfig: AppConfig? = null

    val appConfig: AppConfig get() {
        if (mAppConfig == null) {
            try {
                val mmkv = MMKV.defaultMMKV()
                val weightUnit = mmkv.getInt("weight_unit", WeightUnit.KG.value).getWeightUnit()
                val heightUnit = mmkv.getInt("height_unit", HeightUnit.CM.value).getHeightUnit()
                val weekStartType =
                    mmkv.getInt("week_start_type", WeekStartType.MONDAY.value).getWeekStartType()
                val decimalType =
                    mmkv.getInt("decimal_type", DecimalType.TWO.value).getDecimalType()
                // The stored touch-feedback flag fills the isVibrate field of AppConfig, because
                // it is passed in that position.
                val isOpenKeyFeedback = mmkv.getBoolean("is_open_touch_feedback", true)
                val defaultWeightDisplayTime =
                    mmkv.getInt("default_weight_display_time", DefaultWeightDisplayTime.MORNING.value)
                        .getDefaultWeightDisplayTime()
                val waterTarget = mmkv.getInt("water_target", 2000)
                val calorieTarget = mmkv.getInt("calorie_target", 2000)
                val calPlanType = mmkv.getInt("calorie_plan_type", 0)
                val isAiDeepThinking = mmkv.getBoolean("ai_deep_thinking", false)
                mAppConfig = AppConfig(
                    weightUnit,
                    heightUnit,
                    weekStartType,
                    decimalType,
                    isOpenKeyFeedback,
                    defaultWeightDisplayTime,
                    waterTarget,
                    calorieTarget,
                    calPlanType,
                    isAiDeepThinking
                )
            } catch (e: Exception) {
                // Any exception thrown while reading stores the preview settings here. Later reads
                // then return them and do not try storage again.
                mAppConfig = previewAppConfig
            }
        }
        // Not null here, because both branches above assign mAppConfig.
        return mAppConfig!!
    }

    fun updateAppConfig(appConfig: AppConfig) {
        mAppConfig = appConfig
    }

    /**
     * Builds a new object with fixed default values on every access.
     */
    val previewAppConfig: AppConfig get() {
        return AppConfig(
            WeightUnit.KG,
            HeightUnit.CM,
            WeekStartType.MONDAY,
            DecimalType.ONE,
            true,
            DefaultWeightDisplayTime.MORNING,
            2000,
            2000,
            0,
            false
        )
    }
}
