/*
 * Builds the "More" tab as one scrolling Compose column that stacks, in order, the user header,
 * the weight-goal card, a VIP card, a promotion row, four settings sections and a footer. The
 * blocks read from activity-scoped view models (MoreViewModel, and HomeViewModel in SectionsBlock)
 * and move between screens through LocalNavController routes. In inspection mode each block builds
 * its own nav controller, config, user or model so previews render without the app's providers.
 * Bottom-sheet dialogs all follow one pattern: GlobalDialog.show returns an item, and the sheet's
 * close callbacks pass that same item back to GlobalDialog.dismiss. The only local arithmetic is
 * calProgress, which turns the initial, target and newest weights into a 0..1 fraction for the
 * goal bar.
 */
package emmo.golite.app.ui.screen.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import emmo.golite.app.F
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.GlobalDialogItem
import emmo.golite.app.view.dialog.SetTargetDialog
import emmo.golite.app.viewmodel.MoreViewModel
import emmo.golite.base.view.CustomBottomSheet
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.ninePatchBackground
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.GLAvatar
import emmo.golite.app.view.LoadingDialog
import emmo.golite.app.view.dialog.SetNicknameDialog
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontFamily
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.expand.glClick
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.toDisplayString
import emmo.golite.app.expand.withAdd
import emmo.golite.app.ui.LocalAppConfig
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.view.RoundedProgressBar
import emmo.golite.app.utils.IntentUtils
import emmo.golite.app.view.IconTextSectionGroup
import emmo.golite.app.view.SectionGroupData
import emmo.golite.app.view.SettingItem
import emmo.golite.app.view.dialog.BloggerDialog
import emmo.golite.app.view.dialog.ContactUsDialog
import emmo.golite.app.viewmodel.HomeViewModel
import emmo.golite.app.utils.AppVersion
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import emmo.golite.app.constant.GLColor
import emmo.golite.app.entity.User
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.view.VipBadge
import emmo.golite.base.extensions.toYmdCN
import androidx.compose.ui.platform.LocalDensity
import emmo.golite.app.expand.navigateToVip
import emmo.golite.app.ui.theme.colorGLOrange2
import emmo.golite.app.view.GLResImage
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.ColorFilter
import androidx.navigation.NavHostController
import emmo.golite.app.view.GLBackground

/**
 * Root of the tab. The order of the children below is the order on screen. Because
 * statusBarsPadding and navigationBarsPadding come after verticalScroll, the inset padding belongs
 * to the scrolled content and scrolls away with it.
 */
