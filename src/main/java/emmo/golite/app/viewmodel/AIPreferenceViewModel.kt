/*
 * Holds the Compose state behind the AI coach preference questionnaire: the user's basic profile,
 * the stored preference answers, the chosen trainer and ready-made display strings. Profile data
 * comes from UserStore, both once at start and continuously through its flow, and each profile
 * change is written back through UserStore.updateLocalUser. Preference answers live in MMKV as a
 * JSON string under "ai_preference_data": they are read once in loadData and rewritten on every
 * updateCoachUser call. The User and AIPreferenceData values are replaced with copies rather than
 * mutated, so Compose sees each change.
 */
package emmo.golite.app.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSONObject
import com.tencent.mmkv.MMKV
import emmo.golite.app.entity.AIPreferenceData
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.User
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.toDisplayStringByApp
import emmo.golite.app.ui.screen.coach.AITrainer
import emmo.golite.app.utils.L
import emmo.golite.app.utils.UserStore
import emmo.golite.base.extensions.toYmdCN
import kotlinx.coroutines.launch

/**
 * With isPreview true, nothing is loaded and nothing is collected, so every property keeps its
 * default value.
 */
class AIPreferenceViewModel(val isPreview: Boolean = false) : GLViewModel() {

    var user by mutableStateOf<User>(User())
    var prefData by mutableStateOf(AIPreferenceData())
    var trainer by mutableStateOf(AITrainer.TRIANGLE_MAN)
    var isShowLoading by mutableStateOf(false)

    var birthdayDisplay by mutableStateOf("")
    var heightDisplay by mutableStateOf("")
    var initialWeightDisplay by mutableStateOf("")
    var targetWeightDisplay by mutableStateOf("")


    init {
        if (!isPreview) {
            loadData()
            // Each user emitted by the flow replaces user and rebuilds the display strings,
            // keeping them in step with UserStore after the initial load.
            viewModelScope.launch {
                UserStore.userFlow.collect {
                    user = it
                    updateUserDisplays(it)
                }
            }
        }
    }

    /**
     * 计算问卷完成进度
     */
    val completeProgress: Float
        get() {
            // 13 is the 6 fixed basic items plus the 7 preference fields checked below. For
            // example, if only dietaryStyle and sportStyle are filled, the result is 8/13 ≈ 0.615.
            val total = 13f

            // 6 项基础信息固定计为已完成
            var count = 6f

            count += if(prefData.dietaryStyle.isNullOrEmpty()) 0 else 1
            count += if(prefData.dietaryPattern.isNullOrEmpty()) 0 else 1
            count += if(prefData.dietaryExperience.isNullOrEmpty()) 0 else 1
            count += if(prefData.targetTags.isNullOrEmpty()) 0 else 1

            count += if(prefData.sportStyle.isNullOrEmpty()) 0 else 1
            count += if(prefData.sportExperience.isNullOrEmpty()) 0 else 1
            count += if(prefData.sportFrequency.isNullOrEmpty()) 0 else 1

            return (count / total).coerceIn(0f, 1f)
        }

    /**
     * toInt truncates, so 0.615 shows as "61%".
     */
    val completeProgressString get() = "${(completeProgress * 100).toInt()}%"

    private fun loadData() {
        user = UserStore.user

        updateUserDisplays(user)

        trainer = AITrainer.getTrainer()

        val mm = MMKV.defaultMMKV()
        val preference = mm.getString("ai_preference_data", "")
        L.d("preference:$preference")
        // A missing or empty entry, a parse that returns null and a parse that throws all fall
        // back to a default AIPreferenceData.
        if (preference.isNullOrEmpty()) {
            val d = AIPreferenceData()
            prefData = d
        } else {
            try {
                val p = JSONObject.parseObject(preference, AIPreferenceData::class.java)
                if (p != null) {
                    prefData = p
                } else {
                    prefData = AIPreferenceData()
                }
            } catch (e: Exception) {
                prefData = AIPreferenceData()
            }
        }
    }

    private fun updateUserDisplays(u: User) {
        val config = AppConfigProvider.appConfig

        val birthdayTimestamp = u.safeUserBirthday()
        // Zero or negative values give an empty string, so unset fields show blank rather than a
        // bogus value.
        birthdayDisplay = if (birthdayTimestamp > 0) birthdayTimestamp.toYmdCN() else ""

        val heightValue = u.safeUserHeight()
        // Height is shown as stored, with only the unit label appended. Weights below are
        // converted from kg to the configured unit before formatting.
        heightDisplay = if (heightValue > 0) "$heightValue${config.heightUnit.display()}" else ""

        val initial = u.safeUserInitialWeight()
        initialWeightDisplay =
            if (initial > 0) "${initial.kg2Unit().glDecimalString()}${config.weightUnit.toDisplayStringByApp()}" else ""

        val target = u.safeUserTargetWeight()
        targetWeightDisplay =
            if (target > 0) "${target.kg2Unit().glDecimalString()}${config.weightUnit.toDisplayStringByApp()}" else ""
    }

    /**
     * 更新用户性别信息
     */
    fun updateSex(sex: Int) {
        // User keeps these fields as strings, so numeric inputs are converted with toString before
        // the copy.
        user = user.copy(sex = sex.toString())
        UserStore.updateLocalUser(user)
    }

    /**
     * 更新用户生日时间
     */
    fun updateBirthday(timestamp: String) {
        user = user.copy(birthday = timestamp)
        UserStore.updateLocalUser(user)
    }

    /**
     * 更新用户身高
     */
    fun updateHeight(height: Int) {
        user = user.copy(height = height.toString())
        UserStore.updateLocalUser(user)
    }

    /**
     * 更新用户初始体重
     * @param weightKg 千克
     */
    fun updateInitialWeight(weightKg: Double) {
        user = user.copy(initialWeight = weightKg.toString())
        UserStore.updateLocalUser(user)
    }

    /**
     * 更新用户目标体重
     * @param weightKg 千克
     */
    fun updateTargetWeight(weightKg: Double) {
        user = user.copy(targetWeight = weightKg.toString())
        UserStore.updateLocalUser(user)
    }


    /**
     * field must be one of the listed keys, and value must have that field's type (String, or
     * List<String> for sportStyle and dietaryPattern); a mismatched value throws
     * ClassCastException at the cast. An unknown key leaves prefData unchanged but still re-saves
     * it.
     */
    fun updateCoachUser(field: String, value: Any) {
        val newPrefData = when (field) {
            "sportFrequency" -> prefData.copy(sportFrequency = value as String)
            "sportExperience" -> prefData.copy(sportExperience = value as String)
            "sportStyle" -> prefData.copy(sportStyle = value as List<String>)
            "targetTags" -> prefData.copy(targetTags = value as String)
            "dietaryStyle" -> prefData.copy(dietaryStyle = value as String)
            "dietaryExperience" -> prefData.copy(dietaryExperience = value as String)
            "dietaryPattern" -> prefData.copy(dietaryPattern = value as List<String>)
            else -> {
                prefData
            }
        }
        prefData = newPrefData
        val mm = MMKV.defaultMMKV()
        // Saving after every change is what lets loadData restore the answers the next time the
        // view model is created.
        mm.encode("ai_preference_data", JSONObject.toJSONString(newPrefData))
    }
}
