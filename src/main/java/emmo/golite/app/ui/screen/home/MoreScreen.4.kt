package emmo.golite.app.ui.screen.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.utils.IntentUtils
import emmo.golite.app.view.IconTextSectionGroup
import emmo.golite.app.view.SectionGroupData
import emmo.golite.app.view.SettingItem
import emmo.golite.app.view.dialog.BloggerDialog
import emmo.golite.app.view.dialog.ContactUsDialog
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.GlobalDialogItem
import emmo.golite.app.viewmodel.HomeViewModel
import emmo.golite.base.view.CustomBottomSheet
import androidx.compose.runtime.Composable

/**
 * Renders the four groups of the More screen top to bottom (data, settings, support, others),
 * separated by 20dp gaps.
 */
@Composable
fun SectionsBlock() {
    // Previews have no hosting activity and no provided nav controller, so both are created
    // locally when in inspection mode.
    val inspectionMode = LocalInspectionMode.current
    // Scoping to the activity shares one HomeViewModel instance with other screens of the same
    // activity; the cast fails if the host is not a ComponentActivity.
    val homeViewModel = if (inspectionMode) HomeViewModel() else viewModel<HomeViewModel>(LocalActivity.current as ComponentActivity)
    // A remembered throwaway controller lets previews build the click lambdas without a real
    // navigation graph.
    val navController = if (inspectionMode) rememberNavController() else LocalNavController.current

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val basicData = SectionGroupData(
            sectionName = stringResource(R.string.data),
            settingItems = listOf(
                SettingItem(
                    resId = R.mipmap.ic_more_my_data,
                    text = stringResource(R.string.my_profile),
                    onClick = remember(navController) { { navController.navigate(Screen.MyInfo.route) } }
                ),
                SettingItem(
                    resId = R.mipmap.ic_more_pic,
                    text = stringResource(R.string.gallery),
                    onClick = remember(navController) { { navController.navigate(Screen.Gallery.route) } }
                ),
                SettingItem(
                    resId = R.mipmap.ic_more_backup,
                    text = stringResource(R.string.data_backup),
                    onClick = remember(navController) { { navController.navigate(Screen.Backup.route) } }
                )
            )
        )
        // The state is seeded once from the first composition's data; later recompositions build a
        // new basicData but this holder keeps the original value.
        val basicItems = remember { mutableStateOf(basicData) }
        val settingData = SectionGroupData(
            sectionName = stringResource(R.string.settings),
            settingItems = listOf(
                SettingItem(
                    resId = R.mipmap.ic_more_notice,
                    text = stringResource(R.string.remind_me),
                    onClick = remember(navController) { { navController.navigate(Screen.Remind.route) } }
                ),
                SettingItem(
                    resId = R.mipmap.ic_more_preference,
                    text = stringResource(R.string.preference_settings),
                    onClick = remember(navController) { { navController.navigate(Screen.Preference.route) } }
                ),
                SettingItem(
                    resId = R.mipmap.ic_more_unit,
                    text = stringResource(R.string.unit),
                    onClick = remember(navController) { { navController.navigate(Screen.Unit.route) } }
                ),
                SettingItem(
                    resId = R.mipmap.ic_more_heart,
                    text = stringResource(R.string.your_original_intention),
                    onClick = remember(navController) { { navController.navigate(Screen.Origin.route) } }
                ),
                SettingItem(
                    resId = R.mipmap.ic_more_widget,
                    text = stringResource(R.string.widget),
                    onClick = remember(navController) { { navController.navigate(Screen.Widget.route) } }
                )
            )
        )
        // Same one-time seeding as basicItems: new settingData from later recompositions is not
        // stored here.
        val settingItems = remember { mutableStateOf(settingData) }
        // Resource lookup for the URLs is skipped in previews.
        val privacyUrl = if (inspectionMode) "" else stringResource(R.string.privacy_url)
        val termsOfServiceUrl = if (inspectionMode) "" else stringResource(R.string.terms_url)
        val serviceData = SectionGroupData(
            sectionName = stringResource(R.string.support),
            settingItems = listOf(
                SettingItem(
                    resId = R.mipmap.ic_more_message,
                    text = stringResource(R.string.contact_us),
                    onClick = remember {
                        {
                            // lateinit lets the dismiss callbacks refer to the item that show()
                            // returns; they only run after the assignment below, so the reference
                            // is set by then.
                            lateinit var dialog: GlobalDialogItem
                            // The lambda takes the sheet's visibility flag, which drives
                            // CustomBottomSheet's content; both swipe-dismiss and the close button
                            // remove the same dialog item.
                            dialog = GlobalDialog.show {
                                CustomBottomSheet(contentVisible = it, onDismissRequest = { GlobalDialog.dismiss(dialog) }) { ContactUsDialog(onClose = { GlobalDialog.dismiss(dialog) }) }
                            }
                        }
                    }
                ),
                SettingItem(
                    resId = R.mipmap.ic_more_privacy,
                    text = stringResource(R.string.privacy_policy),
                    onClick = remember(navController, privacyUrl) { { navController.navigate(Screen.Web.createRoute(url = privacyUrl)) } }
                ),
                SettingItem(
                    resId = R.mipmap.ic_more_terms,
                    text = stringResource(R.string.terms_of_service),
                    onClick = remember(navController, termsOfServiceUrl) { { navController.navigate(Screen.Web.createRoute(url = termsOfServiceUrl)) } }
                )
            )
        )
        // Unlike the other groups, this one is not held in remembered state, so it is rebuilt on
        // every recomposition.
        val moreItems = SectionGroupData(
            sectionName = stringResource(R.string.others),
            settingItems = listOf(
                SettingItem(
                    resId = R.mipmap.ic_more_story,
                    text = stringResource(R.string.our_story),
                    onClick = remember(navController) { { navController.navigate(Screen.Web.createRoute(path = "story_html/OurStory.html")) } }
                ),
                SettingItem(
                    resId = R.mipmap.ic_more_kol,
                    text = stringResource(R.string.kol_cooperation),
                    onClick = remember { { lateinit var dialog: GlobalDialogItem; dialog = GlobalDialog.show { visible -> CustomBottomSheet(contentVisible = visible, onDismissRequest = { GlobalDialog.dismiss(dialog) }) { BloggerDialog(close = { GlobalDialog.dismiss(dialog) }) } } } }
                ),
                SettingItem(
                    resId = R.mipmap.ic_more_advice,
                    text = stringResource(R.string.suggestions_and_encouragement),
                    onClick = remember { { IntentUtils.jumpMarketDetail(F.app) } }
                )
            )
        )
        // Same one-time seeding: the URLs captured in the first composition's click lambdas stay
        // in this holder.
        val serviceItems = remember { mutableStateOf(serviceData) }
        IconTextSectionGroup(sectionGroupData = basicItems.value)
        Spacer(modifier = Modifier.height(20.dp))
        IconTextSectionGroup(sectionGroupData = settingItems.value)
        Spacer(modifier = Modifier.height(20.dp))
        IconTextSectionGroup(sectionGroupData = serviceItems.value)
        Spacer(modifier = Modifier.height(20.dp))
        IconTextSectionGroup(sectionGroupData = moreItems)
    }
}