@Composable
fun MoreScreen() {
    // Previews get a standalone model; at runtime the model is scoped to the activity
    val model: MoreViewModel = if (LocalInspectionMode.current) {
        MoreViewModel(true)
    } else {
        // Using the activity as the ViewModelStoreOwner makes every caller that passes the same
        // activity get one shared MoreViewModel. The cast requires the host to be a
        // ComponentActivity; any other host makes it throw.
        viewModel(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        UserInfoBlock(model)
        // This trailing lambda becomes TargetBlock's click handler, so tapping anywhere on the
        // goal card opens the target-setting sheet.
        TargetBlock(model) {
            var dialogItem: GlobalDialogItem? = null
            // The closures below read dialogItem when they are invoked, not when they are created.
            // By then show() has returned and the variable holds the item they must dismiss.
            dialogItem = GlobalDialog.show { callback ->
                CustomBottomSheet(callback, {
                    GlobalDialog.dismiss(dialogItem)
                }) {
                    SetTargetDialog(
                        onClose = {
                            GlobalDialog.dismiss(dialogItem)
                        },
                        onTargetSet = { _, _ ->
                            GlobalDialog.dismiss(dialogItem)
                            })
                }
            }
        }

        Spacer(Modifier.height(20.dp))

        // F.isVip() is read on each composition, and its result picks which of the two cards
        // occupies this slot.
        if (F.isVip()) {
            VipStatusCard()
        } else {
            VipPromotionCard()
        }

        Spacer(Modifier.height(20.dp))

        AmWayCard()

        Spacer(Modifier.height(20.dp))
        // SectionsBlock builds its own navigation and model lookups and needs nothing from this
        // screen's model.
        SectionsBlock()
        BottomBlock()
    }
}

/*
 * User info block on the more screen: the check-in streak, the avatar with its hint bubble,
 * the nickname line and the uploading dialog.
 */
@Composable
fun UserInfoBlock(viewModel: MoreViewModel) {
    // Previews have no app-provided controller, so a remembered local one is used. Its navigate
    // calls go nowhere useful but keep the click lambdas compilable.
    val navController =
        if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    // Shared with AvatarClickAction, which shows it while the new avatar uploads.
    val showLoadingState = remember { mutableStateOf(false) }
    // Delegating to the same State object means a write from the LoadingDialog dismiss callback
    // and one from AvatarClickAction both update a single flag.
    var showLoading by showLoadingState
    // The scope follows this composable's lifetime, so any coroutine launched with it through
    // AvatarClickAction is cancelled when the block leaves composition.
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 50.dp)
                .padding(start = 20.dp)
            ,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Pill with the check-in streak. Tapping it opens the CheckIn route.
            Row(
                modifier = Modifier
                    .background(Color.White, shape = RoundedCornerShape(20.dp))
                    .padding(horizontal = 13.dp, vertical = 5.dp)
                    .glScaleClick {
                        navController.navigate(Screen.CheckIn.route)
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.mipmap.ic_sign_fire),
                    contentDescription = null,
                    modifier = Modifier.size(23.dp)
                )
                Spacer(modifier = Modifier.width(3.dp))
                // The streak count is shown as a raw number with no unit or label.
                Text(
                    text = "${viewModel.continuousCheckInDays}",
                    style = TextStyle(
                        color = colorGLBlack,
                        fontSize = 20.sp,
                        fontFamily = fontRoundedHeavy
                    )
                )
            }
        }
        // ConstraintLayout is used so the hint bubble can be placed relative to the avatar instead
        // of to the parent.
        ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
            val (small_step, avatar) = createRefs()
            // The bubble is centred on the avatar by linking both its start and end to the avatar.
            // The offset then shifts the drawn result 20dp left and 20dp down without changing the
            // constraints. Step-based autosize shrinks the text from 13sp toward 8sp until it fits
            // in two lines within the 125dp maximum width.
            BasicText(
                stringResource(R.string.record_small_step),
                modifier = Modifier
                    .offset(x = (-20).dp, y = 20.dp)
                    .widthIn(min = 0.dp, max = 125.dp)
                    .ninePatchBackground(LocalContext.current, R.drawable.ic_hint_bubble)
                    .constrainAs(small_step) {
                        start.linkTo(avatar.start)
                        end.linkTo(avatar.end)
                        // The bubble's bottom is tied to the avatar's top edge with a negative
                        // margin. Together with the 20dp downward offset, this lets the bubble sit
                        // against or over the avatar's upper edge.
                        bottom.linkTo(avatar.top, (-33).dp)
                    },
                style = TextStyle(
                    color = Color(0xffff8c00),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W500,
                    lineHeight = 16.sp
                ),
                maxLines = 2,
                autoSize = TextAutoSize.StepBased(8.sp, 13.sp)
            );
            // A fixed 135dp square, centred horizontally because it is linked to both parent
            // edges. The avatar image and the ring are both drawn inside it.
            Box(contentAlignment = Alignment.TopStart, modifier = Modifier
                .size(135.dp)
                .constrainAs(avatar) {
                    end.linkTo(parent.end)
                    start.linkTo(parent.start)
                }
                .glScaleClick(onClick = remember(navController, viewModel) {
                    AvatarClickAction(navController, scope, viewModel, showLoadingState)
                })
            ) {
                // The 1dp inset keeps the circular image just inside the ring that is drawn over
                // it next.
                GLAvatar(
                    avatarUrl = viewModel.avatarPath, modifier = Modifier
                        .padding(1.dp)
                        .fillMaxSize()
                        .clip(CircleShape)
                );
                // This box is declared after the avatar, so it draws on top: a white 4dp circular
                // border over the image's edge.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .border(
                            4.dp, Color.White,
                            CircleShape
                        )
                )
            }
        }
        // An empty nickname shows the placeholder resource. Otherwise the name is shown with a
        // leading "@", for example "amy" becomes "@amy".
        Text(
            text = if (viewModel.nickname.isEmpty())
                stringResource(id = R.string.nickname) else "@" + viewModel.nickname,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 13.dp)
                .glScaleClick {
                    // Only logged-in users get the nickname sheet. Anyone else is sent to the
                    // Login route instead.
                    if (F.isLogin()) {
                        // The sheet closes itself through the item returned by show()
                        var dialog: GlobalDialogItem? = null
                        dialog = GlobalDialog.show { visible ->
                            CustomBottomSheet(visible, { GlobalDialog.dismiss(dialog) }) {
                                // Both onClose and the trailing callback dismiss the same item, so
                                // closing and saving end the sheet the same way.
                                SetNicknameDialog(onClose = { GlobalDialog.dismiss(dialog) }) {
                                    GlobalDialog.dismiss(dialog)
                                }
                            }
                        }
                    } else {
                        navController.navigate(Screen.Login.route)
                    }
                },
            color = Color(0xffc9760f),
            fontSize = 19.sp,
            style = TextStyle(
                fontWeight = FontWeight.W800,
            ),
        )
    }
    // Placed outside the Column so it takes no layout space. A dismiss request from the dialog
    // clears the shared flag.
    LoadingDialog(visible = showLoading, message = stringResource(R.string.uploading)) {
        showLoading = false
    }
}

