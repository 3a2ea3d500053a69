/*
 * Builds the coach preference screen from an AIPreferenceViewModel, which supplies the user's
 * profile values, their display strings and the stored preference data. Eleven remembered flags
 * each open one bottom sheet. Profile pickers close their sheet and send the change through
 * saveRemote, which shows the loading dialog until the suspend call ends. Goal, diet-pattern and
 * sport tag dialogs pass their result to the save functions, and card pickers pass a field name
 * and the chosen id to updateCoachUser. On every recomposition the option lists are rebuilt from
 * prefData, with isSelected marking the stored choices, so both the dialogs and the row values
 * follow the saved state.
 */
package emmo.golite.app.ui.screen.coach

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLDarkBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.LoadingDialog
import emmo.golite.app.view.dialog.CardOptionItem
import emmo.golite.app.view.dialog.CardSelectionDialog
import emmo.golite.app.view.dialog.TagGroup
import emmo.golite.app.view.dialog.TagItem
import emmo.golite.app.view.dialog.TagSelectionDialog
import emmo.golite.app.view.dialog.WheelDateDialog
import emmo.golite.app.view.dialog.WheelHeightDialog
import emmo.golite.app.view.dialog.WheelWeightDialog
import emmo.golite.app.viewmodel.AIPreferenceViewModel
import emmo.golite.base.view.CustomBottomSheet
import kotlinx.coroutines.launch

/**
 * The coach's picture of the user: basic profile (saved locally and by editUser) and the goal,
 * diet and sport preferences (saved locally under "ai_preference_data" and read into the prompt).
 */
