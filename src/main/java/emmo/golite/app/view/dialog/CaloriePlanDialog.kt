/*
 * Shows a bottom dialog where the user picks a daily calorie plan: either the recommended basal
 * metabolic rate for the day being viewed in RecordViewModel, or a custom number they type in. The
 * calorie number and the formula text are worked out once, when the dialog enters composition, by
 * two top-level helpers that read the same weight record and profile fields. Saving either tab
 * writes the same two MMKV keys, replaces AppConfigProvider.appConfig with a copy holding the new
 * target and plan type, then calls model.updateTargetCalorie() and closes. In preview mode,
 * storage and profile lookups are skipped and fixed values are shown.
 */
package emmo.golite.app.view.dialog

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tencent.mmkv.MMKV
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.getPreferWeight
import emmo.golite.app.expand.glRoundRect
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.expand.remove0
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLOrange
import emmo.golite.app.ui.theme.colorGLWhite
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLOutlinedTextField
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLSegmented
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.viewmodel.RecordViewModel
import emmo.golite.base.view.wheelpicker.utils.DateUtils
import java.util.Calendar

@Composable
fun CaloriePlanDialog(
    onClose: () -> Unit,
) {
    // Inspection mode is true only in layout previews; it decides whether to use a stand-alone
    // view model and default values instead of real data.
    val isInPreview = LocalInspectionMode.current
    val model: RecordViewModel = if (isInPreview) {
        RecordViewModel(true)
    } else {
        // The view model is scoped to the hosting activity rather than to this composable, so the
        // dialog works on the same RecordViewModel instance as any other caller that uses that
        // activity as owner, including its currentSelectDay.
        val owner = LocalActivity.current as ComponentActivity
        viewModel<RecordViewModel>(
            viewModelStoreOwner = owner,
            extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras
            else CreationExtras.Empty
        )
    }
    // The tab order matters: index 0 is the recommendation and index 1 is custom, matching the
    // caloriePlanType values written by the two save buttons.
    val tabs = listOf(stringResource(R.string.system_recommendation), stringResource(R.string.custom))
    val appConfig = AppConfigProvider.appConfig
    // The dialog opens on the tab of the plan type already saved in the config.
    val selectIndex = remember { mutableStateOf(AppConfigProvider.appConfig.caloriePlanType) }

    // The text field is prefilled only when the saved plan is custom; 0 stands for "no input" and
    // renders as an empty field.
    val customTarget = remember {
        mutableStateOf(
            if (appConfig.caloriePlanType == 1)
                appConfig.calorieTarget
            else 0
        )
    }

    // Because remember has no key, the recommendation is computed once per opening; a change to
    // currentSelectDay while the dialog is open does not refresh it.
    val recommendCalorie = remember {
        mutableStateOf(
            if (isInPreview) DefaultCaloriePlan
            else calRecommendCalorie(model.currentSelectDay.value)
        )
    }

    // This is also computed once, from the same day as recommendCalorie, so the formula text and
    // the number shown above it come from the same inputs.
    val calCalorieString = remember {
        mutableStateOf(
            if (isInPreview) ""
            else calRecommendCalorieString(model.currentSelectDay.value)
        )
    }

    GLBackground(
        Modifier
            .fillMaxHeight(0.75f),
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.fillMaxHeight()
        ) {
            Spacer(modifier = Modifier.height(10.dp))
            GLTitleBar(
                style = BackIconStyle.Close,
                title = stringResource(
                    R.string.select_calorie_plan
                ),
                onBack = onClose,
            )
            Spacer(modifier = Modifier.height(15.dp))
            GLSegmented(
                items = tabs,
                selectedIndex = selectIndex.value,
                unselectedBgColor = Color(0xFFEDEDED),
                onSelected = { index -> selectIndex.value = index }
            )
            // Only one tab's column is composed at a time; switching tabs keeps customTarget
            // because it is remembered outside the branch.
            if (selectIndex.value == 0) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 18.dp)
                ) {
                    Spacer(modifier = Modifier.height(20.dp))
                    Text(
                        stringResource(R.string.recommended_budget),
                        color = colorGLBlack,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(modifier = Modifier.height(13.dp))
                    Text(
                        "${recommendCalorie.value} kcal",
                        color = Color(0xFF96C97D),
                        fontSize = 40.sp,
                        fontFamily = fontRoundedBold,
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        stringResource(R.string.calorie_plan_info),
                        color = Color(0xFFA0A0A0),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 16.sp
                    )
                    Text(
                        calCalorieString.value,
                        color = colorGLOrange,
                        fontSize = 13.sp,
                        lineHeight = 16.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    // The MMKV writes persist the choice, while updateAppConfig changes the
                    // in-memory copy. The view model is told to refresh only after both hold the
                    // new target, and onClose runs last.
                    GLScaleClickable(
                        onClick = {
                            MMKV.defaultMMKV().encode("calorie_target", recommendCalorie.value)
                            MMKV.defaultMMKV().encode("calorie_plan_type", 0)
                            AppConfigProvider.updateAppConfig(
                                AppConfigProvider.appConfig.copy(
                                    calorieTarget = recommendCalorie.value,
                                    caloriePlanType = 0
                                )
                            )
                            model.updateTargetCalorie()
                            onClose()
                        }
                    ) {
                        Text(
                            stringResource(R.string.save),
                            color = colorGLWhite,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier
                                .fillMaxWidth()
                                .glRoundRect(
                                    horizontal = 0.dp,
                                    vertical = 0.dp,
                                    color = colorGLBlack,
                                    cornerRadius = 28.dp,
                                )
                                .padding(vertical = 16.dp),
                            textAlign = TextAlign.Center,
                        )
                    }
                    Spacer(
                        modifier = Modifier
                            .navigationBarsPadding()
                            .height(40.dp)
                    )
                }
            } else {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                        .padding(horizontal = 18.dp)
                        .weight(1f)
                ) {
                    Spacer(modifier = Modifier.height(20.dp))
                    Text(
                        stringResource(R.string.set_calorie_budget),
                        color = colorGLBlack,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // The field shows the stored Int rather than the raw text, so input like
                    // "0600" is shown as "600".
                    GLOutlinedTextField(
                        text = if (customTarget.value == 0) "" else customTarget.value.toString(),
                        onTextChange = {
                            if (it.isEmpty()) {
                                customTarget.value = 0
                            }
                            if (it.length <= 5 && it.isNotEmpty() && it.toIntOrNull() != null) {
                                customTarget.value = it.toInt()
                            }
                        },
                        placeholder = stringResource(R.string.calorie_budget),
                        suffix = "kcal",
                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                        modifier = Modifier.width(190.dp),
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        stringResource(R.string.enter_custom_calorie_target),
                        color = Color(0xFFA0A0A0),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 17.sp
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    GLScaleClickable(
                        onClick = {
                            if (customTarget.value == 0) {
                                GlobalTopToast.showMessage(loadStringRes(R.string.enter_calorie_budget))
                                return@GLScaleClickable
                            }
                            if (customTarget.value !in 600..4000) {
                                GlobalTopToast.showMessage(loadStringRes(R.string.limit_range) + "${600}-${4000} kcal")
                                return@GLScaleClickable
                            }
                            MMKV.defaultMMKV().encode("calorie_target", customTarget.value)
                            MMKV.defaultMMKV().encode("calorie_plan_type", 1)
                            AppConfigProvider.updateAppConfig(
                                AppConfigProvider.appConfig.copy(
                                    calorieTarget = customTarget.value,
                                    caloriePlanType = 1
                                )
                            )
                            model.updateTargetCalorie()
                            onClose()
                        }
                    ) {
                        Text(
                            stringResource(R.string.save),
                            color = colorGLWhite,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier
                                .fillMaxWidth()
                                .glRoundRect(
                                    color = colorGLBlack,
                                    cornerRadius = 28.dp,
                                )
                                .padding(vertical = 16.dp),
                            textAlign = TextAlign.Center,
                        )
                    }
                    Spacer(
                        modifier = Modifier
                            .navigationBarsPadding()
                            .height(40.dp)
                    )
                }
            }
        }
    }
}