/**
 * Goal card. It shows a progress bar plus initial weight, target weight and change. Every tap on
 * the card calls function, and the default empty lambda makes taps do nothing.
 */
@Composable
fun TargetBlock(model: MoreViewModel, function: () -> Unit = {}) {
    // Previews use a fixed config from AppConfigProvider because LocalAppConfig is not provided
    // there.
    val appConfig = if (LocalInspectionMode.current) {
        AppConfigProvider.previewAppConfig
    } else {
        LocalAppConfig.current
    }
    var progress by remember {
        mutableStateOf(0f)
    }
    // The order of modifiers matters. The outer padding forms margins outside the card, then the
    // rounded background is drawn, then clip limits the click ripple to the rounded shape.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .padding(start = GLDimens.pageMargin, top = 25.dp, end = GLDimens.pageMargin)
            .fillMaxWidth()
            .background(colorResource(R.color.setting_bg_color), shape = RoundedCornerShape(30.dp))
            .clip(RoundedCornerShape(30.dp))
            .glClick {
                function()
            }) {
        Row(
            modifier = Modifier
                .padding(start = 16.dp, top = 12.dp, end = 16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Image(
                    painter = painterResource(R.mipmap.ic_zan),
                    contentDescription = null,
                    modifier = Modifier
                        .size(22.dp)
                        .padding(end = 4.dp)
                )
                Text(
                    stringResource(id = R.string.total_goal),
                    style = TextStyle(
                        fontFamily = FontFamily.Default,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFF393A3C)
                    )
                )
            }
            Spacer(modifier = Modifier.width(15.dp))
            // calProgress is re-evaluated on each recomposition from the model's current weights,
            // so the bar follows any change to them.
            RoundedProgressBar(
                progress = calProgress(model),
                modifier = Modifier.weight(1f),
                barHeight = 10.dp,
                trackColor = Color(0xFFF0F0F0),
                progressColor = colorResource(R.color.gl_orange),
                height = 26.dp
            )
            Spacer(modifier = Modifier.width(15.dp))
        }
        Row(
            modifier = Modifier.padding(top = 14.dp, bottom = 14.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            val weightStyle = TextStyle(
                fontFamily = fontRoundedMedium,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = colorResource(R.color.gl_black)
            )

            val topStyle = TextStyle(
                fontSize = 13.sp,
                fontWeight = FontWeight.W400,
                color = colorResource(R.color.gl_black_60)
            )
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Each weight passes through kg2Unit, then glDecimalString, and the unit text from
                // appConfig.weightUnit is appended, so the figures follow the configured unit.
                Text(
                    text = (model.initWeight.kg2Unit()).glDecimalString()
                            + appConfig.weightUnit.toDisplayString(), style = weightStyle
                )
                Spacer(Modifier.height(5.dp))
                Text(text = stringResource(R.string.initial_weight), style = topStyle)
            }
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = (model.targetWeight.kg2Unit()).glDecimalString()
                            + appConfig.weightUnit.toDisplayString(),
                    style = weightStyle
                )
                Spacer(Modifier.height(5.dp))
                Text(text = stringResource(R.string.target_weight), style = topStyle)
            }
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A newestWeight of exactly 0.0 is treated as no reading and shows "-". Otherwise
                // the text is newest minus initial with withAdd formatting. The colour is orange
                // for a positive difference and green for zero or negative. Example: initial 70
                // and newest 68 give -2, which is shown in green.
                Text(
                    text = if (model.newestWeight == 0.0) "-" else ((model.newestWeight - model.initWeight).kg2Unit()
                        .withAdd() + appConfig.weightUnit.toDisplayString()),
                    style = weightStyle,
                    color = colorResource(if (model.newestWeight - model.initWeight > 0) R.color.gl_orange else R.color.gl_green),
                )
                Spacer(Modifier.height(5.dp))
                Text(text = stringResource(R.string.change), style = topStyle)
            }
        }
    }
}