@Composable
fun AIPreferenceScreen() {
    // In inspection mode (previews) a fresh nav controller is remembered and the view model is
    // built directly with true instead of being taken from the ViewModel store.
    val isInspection = LocalInspectionMode.current
    val navController = if (isInspection) rememberNavController() else LocalNavController.current
    val viewModel = if (isInspection) AIPreferenceViewModel(true) else viewModel<AIPreferenceViewModel>()
    // The scope belongs to this composition, so a save started through saveRemote is cancelled if
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Read once per recomposition; every selection list and row value below is derived from this
    // snapshot.
    val prefData = viewModel.prefData

    // Each flag drives one bottom sheet below; remember keeps them across recompositions only
    // while the screen stays in composition.
    val showBirthdayPicker = remember { mutableStateOf(false) }
    val showHeightPicker = remember { mutableStateOf(false) }
    val showInitialWeightPicker = remember { mutableStateOf(false) }
    val showTargetWeightPicker = remember { mutableStateOf(false) }
    val showTargetPicker = remember { mutableStateOf(false) }
    val showDietStylePicker = remember { mutableStateOf(false) }
    val showDietExperiencePicker = remember { mutableStateOf(false) }
    val showDietaryPicker = remember { mutableStateOf(false) }
    val showSportFrequencyPicker = remember { mutableStateOf(false) }
    val showSportExperiencePicker = remember { mutableStateOf(false) }
    val showSportPicker = remember { mutableStateOf(false) }

    // Profile fields go to the server first; the loading dialog covers the request.
    val saveRemote: (suspend () -> Unit) -> Unit = { action ->
        viewModel.isShowLoading = true
        scope.launch {
            // try/finally clears the loading flag whether action finishes, throws or is cancelled.
            try {
                action()
            } finally {
                viewModel.isShowLoading = false
            }
        }
    }

    // Goal is single-select: only the tag whose id equals the stored targetTags string is marked.
    // Stored "muscleGain" marks that one tag, and null marks none.
    val targetGroups = listOf(
        TagGroup(stringResource(R.string.ai_pref_goal), targetTags().map { it.copy(isSelected = it.id == prefData.targetTags) }, isMultiSelect = false)
    )
    // Keeps both diet groups and marks each tag whose id is in the stored list; a null list marks
    // nothing.
    val dietaryGroups = dietaryPatternGroups().map { group ->
        group.copy(tags = group.tags.map { it.copy(isSelected = prefData.dietaryPattern.orEmpty().contains(it.id)) })
    }
    // Sport style is one untitled multi-select group, marked the same way as the diet pattern.
    val sportGroups = listOf(
        TagGroup(null, sportStyleTags().map { it.copy(isSelected = prefData.sportStyle.orEmpty().contains(it.id)) }, isMultiSelect = true)
    )
    // Card options are marked by equality with the stored single id; a null id marks none.
    val dietStyles = dietStyleOptions().map { it.copy(isSelected = it.id == prefData.dietaryStyle) }
    val dietExperiences = dietExperienceOptions().map { it.copy(isSelected = it.id == prefData.dietaryExperience) }
    val sportFrequencies = sportFrequencyOptions().map { it.copy(isSelected = it.id == prefData.sportFrequency) }
    val sportExperiences = sportExperienceOptions().map { it.copy(isSelected = it.id == prefData.sportExperience) }
    // One flat list of every tag, used by tagTitles for all three tag rows. No tag id appears in
    // more than one of the three sources, so the first match is the only match.
    val allTags = targetGroups.flatMap { it.tags } + dietaryGroups.flatMap { it.tags } + sportGroups.flatMap { it.tags }

    GLDarkBackground(modifier = Modifier.fillMaxSize()) {
        // Status and navigation bar padding keep the title bar and bottom button clear of the
        // system bars.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(CoachColor.bg)
                .statusBarsPadding()
                .navigationBarsPadding()
        ) {
            GLTitleBar(
                style = BackIconStyle.Back,
                isDarkMode = true,
                title = stringResource(R.string.ai_pref_title),
                onBack = { navController.popBackStack() }
            )
            // weight(1f) gives the scrolling list all the height left after the title bar and
            // bottom button, so the button stays pinned below it.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp)
            ) {
                PreferenceHeader(viewModel)

                PreferenceSection(stringResource(R.string.ai_pref_basic_profile)) {
                    // "0" is male and "1" female, as saveSex sends them; an unset sex selects neither.
                    val sexIndex = when (viewModel.user.sex) {
                        "0" -> 0
                        "1" -> 1
                        else -> -1
                    }
                    // Tapping the option that is already selected does nothing; the other one runs
                    // saveSex under the loading dialog.
                    SexRow(sexIndex) { index ->
                        if (index != sexIndex) saveRemote { saveSex(index, viewModel) }
                    }
                    // The display strings come from the view model; an empty one makes the row
                    // show its placeholder.
                    PreferenceRow(stringResource(R.string.ai_pref_birthday), viewModel.birthdayDisplay, stringResource(R.string.ai_pref_ph_birthday)) {
                        showBirthdayPicker.value = true
                    }
                    PreferenceRow(stringResource(R.string.ai_pref_height), viewModel.heightDisplay, stringResource(R.string.ai_pref_ph_height)) {
                        showHeightPicker.value = true
                    }
                    PreferenceRow(stringResource(R.string.ai_pref_start_weight), viewModel.initialWeightDisplay, stringResource(R.string.ai_pref_ph_start_weight)) {
                        showInitialWeightPicker.value = true
                    }
                    PreferenceRow(stringResource(R.string.ai_pref_target_weight), viewModel.targetWeightDisplay, stringResource(R.string.ai_pref_ph_target_weight)) {
                        showTargetWeightPicker.value = true
                    }
                }

                PreferenceSection(stringResource(R.string.ai_pref_target)) {
                    // listOfNotNull turns the single goal id into a list of zero or one items for
                    // tagTitles.
                    PreferenceRow(stringResource(R.string.ai_pref_my_goal), tagTitles(listOfNotNull(prefData.targetTags), allTags), stringResource(R.string.ai_pref_ph_goal)) {
                        showTargetPicker.value = true
                    }
                }

                PreferenceSection(stringResource(R.string.ai_pref_diet)) {
                    // optionTitle maps the stored id to its card title, for example "fatLoss" to
                    // the localized fat-loss title.
                    PreferenceRow(stringResource(R.string.ai_pref_diet_style), optionTitle(prefData.dietaryStyle, dietStyles), stringResource(R.string.ai_pref_ph_diet_style)) {
                        showDietStylePicker.value = true
                    }
                    PreferenceRow(stringResource(R.string.ai_pref_diet_exp), optionTitle(prefData.dietaryExperience, dietExperiences), stringResource(R.string.ai_pref_ph_diet_exp)) {
                        showDietExperiencePicker.value = true
                    }
                    // A stored list such as ["skipBreakfast", "lightDinner"] is shown as both
                    // titles joined by " / ".
                    PreferenceRow(stringResource(R.string.ai_pref_diet_pattern), tagTitles(prefData.dietaryPattern.orEmpty(), allTags), stringResource(R.string.ai_pref_ph_diet_pattern)) {
                        showDietaryPicker.value = true
                    }
                }

                PreferenceSection(stringResource(R.string.ai_pref_sport)) {
                    PreferenceRow(stringResource(R.string.ai_pref_sport_freq), optionTitle(prefData.sportFrequency, sportFrequencies), stringResource(R.string.ai_pref_ph_sport_freq)) {
                        showSportFrequencyPicker.value = true
                    }
                    PreferenceRow(stringResource(R.string.ai_pref_sport_exp), optionTitle(prefData.sportExperience, sportExperiences), stringResource(R.string.ai_pref_ph_sport_exp)) {
                        showSportExperiencePicker.value = true
                    }
                    PreferenceRow(stringResource(R.string.ai_pref_sport_style), tagTitles(prefData.sportStyle.orEmpty(), allTags), stringResource(R.string.ai_pref_ph_sport_style)) {
                        showSportPicker.value = true
                    }
                }
                Spacer(modifier = Modifier.height(20.dp))
            }

            // Back to the coach, which now opens its chat home.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(vertical = 20.dp)
                    .width(166.dp)
                    .height(60.dp)
                    .glScaleClick { navController.popBackStack() }
                    .background(CoachColor.cardBgWithBorder, CircleShape)
                    .border(1.dp, CoachColor.cardBorder, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.ai_pref_start_chat),
                    color = CoachColor.orange,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }
    }

    // Each profile picker hides its sheet before calling saveRemote, so only the loading dialog
    // stays up during the request.
    CustomBottomSheet(showBirthdayPicker.value, { showBirthdayPicker.value = false }) {
        WheelDateDialog(
            title = stringResource(R.string.your_birthday),
            timeMillis = viewModel.user.safeUserBirthday().takeIf { it > 0 } ?: System.currentTimeMillis(),
            isDark = true,
            onClose = { showBirthdayPicker.value = false },
            onSelectDate = { timestamp ->
                showBirthdayPicker.value = false
                saveRemote { UpdateBirthdayAction(timestamp, viewModel).run() }
            }
        )
    }
    CustomBottomSheet(showHeightPicker.value, { showHeightPicker.value = false }) {
        WheelHeightDialog(
            title = stringResource(R.string.select_your_height),
            height = viewModel.user.safeUserHeight().takeIf { it > 0 } ?: 160,
            onClose = { showHeightPicker.value = false },
            onSelectHeight = { height ->
                showHeightPicker.value = false
                saveRemote { UpdateHeightAction(height, viewModel).run() }
            }
        )
    }
    CustomBottomSheet(showInitialWeightPicker.value, { showInitialWeightPicker.value = false }) {
        WheelWeightDialog(
            title = stringResource(R.string.ai_pref_start_weight),
            weight = viewModel.user.safeUserInitialWeight().takeIf { it > 0 } ?: 60.0,
            onClose = { showInitialWeightPicker.value = false },
            onSelectWeight = { weight ->
                showInitialWeightPicker.value = false
                saveRemote { UpdateInitialWeightAction(weight, viewModel).run() }
            }
        )
    }
    CustomBottomSheet(showTargetWeightPicker.value, { showTargetWeightPicker.value = false }) {
        WheelWeightDialog(
            title = stringResource(R.string.ai_pref_target_weight),
            weight = viewModel.user.safeUserTargetWeight().takeIf { it > 0 } ?: 60.0,
            onClose = { showTargetWeightPicker.value = false },
            onSelectWeight = { weight ->
                showTargetWeightPicker.value = false
                saveRemote { saveTargetWeight(viewModel, weight) }
            }
        )
    }

    CustomBottomSheet(showTargetPicker.value, { showTargetPicker.value = false }) {
        TagSelectionDialog(
            title = stringResource(R.string.ai_pref_my_goal),
            groups = targetGroups,
            onDismiss = { showTargetPicker.value = false },
            onConfirm = { saveTargetTags(viewModel, it, showTargetPicker) }
        )
    }
    CustomBottomSheet(showDietaryPicker.value, { showDietaryPicker.value = false }) {
        TagSelectionDialog(
            title = stringResource(R.string.ai_pref_select_dietary_habit),
            groups = dietaryGroups,
            onDismiss = { showDietaryPicker.value = false },
            onConfirm = { saveDietaryPattern(viewModel, it, showDietaryPicker) }
        )
    }
    CustomBottomSheet(showSportPicker.value, { showSportPicker.value = false }) {
        TagSelectionDialog(
            title = stringResource(R.string.ai_pref_select_sport_style),
            groups = sportGroups,
            onDismiss = { showSportPicker.value = false },
            onConfirm = { saveSportStyle(viewModel, it, showSportPicker) }
        )
    }

    // The first argument to updateCoachUser is the stored field name and the second is the chosen
    // card id; these saves show no loading dialog.
    CardPickerSheet(showDietStylePicker, stringResource(R.string.ai_pref_select_dietary_style), dietStyles) {
        viewModel.updateCoachUser("dietaryStyle", it)
    }
    CardPickerSheet(showDietExperiencePicker, stringResource(R.string.ai_pref_select_dietary_experience), dietExperiences) {
        viewModel.updateCoachUser("dietaryExperience", it)
    }
    CardPickerSheet(showSportFrequencyPicker, stringResource(R.string.ai_pref_select_sport_frequency), sportFrequencies) {
        viewModel.updateCoachUser("sportFrequency", it)
    }
    CardPickerSheet(showSportExperiencePicker, stringResource(R.string.ai_pref_select_sport_experience), sportExperiences) {
        viewModel.updateCoachUser("sportExperience", it)
    }

    // Dismissing the dialog only clears the flag; the running save continues and clears it again
    // when it ends.
    LoadingDialog(visible = viewModel.isShowLoading, message = stringResource(R.string.saving)) {
        viewModel.isShowLoading = false
    }
}