/**
 * Used for preview and whenever the profile lacks weight, height or birthday.
 */
const val DefaultCaloriePlan = 2000

// Basal metabolic rate (Mifflin-St Jeor) from the user's profile and the latest weight record
fun calRecommendCalorie(timestamp: Long): Int {
    // The record lookup is bounded by the end of the given day, so a weight logged later on that
    // same day can still count.
    val recentRecord = WeightRecord.getRecentRecord(DateUtils.getDayEndByTime(timestamp))
    val weight = if (recentRecord != null) {
        recentRecord.getPreferWeight()
    } else {
        // With no weight record, the weight entered in the profile is used.
        F.user.safeUserInitialWeight()
    }
    val height = F.user.safeUserHeight()
    val birthday = F.user.safeUserBirthday()
    val sex = F.user.safeUserSex()
    // Age is the difference between calendar years only. For example, someone born in December
    // 2000 counts as 25 throughout 2025, even before their birthday.
    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    val userYear = Calendar.getInstance().apply {
        timeInMillis = birthday
    }.get(Calendar.YEAR)
    val age = currentYear - userYear

    // This runs after age is already computed, so a birthday of 0L never reaches the formula.
    if (weight == 0.0 || height == 0 || birthday == 0L) return DefaultCaloriePlan

    // Sex 0 uses +5 and every other value uses -161. For example, with weight 70, height 175 and
    // age 30: 700+1093.75-150+5 = 1648.75, truncated to 1648. The other branch gives 1482.
    return if (sex == 0) {
        (10 * weight + 6.25 * height - 5 * age + 5).toInt()
    } else {
        (10 * weight + 6.25 * height - 5 * age - 161).toInt()
    }
}

