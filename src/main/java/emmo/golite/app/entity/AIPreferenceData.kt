/*
 * Holds a user's body-goal, diet and exercise preferences. Every field is nullable and defaults to
 * null, so any subset may be filled.
 */
package emmo.golite.app.entity

data class AIPreferenceData(
    var targetTags: String? = null,            // 身体目标
    var dietaryPattern: List<String>? = null, // 饮食习惯
    var dietaryExperience: String? = null,     // 营养经验
    var dietaryStyle: String? = null,   // 饮食风格
    var sportFrequency: String? = null,        // 运动频率
    var sportExperience: String? = null,       // 运动经验
    var sportStyle: List<String>? = null    // 运动方式
)