/**
 * A card choice is saved as soon as it is tapped, and the sheet closes.
 */
@Composable
private fun CardPickerSheet(
    show: MutableState<Boolean>,
    title: String,
    options: List<CardOptionItem>,
    onSelected: (String) -> Unit
) {
    // The callback runs before the flag is cleared, so the choice is applied in the same click
    // that closes the sheet.
    CustomBottomSheet(show.value, { show.value = false }) {
        CardSelectionDialog(
            title = title,
            options = options,
            onDismiss = { show.value = false },
            onSelected = { id ->
                onSelected(id)
                show.value = false
            }
        )
    }
}

/**
 * Shows the trainer avatar, a fixed heading, a completion bar and its percentage text from the
 * view model.
 */
@Composable
private fun PreferenceHeader(viewModel: AIPreferenceViewModel) {
    // clip comes before background, so the fill follows the rounded corners; the border is then
    // drawn on the same shape.
    Row(
        modifier = Modifier
            .padding(top = 10.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(CoachColor.cardBgWithBorder)
            .border(1.dp, CoachColor.cardBorder, RoundedCornerShape(24.dp))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        GLResImage(
            resId = viewModel.trainer.smallImageRes,
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape),
            scale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = stringResource(R.string.ai_pref_head_title),
                color = CoachColor.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = stringResource(R.string.ai_pref_head_subtitle),
                color = CoachColor.textSecondary,
                fontSize = 13.sp,
                lineHeight = 17.sp
            )
            Spacer(modifier = Modifier.height(10.dp))
            // progress is passed as a lambda, so completeProgress is read when the bar draws.
            LinearProgressIndicator(
                progress = { viewModel.completeProgress },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .clip(CircleShape),
                color = CoachColor.orange,
                trackColor = CoachColor.cardBorder
            )
            Spacer(modifier = Modifier.height(6.dp))
            // completeProgressString is placed into the completion tip string.
            Text(
                text = stringResource(R.string.ai_pref_tip_complete, viewModel.completeProgressString),
                color = CoachColor.orange,
                fontSize = 12.sp,
                fontWeight = FontWeight.W600
            )
        }
    }
}