fun calRecommendCalorieString(timestamp: Long): String {
    // This uses the day end of the given timestamp, the same record lookup as calRecommendCalorie,
    // so the weight shown here matches the one used for the recommended number.
    val recentRecord =
        WeightRecord.getRecentRecord(DateUtils.getDayEndByTime(timestamp))
    val weight = if (recentRecord != null) {
        recentRecord.getPreferWeight()
    } else {
        F.user.safeUserInitialWeight()
    }
    val height = F.user.safeUserHeight()
    val birthday = F.user.safeUserBirthday()
    val sex = F.user.safeUserSex()
    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    val userYear = Calendar.getInstance().apply {
        timeInMillis = birthday
    }.get(Calendar.YEAR)
    val age = currentYear - userYear
    // The check and the inputs match calRecommendCalorie, so this tip appears exactly when the
    // number shown is DefaultCaloriePlan.
    if (weight == 0.0 || height == 0 || birthday == 0L) return loadStringRes(R.string.profile_incomplete_tip)
    if (sex == 0) {
        // The text shows the inputs rather than the result. For weight 70, height 175, age 30 it
        // reads "BMR = 10×70+6.25×175-5×30+5", with the weight formatted through remove0.
        return "BMR = 10×${weight.remove0()}+6.25×${height}-5×${age}+5"
    } else {
        return "BMR = 10×${weight.remove0()}+6.25×${height}-5×${age}-161"
    }
}

@Preview
@Composable
fun CaloriePlanDialogPreview() {
    // Under preview, CaloriePlanDialog uses RecordViewModel(true), shows DefaultCaloriePlan and an
    // empty formula line, and never reads MMKV or the user profile until a save button is clicked.
    CaloriePlanDialog(
        onClose = {}
    )
}