// Share of the way from the initial to the target weight, clamped to 0..1.
private fun calProgress(model: MoreViewModel): Float {
    val targetWeight = model.targetWeight
    val initWeight = model.initWeight
    val newestWeight = model.newestWeight
    // Zero newest weight counts as no reading yet, so the bar stays empty, matching the "-" in the
    // change column.
    if (newestWeight == 0.0) {
        return 0f
    } else {
        // Works for both losing and gaining goals because numerator and denominator share a sign
        // when moving toward the target. Example: initial 80, target 70, newest 75 gives 5/10 =
        // 0.5. Initial 60, target 65, newest 62 gives -2/-5 = 0.4. Newest 82 against 80→70 gives
        // -0.2, clamped to 0. Newest 68 gives 1.2, clamped to 1.
        val fl =
            (initWeight - newestWeight).toFloat() / (initWeight - targetWeight).toFloat()
        if (fl > 1f) {
            return 1f
        } else if (fl < 0f) {
            return 0f
        } else {
            return fl
        }
    }
}

/**
 * Builds four titled groups of SettingItem rows (data, settings, support, others) and renders them
 * with IconTextSectionGroup in that order, separated by 20dp spacers.
 */
@Composable
fun SectionsBlock() {
    val inspectionMode = LocalInspectionMode.current
    val homeViewModel = if (inspectionMode) HomeViewModel() else viewModel<HomeViewModel>(LocalActivity.current as ComponentActivity)
    val navController = if (inspectionMode) rememberNavController() else LocalNavController.current

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each onClick is remembered with navController as its key, so the lambdas keep the same
        // identity across recompositions while the controller is unchanged.
        val basicData = SectionGroupData(
            title = stringResource(R.string.data),
            items = listOf(
                SettingItem(
                    icon = R.mipmap.ic_more_my_data,
                    title = stringResource(R.string.my_profile),
                    onClick = remember(navController) { { navController.navigate(Screen.MyInfo.route) } }
                ),
                SettingItem(
                    icon = R.mipmap.ic_more_pic,
                    title = stringResource(R.string.gallery),
                    onClick = remember(navController) { { navController.navigate(Screen.Gallery.route) } }
                ),
                SettingItem(
                    icon = R.mipmap.ic_more_backup,
                    title = stringResource(R.string.data_backup),
                    onClick = remember(navController) { { navController.navigate(Screen.Backup.route) } }
                )
            )
        )
        // remember keeps the SectionGroupData from the first composition. Data rebuilt in later
        // passes is not shown unless this state is written. The same holds for settingItems and
        // serviceItems, while moreItems is used directly on every pass.
        val basicItems = remember { mutableStateOf(basicData) }
        val settingData = SectionGroupData(
            title = stringResource(R.string.settings),
            items = listOf(
                SettingItem(
                    icon = R.mipmap.ic_more_notice,
                    title = stringResource(R.string.remind_me),
                    onClick = remember(navController) { { navController.navigate(Screen.Remind.route) } }
                ),
                SettingItem(
                    icon = R.mipmap.ic_more_preference,
                    title = stringResource(R.string.preference_settings),
                    onClick = remember(navController) { { navController.navigate(Screen.Preference.route) } }
                ),
                SettingItem(
                    icon = R.mipmap.ic_more_unit,
                    title = stringResource(R.string.unit),
                    onClick = remember(navController) { { navController.navigate(Screen.Unit.route) } }
                ),
                SettingItem(
                    icon = R.mipmap.ic_more_heart,
                    title = stringResource(R.string.your_original_intention),
                    onClick = remember(navController) { { navController.navigate(Screen.Origin.route) } }
                ),
                SettingItem(
                    icon = R.mipmap.ic_more_widget,
                    title = stringResource(R.string.widget),
                    onClick = remember(navController) { { navController.navigate(Screen.Widget.route) } }
                )
            )
        )
        val settingItems = remember { mutableStateOf(settingData) }
        // Both URLs are empty in previews, so the Web routes built below receive an empty url
        // there.
        val privacyUrl = if (inspectionMode) "" else stringResource(R.string.privacy_url)
        val termsOfServiceUrl = if (inspectionMode) "" else stringResource(R.string.terms_url)
        val serviceData = SectionGroupData(
            title = stringResource(R.string.support),
            items = listOf(
                SettingItem(
                    icon = R.mipmap.ic_more_message,
                    title = stringResource(R.string.contact_us),
                    onClick = remember {
                        {
                            // lateinit lets the dismiss lambdas name the dialog before show()
                            // returns. They read it only when a user closes the sheet, which
                            // happens after the assignment.
                            lateinit var dialog: GlobalDialogItem
                            dialog = GlobalDialog.show {
                                CustomBottomSheet(show = it, onDismiss = { GlobalDialog.dismiss(dialog) }) { ContactUsDialog(onClose = { GlobalDialog.dismiss(dialog) }) }
                            }
                        }
                    }
                ),
                SettingItem(
                    icon = R.mipmap.ic_more_privacy,
                    title = stringResource(R.string.privacy_policy),
                    onClick = remember(navController, privacyUrl) { { navController.navigate(Screen.Web.createRoute(url = privacyUrl)) } }
                ),
                SettingItem(
                    icon = R.mipmap.ic_more_terms,
                    title = stringResource(R.string.terms_of_service),
                    onClick = remember(navController, termsOfServiceUrl) { { navController.navigate(Screen.Web.createRoute(url = termsOfServiceUrl)) } }
                )
            )
        )
        val moreItems = SectionGroupData(
            title = stringResource(R.string.others),
            items = listOf(
                SettingItem(
                    icon = R.mipmap.ic_more_story,
                    title = stringResource(R.string.our_story),
                    onClick = remember(navController) { { navController.navigate(Screen.Web.createRoute(assetPath = "story_html/OurStory.html")) } }
                ),
                SettingItem(
                    icon = R.mipmap.ic_more_kol,
                    title = stringResource(R.string.kol_cooperation),
                    onClick = remember { { lateinit var dialog: GlobalDialogItem; dialog = GlobalDialog.show { visible -> CustomBottomSheet(show = visible, onDismiss = { GlobalDialog.dismiss(dialog) }) { BloggerDialog(onClose = { GlobalDialog.dismiss(dialog) }) } } } }
                ),
                SettingItem(
                    icon = R.mipmap.ic_more_advice,
                    title = stringResource(R.string.suggestions_and_encouragement),
                    onClick = remember { { IntentUtils.jumpMarketDetail(F.app) } }
                )
            )
        )
        val serviceItems = remember { mutableStateOf(serviceData) }
        // The groups are drawn from the state values, which stay as they were built on the first
        // composition.
        IconTextSectionGroup(sectionGroupData = basicItems.value)
        Spacer(modifier = Modifier.height(20.dp))
        IconTextSectionGroup(sectionGroupData = settingItems.value)
        Spacer(modifier = Modifier.height(20.dp))
        IconTextSectionGroup(sectionGroupData = serviceItems.value)
        Spacer(modifier = Modifier.height(20.dp))
        IconTextSectionGroup(sectionGroupData = moreItems)
    }
}