/**
 * The section title sits above the card; the rows share one rounded card with no dividers between
 * them.
 */
@Composable
private fun PreferenceSection(title: String, content: @Composable () -> Unit) {
    Spacer(modifier = Modifier.height(20.dp))
    Text(
        text = title,
        modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
        color = CoachColor.textSecondary,
        fontSize = 14.sp,
        fontWeight = FontWeight.W600
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(CoachColor.cardBg)
    ) {
        content()
    }
}

/**
 * An empty value shows the placeholder in the secondary colour.
 */
@Composable
private fun PreferenceRow(label: String, value: String, placeholder: String, onClick: () -> Unit) {
    // Fixed at 56 dp, the same height as SexRow, so all rows in a card line up.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .glScaleClick(scale = 0.98f) { onClick() }
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = CoachColor.textPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.W600
        )
        Spacer(modifier = Modifier.width(12.dp))
        // The value takes the remaining width, right-aligned and cut to one line with an ellipsis,
        // so a long tag list never pushes the arrow off the row.
        Text(
            text = value.ifEmpty { placeholder },
            modifier = Modifier.weight(1f),
            color = if (value.isEmpty()) CoachColor.textSecondary else CoachColor.orange,
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.End
        )
        Spacer(modifier = Modifier.width(6.dp))
        GLResImage(
            resId = R.mipmap.ic_small_arrow_right,
            modifier = Modifier.size(12.dp),
            color = CoachColor.textSecondary
        )
    }
}

