package emmo.golite.app.entity

import emmo.golite.app.constant.DecimalType
import emmo.golite.app.constant.DefaultWeightDisplayTime
import emmo.golite.app.constant.HeightUnit
import emmo.golite.app.constant.WeekStartType
import emmo.golite.app.constant.WeightUnit

//持久化用户偏好，读取一次后缓存
data class AppConfig(
    var weightUnit: WeightUnit,
    var heightUnit: HeightUnit,
    var weekStartType: WeekStartType,
    var decimalType: DecimalType,
    var isVibrate: Boolean,
    var defaultWeightDisplayTime: DefaultWeightDisplayTime,
    var waterTarget: Int,
    var calorieTarget: Int,
    var caloriePlanType: Int,
    var isAiDeepThinking: Boolean,

    )