// The bottom block of the More screen: the logo, the slogan and the copyright lines.

@Composable
fun BottomBlock() {
    Column (
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally    ){
        // Footer content is centred horizontally by the Column's alignment.
        Spacer(modifier = Modifier.height(26.dp))
        Image(painter = painterResource(id = R.mipmap.ic_more_bottom_logo),
            contentDescription = null,
            modifier = Modifier
                .width(48.dp)
                .height(30.dp)
        )
        Spacer(modifier = Modifier.height(15.dp))
        Text(text = "Less weight. More you.",style = TextStyle(
            color = colorResource(id = R.color.gl_black),
            fontSize = 11.sp,
            fontFamily = fontRoundedHeavy
        ))
        Spacer(modifier = Modifier.height(15.dp))
        Text(text = "By Acme Corp", color = colorResource(id = R.color.gl_black_60), fontSize = 9.sp, style = TextStyle(fontWeight = FontWeight.W500))
        Spacer(modifier = Modifier.height(5.dp))
        // The version text comes from AppVersion() and is read on each composition.
        Text(text = "Copyright\u00a9 2026 GoLite ${AppVersion()}", color = colorResource(id = R.color.gl_black_60), fontSize = 9.sp, style = TextStyle(fontWeight = FontWeight.W500))
        // The 100dp spacer leaves empty room at the end of the scroll so the last lines can be
        // scrolled clear of the bottom edge.
        Spacer(modifier = Modifier.height(100.dp))
    }
}