/**
 * An index of -1 selects neither option; each option reports its own fixed index, 0 for male and 1
 * for female.
 */
@Composable
private fun SexRow(selectedIndex: Int, onSelect: (Int) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.ai_pref_gender),
            modifier = Modifier.weight(1f),
            color = CoachColor.textPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.W600
        )
        SexOption(
            text = stringResource(R.string.ai_pref_male),
            iconRes = if (selectedIndex == 0) R.mipmap.ic_sex_male_choose else R.mipmap.ic_sex_male_unchoose,
            selected = selectedIndex == 0
        ) { onSelect(0) }
        Spacer(modifier = Modifier.width(10.dp))
        SexOption(
            text = stringResource(R.string.ai_pref_female),
            iconRes = if (selectedIndex == 1) R.mipmap.ic_sex_female_choose else R.mipmap.ic_sex_female_unchoose,
            selected = selectedIndex == 1
        ) { onSelect(1) }
    }
}

@Composable
private fun SexOption(text: String, iconRes: Int, selected: Boolean, onClick: () -> Unit) {
    // A selected option is white with black text; an unselected one uses the card colours.
    Row(
        modifier = Modifier
            .height(34.dp)
            .glScaleClick { onClick() }
            .clip(CircleShape)
            .background(if (selected) Color.White else CoachColor.cardBgWithBorder)
            .padding(start = 6.dp, end = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        GLResImage(resId = iconRes, modifier = Modifier.size(22.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = text,
            color = if (selected) Color.Black else CoachColor.textSecondary,
            fontSize = 14.sp,
            fontWeight = FontWeight.W600
        )
    }
}

// Stored ids are shown by their option titles; an unknown stored value is shown as it is.
private fun optionTitle(id: String?, options: List<CardOptionItem>): String =
    id?.let { value -> options.firstOrNull { it.id == value }?.title ?: value } ?: ""

/**
 * Titles are joined in the stored order; an id with no matching tag is shown as it is, and an
 * empty list gives "", which PreferenceRow shows as its placeholder.
 */
private fun tagTitles(ids: List<String>, tags: List<TagItem>): String =
    ids.joinToString(" / ") { id -> tags.firstOrNull { it.id == id }?.title ?: id }

/**
 * The ids are the values stored in prefData and compared for selection; the titles are localized
 * resources, so these lists are built during composition.
 */
@Composable
private fun targetTags() = listOf(
    TagItem("fatLoss", stringResource(R.string.ai_pref_tag_fat_loss)),
    TagItem("reduceFat", stringResource(R.string.ai_pref_tag_reduce_fat)),
    TagItem("muscleGain", stringResource(R.string.ai_pref_tag_muscle_gain)),
    TagItem("bodyShaping", stringResource(R.string.ai_pref_tag_body_shaping)),
    TagItem("maintain", stringResource(R.string.ai_pref_tag_maintain)),
    TagItem("gainWeight", stringResource(R.string.ai_pref_tag_gain_weight)),
    TagItem("checkIn", stringResource(R.string.ai_pref_tag_check_in)),
)

/**
 * Two multi-select groups, habits and restrictions, both marked and displayed from the single
 * dietaryPattern list.
 */
@Composable
private fun dietaryPatternGroups() = listOf(
    TagGroup(
        stringResource(R.string.ai_pref_dietary_habit), listOf(
            TagItem("oneMealADay", stringResource(R.string.ai_pref_tag_one_meal_a_day)),
            TagItem("twoMealsADay", stringResource(R.string.ai_pref_tag_two_meals_a_day)),
            TagItem("threeMealsADay", stringResource(R.string.ai_pref_tag_three_meals_a_day)),
            TagItem("smallFrequentMeals", stringResource(R.string.ai_pref_tag_small_frequent_meals)),
            TagItem("skipBreakfast", stringResource(R.string.ai_pref_tag_skip_breakfast)),
            TagItem("brunchCombine", stringResource(R.string.ai_pref_tag_brunch_combine)),
            TagItem("lightDinner", stringResource(R.string.ai_pref_tag_light_dinner)),
            TagItem("heavyDinner", stringResource(R.string.ai_pref_tag_heavy_dinner)),
        ), isMultiSelect = true
    ),
    TagGroup(
        stringResource(R.string.ai_pref_dietary_restriction), listOf(
            TagItem("intermittentFasting", stringResource(R.string.ai_pref_tag_intermittent_fasting)),
            TagItem("timeRestrictedEating", stringResource(R.string.ai_pref_tag_time_restricted_eating)),
            TagItem("mealReplacement", stringResource(R.string.ai_pref_tag_meal_replacement)),
            TagItem("rawFood", stringResource(R.string.ai_pref_tag_raw_food)),
            TagItem("fruitBased", stringResource(R.string.ai_pref_tag_fruit_based)),
        ), isMultiSelect = true
    ),
)

/**
 * Each id here is a stored sportStyle value.
 */
@Composable
private fun sportStyleTags() = listOf(
    TagItem("aerobic", stringResource(R.string.ai_pref_tag_aerobic)),
    TagItem("strength", stringResource(R.string.ai_pref_tag_strength)),
    TagItem("yoga", stringResource(R.string.ai_pref_tag_yoga)),
    TagItem("swimming", stringResource(R.string.ai_pref_tag_swimming)),
    TagItem("cycling", stringResource(R.string.ai_pref_tag_cycling)),
    TagItem("ball", stringResource(R.string.ai_pref_tag_ball)),
    TagItem("boxing", stringResource(R.string.ai_pref_tag_boxing)),
    TagItem("functional", stringResource(R.string.ai_pref_tag_functional)),
)

/**
 * The ids "fatLoss" and "muscleGain" also appear among the goal tags, but card options are looked
 * up only in their own list, so the two never mix.
 */
@Composable
private fun dietStyleOptions() = listOf(
    CardOptionItem("fatLoss", stringResource(R.string.ai_pref_card_diet_style_fat_loss), R.mipmap.ic_diet_style_fat_loss),
    CardOptionItem("sport", stringResource(R.string.ai_pref_card_diet_style_sport), R.mipmap.ic_diet_style_sport),
    CardOptionItem("muscleGain", stringResource(R.string.ai_pref_card_diet_style_muscle_gain), R.mipmap.ic_diet_style_muscle),
    CardOptionItem("vegetarian", stringResource(R.string.ai_pref_card_diet_style_vegetarian), R.mipmap.ic_diet_style_vege),
)

/**
 * "beginner" and "expert" also appear in the sport experience options; each row resolves titles
 * only against its own list.
 */
@Composable
private fun dietExperienceOptions() = listOf(
    CardOptionItem("beginner", stringResource(R.string.ai_pref_card_diet_exp_beginner), R.mipmap.ic_diet_exp_beginner),
    CardOptionItem("lightControl", stringResource(R.string.ai_pref_card_diet_exp_light_control), R.mipmap.ic_diet_exp_light),
    CardOptionItem("expert", stringResource(R.string.ai_pref_card_diet_exp_expert), R.mipmap.ic_diet_exp_expert),
)

/**
 * Ids are the stored sportFrequency values.
 */
@Composable
private fun sportFrequencyOptions() = listOf(
    CardOptionItem("none", stringResource(R.string.ai_pref_card_sport_freq_none), R.mipmap.ic_sport_freq_none),
    CardOptionItem("oneToTwo", stringResource(R.string.ai_pref_card_sport_freq_one_to_two), R.mipmap.ic_sport_freq_1_2),
    CardOptionItem("threeToFour", stringResource(R.string.ai_pref_card_sport_freq_three_to_four), R.mipmap.ic_sport_freq_3_4),
    CardOptionItem("fiveToSix", stringResource(R.string.ai_pref_card_sport_freq_five_to_six), R.mipmap.ic_sport_freq_5_6),
    CardOptionItem("everyday", stringResource(R.string.ai_pref_card_sport_freq_everyday), R.mipmap.ic_sport_freq_daily),
)

/**
 * Ids are the stored sportExperience values.
 */
@Composable
private fun sportExperienceOptions() = listOf(
    CardOptionItem("beginner", stringResource(R.string.ai_pref_card_sport_exp_beginner), R.mipmap.ic_sport_exp_beginner),
    CardOptionItem("advanced", stringResource(R.string.ai_pref_card_sport_exp_advanced), R.mipmap.ic_sport_exp_advanced),
    CardOptionItem("expert", stringResource(R.string.ai_pref_card_sport_exp_expert), R.mipmap.ic_sport_exp_expert),
)

/**
 * Renders through the inspection-mode branch at the top of AIPreferenceScreen.
 */
@Preview
@Composable
fun AIPreferenceScreenPreview() {
    AIPreferenceScreen()
}