/**
 * Card shown to VIP users. It pairs the brand title and badge with the membership type and, for
 * non-lifetime plans, an expiry line.
 */
@Composable
fun VipStatusCard() {
    // In preview, a local nav controller and a default User take the place of LocalNavController
    // and F.user.
    val isPreview = LocalInspectionMode.current
    val navController = if (isPreview) rememberNavController() else LocalNavController.current
    // Previews use a default User, so vipType and vipEndTime come from its defaults.
    val user = if (isPreview) User() else F.user

    // 会员类型："1" 终身，"2" 年付，"4" 月付
    val statusText = when (user.vipType) {
        "1" -> stringResource(R.string.vip_status_lifetime)
        "2" -> stringResource(R.string.vip_status_yearly)
        "4" -> stringResource(R.string.vip_status_monthly)
        else -> stringResource(R.string.vip_status_lifetime)
    }

    // Only "1" counts as lifetime. The other types can show an expiry line.
    val isLifetime = user.vipType == "1"
    // Recomputed only when vipEndTime changes. The value must parse as a Long, which toYmdCN
    // formats, and then the expiry suffix resource is appended. Null, empty or non-numeric values
    // leave the text empty, because a parse failure is caught and ignored.
    val endText = remember(user.vipEndTime) {
        val end = user.vipEndTime
        var text = ""
        if (!end.isNullOrEmpty()) {
            try {
                text = end.toLong().toYmdCN() + loadStringRes(R.string.vip_status_expire)
            } catch (_: Exception) {
            }
        }
        text
    }
    val cardShape = RoundedCornerShape(24.dp)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = GLDimens.pageMargin)
            .clip(cardShape)
            .background(Color.White)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "GOLITE",
                        color = colorGLBlack,
                        fontSize = 20.sp,
                        fontFamily = fontRoundedHeavy
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    VipBadge()
                }
                // The two-line layout appears only when the plan is not lifetime and an expiry
                // text exists. Example: vipType "2" with an unparsable end time falls to the
                // single-line branch.
                if (!isLifetime && endText.isNotEmpty()) {
                    // 非终身会员：有效状态文案单独一行，与到期文案右对齐
                    Column(
                        horizontalAlignment = Alignment.End // 整体右对齐
                    ) {
                        Text(
                            text = statusText,
                            color = GLColor.purple_1,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W600,
                            fontFamily = fontRoundedMedium,
                            textAlign = TextAlign.End,
                            lineHeight = 14.sp
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = endText,
                            color = GLColor.purple_1,
                            fontSize = 12.sp,
                            fontFamily = fontRoundedMedium,
                            textAlign = TextAlign.End,
                            lineHeight = 12.sp
                        )
                    }
                } else {
                    // 终身会员或无到期时间：单行右对齐
                    Text(
                        text = statusText,
                        color = GLColor.purple_1,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W600,
                        fontFamily = fontRoundedMedium,
                        textAlign = TextAlign.End
                    )
                }
            }
        }
    }
}

// VIP promotion card: title row, subtitle, redeem badge and page image; tapping it opens the VIP page.
@Composable
fun VipPromotionCard() {
    // Previews use a local controller because LocalNavController is not provided there.
    val nav = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = GLDimens.pageMargin)
            .glScaleClick {
                nav.navigateToVip()
            }
            .clip(RoundedCornerShape(30.dp))
            .background(Color(0xFFFFEAC7))
    ) {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {

            //golite vip
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "GoLite",
                    fontSize = 27.sp,
                    fontFamily = fontRoundedHeavy,
                    color = colorGLBlack
                )
                Spacer(modifier = Modifier.width(4.dp))
                //vip icon
                VipBadge()
            }
            Spacer(modifier = Modifier.height(4.dp))

            //subtitle
            Text(
                text = stringResource(R.string.vip_promotion_card_subtitle),
                fontSize = with(LocalDensity.current) { 15.dp.toSp() },
                color = colorGLOrange2,
                fontFamily = fontRoundedMedium,
                fontWeight = FontWeight.W500,
                lineHeight = 18.sp
            )
            Spacer(modifier = Modifier.height(16.dp))


            // Pill badge with colours inverted from the card, using the card background as text
            // colour.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(30.dp))
                    .background(colorGLOrange2)
                    .padding(horizontal = 28.dp, vertical = 6.dp)
            ) {
                Text(
                    text = stringResource(R.string.vip_redeem_offer),
                    fontSize = 15.sp,
                    color = Color(0xFFFFEAC7),
                    fontFamily = fontRoundedHeavy
                )
            }
        }
        // Declared after the Column inside the Box, so the image is drawn over the card content,
        // pinned to the top-end corner.
        GLResImage(
            R.mipmap.ic_more_page_vip,
            modifier = Modifier.align(Alignment.TopEnd)
        )
    }
}

/**
 * Single row linking to the Amway route. Its height comes from GLDimens.settingItemHeight, the
 * same constant name the settings rows use.
 */
@Composable
fun AmWayCard() {
    // In previews there is no app-provided controller, so a local one is created
    val navController: NavHostController =
        if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    Row(
        Modifier
            .padding(horizontal = GLDimens.pageMargin)
            .height(GLDimens.settingItemHeight)
            .fillMaxWidth()
            .glScaleClick { navController.navigate(Screen.Amway.route) }
            .clip(RoundedCornerShape(28.dp))
            .background(Color(0xFFFFFEF4)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        // The image fills the row height. scale(1.15f) only enlarges the drawing, so it spills
        // past its slot without changing the layout.
        GLResImage(R.mipmap.ic_more_amway,
                   modifier = Modifier
                       .fillMaxHeight()
                       .padding(start = 6.dp)
                       .scale(1.15f))
        Spacer(Modifier.width(12.dp))
        Text(text = stringResource(R.string.amway_more_title),
             color = colorGLBlack,
             fontWeight = FontWeight.W600)
        // The weighted spacer takes all leftover width, pushing the arrow to the row's end.
        Spacer(Modifier.weight(1f))
        Image(painter = painterResource(id = R.mipmap.ic_more_arrow),
              contentDescription = null,
              modifier = Modifier.size(30.dp),
              colorFilter = ColorFilter.tint(Color(0xFFDADADA)))
        Spacer(Modifier.width(16.dp))
    }
}

/**
 * Preview wrapper. MoreScreen runs in inspection mode here, so every block uses its locally built
 * controller, config, user and models.
 */
@Preview
@Composable
fun MoreScreenPreview() {
    GLBackground(Modifier.fillMaxSize()) {
        MoreScreen()
    }
}
