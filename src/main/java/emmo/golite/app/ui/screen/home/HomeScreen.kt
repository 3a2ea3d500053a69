/*
 * Builds the main tabbed home screen: an inner navigation host holding five tab destinations, a
 * bottom tab bar, and a stack of bottom sheets that are each opened and closed by a flag. The tab
 * index lives in HomeViewModel. Tapping a tab only updates that index, and an effect that watches
 * it performs the actual navigation through navigateToIndex. Most sheet flags also come from
 * HomeViewModel, while a few live in local state, and the sheets pass data to one another through
 * shared controller objects and view model fields. Fasting, water and caffeine entries move
 * through chains of sheets that end by writing records.
 */
package emmo.golite.app.ui.screen.home

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.tencent.mmkv.MMKV
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.FastingType
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.entity.db.CaffeineRecord
import emmo.golite.app.entity.db.FastingRecord
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.expand.navigateToVip
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.utils.L
import emmo.golite.app.utils.UserStore
import emmo.golite.app.utils.alarm.GLReminderManager
import emmo.golite.app.view.BottomNav
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.dialog.BMIDialog
import emmo.golite.app.view.dialog.BodyFatDialog
import emmo.golite.app.view.dialog.BottomConfirmDialog
import emmo.golite.app.view.dialog.CaloriePlanDialog
import emmo.golite.app.view.dialog.CustomWaterDialog
import emmo.golite.app.view.dialog.EditNoteDialog
import emmo.golite.app.view.dialog.EditWeightBottomSheet
import emmo.golite.app.view.dialog.EditWeightInfoController
import emmo.golite.app.view.dialog.FastingFeelDialog
import emmo.golite.app.view.dialog.SaveFastingController
import emmo.golite.app.view.dialog.SaveFastingDialog
import emmo.golite.app.view.dialog.WaterDialogController
import emmo.golite.app.view.dialog.WheelDateDialog
import emmo.golite.app.view.dialog.WheelDateTimeDialog
import emmo.golite.app.view.dialog.ChooseStickerDialog
import emmo.golite.app.viewmodel.FastingViewModel
import emmo.golite.app.viewmodel.HomeViewModel
import emmo.golite.app.viewmodel.MoreViewModel
import emmo.golite.app.viewmodel.RecordViewModel
import emmo.golite.base.extensions.dateWithCurrentTime
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.view.CustomBottomSheet

/**
 * Each view model is requested from the current activity's ViewModelStore, so any composable that
 * asks that activity for the same type gets the same instance instead of one tied to this screen.
 * The cast fails if the hosting activity is not a ComponentActivity.
 */
@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    homeViewModel: HomeViewModel = viewModel(LocalActivity.current as ComponentActivity),
    recordViewModel: RecordViewModel = viewModel(LocalActivity.current as ComponentActivity),
    moreViewModel: MoreViewModel = viewModel(LocalActivity.current as ComponentActivity),
    fastingViewModel: FastingViewModel = viewModel(LocalActivity.current as ComponentActivity),
) {
    // Drives both the selected BottomNav tab and the navigation effect below, so the view model is
    // the one place that decides which tab is shown.
    val pageIndex by homeViewModel.pageIndex.collectAsState()
    // Read by the water and caffeine sheets as the base date for a new entry, so entries follow
    // the day chosen on the record page.
    val currentSelectDay by recordViewModel.currentSelectDay.collectAsState()

    // 体重弹窗
    val isShowWeightDialog by homeViewModel.isShowWeightDialog.collectAsState()
    val isShowStickerDialog by homeViewModel.isShowStickerDialog.collectAsState()
    // Passed to EditWeightBottomSheet as its starting date each time the weight sheet composes.
    val weightDialogDefaultDate by homeViewModel.weightDialogDefaultDate.collectAsState()
    // The note and date sheets for weight editing are opened from inside EditWeightBottomSheet, so
    // their flags are plain local state and not view model flows. Because they use remember, they
    // reset to false after a configuration change.
    var showNoteDialog by remember { mutableStateOf(false) }
    var showWheelDate by remember { mutableStateOf(false) }

    // BMI弹窗
    val isShowBmiDialog by homeViewModel.isShowBmiDialog.collectAsState()
    // Collected separately from the show flag so the BMI sheet always renders the latest value
    // while it is open.
    val bmiValue by homeViewModel.bmiValue.collectAsState()

    // 断食相关弹窗
    val isShowEndFastingConfirmDialog by homeViewModel.isShowEndFastingConfirmDialog.collectAsState()
    val isShowSaveFastingDialog by homeViewModel.isShowSaveFastingDialog.collectAsState()
    // Each fasting flag gates its own sheet. Together they form one flow: confirm end, then save,
    // with optional start and end time pickers, then feel.
    val isShowFastingStartTimeDialog by homeViewModel.isShowFastingStartTimeDialog.collectAsState()
    val isShowFastingEndTimeDialog by homeViewModel.isShowFastingEndTimeDialog.collectAsState()
    val isShowFastingFeelDialog by homeViewModel.isShowFastingFeelDialog.collectAsState()

    // 种种水弹窗
    val isShowWaterDialog by homeViewModel.isShowWaterDialog.collectAsState()
    // Remembered so that the water sheet and the water time picker work on the same controller
    // across recompositions. The picker reads the date through getDate and writes the chosen date
    // back through setDate.
    val waterDialogController = remember { WaterDialogController() }
    // Subtitle for the water sheet. It is filled only after a caffeine entry is saved, and it is
    // cleared on every way the water sheet closes, so a plain water entry shows no hint.
    var waterHint by remember { mutableStateOf("") }
    val isShowWaterTimeDialog by homeViewModel.isShowWaterTimeDialog.collectAsState()

    // 种种咖啡弹窗
    val isShowCaffeineDialog by homeViewModel.isShowCaffeineDialog.collectAsState()
    // Shared in the same way between the caffeine sheet and the caffeine time picker.
    val caffeineDialogController = remember { CaffeineDialogController() }
    val isShowCaffeineTimeDialog by homeViewModel.isShowCaffeineTimeDialog.collectAsState()

    // 卡路里计划弹窗
    val isShowCaloriePlanDialog by homeViewModel.isShowCaloriePlanDialog.collectAsState()

    // 说明弹窗
    val isShowContactUsDialog by homeViewModel.isShowContactUsDialog.collectAsState()
    val isShowBloggerDialog by homeViewModel.isShowBloggerDialog.collectAsState()

    // Holds setters for the start and end times, which the two fasting time pickers call to push
    // the picked value into SaveFastingDialog.
    val saveFastingController = SaveFastingController()
    // Shared by the weight sheet and its note, sticker and date sheets, which read and write the
    // weight entry's note and date through its getter and setter functions.
    val editWeightInfoController = EditWeightInfoController()

    // 软键盘控制器
    val keyboardController = LocalSoftwareKeyboardController.current

    // The inner controller only switches between the five tabs. App-wide routes such as the VIP
    // page go through globalNavController.
    val navController = rememberNavController()
    val globalNavController = LocalNavController.current
    val context = LocalContext.current

    // Set at most once per install by the first effect below. Plain remember is used, so a
    // configuration change while the prompt is open closes it.
    var showNotificationPrompt by remember { mutableStateOf(false) }

    // 进入主页自动初始化所有提醒，并检查是否需要提示开启通知
    LaunchedEffect(Unit) {
        // Runs once each time HomeScreen enters composition, so reminders are scheduled again on
        // every entry and not only on first install.
        GLReminderManager.setAllReminder(F.app)

        // 检查是否是打开的第二次 APP
        val mmkv = MMKV.defaultMMKV()
        // Counts entries into HomeScreen, not process launches. For example, the stored value goes
        // 0 to 1 on the first entry and 1 to 2 on the second, and only that second entry runs the
        // notification check.
        val openCount = mmkv.getInt("app_open_count", 0) + 1
        mmkv.putInt("app_open_count", openCount)

        // Equality means the check runs on exactly one entry. If that entry is missed, for example
        // because notifications were enabled at that time, the prompt never appears later.
        if (openCount == 2) {
            val hasPrompted = mmkv.getBoolean("has_prompted_notification", false)
            // Reads the system setting for this app at this moment. A user who turns notifications
            // on before the second entry is never prompted.
            val isEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()

            // 如果没开启且没提示过，提示去开启
            if (!isEnabled && !hasPrompted) {
                // The flag is stored before the sheet is shown, so the prompt is not shown again
                // even if the user closes it without acting.
                mmkv.putBoolean("has_prompted_notification", true)
                showNotificationPrompt = true
            }
        }
    }

    // 用 rememberSaveable 保证配置变化不丢失上次页面索引
    var saveableNavIndex by rememberSaveable { mutableStateOf(-1) }

    // Starting at -1 makes the first run navigate whenever pageIndex is a real index. After a
    // configuration change, the restored value already equals pageIndex, so the effect skips
    // navigation and the saved back stack keeps its current tab.
    LaunchedEffect(pageIndex) {
        // Called on every pageIndex change, including the first run, before the comparison. A
        // repeated index still triggers this call but no navigation.
        UserStore.updateUserInfoIfNeeded()
        if (saveableNavIndex != pageIndex) {
            saveableNavIndex = pageIndex
            navigateToIndex(navController, pageIndex)
        }
    }

    GLBackground(modifier.fillMaxSize()) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The start destination is the record tab, which matches index 0 and the fallback used
            // for unknown indexes in navigateToIndex.
            NavHost(navController = navController, startDestination = Screen.HomeRecord.route) {
                // One 200 ms tween is shared by every fade and scale, so all tab changes take the
                // same time.
                val animSpec = tween<Float>(durationMillis = 200)

                // A fade in from fully transparent, combined with a scale from 99.5 percent, gives
                // a slight zoom. The same transition is used for both push and pop, so a tab
                // switch looks the same in either direction.
                val enterTrans: (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition = {
                    fadeIn(animationSpec = animSpec, initialAlpha = 0f) +
                            scaleIn(animationSpec = animSpec, initialScale = 0.995f)
                }
                // Exit is only a fade, so the outgoing tab does not scale while the incoming one
                // grows.
                val exitTrans: (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition = {
                    fadeOut(animationSpec = animSpec, targetAlpha = 0f)
                }

                // Every tab registers the same four transitions. A new tab added here also needs a
                // case in navigateToIndex, or selecting it falls back to the record tab.
                composable(Screen.HomeRecord.route, enterTransition = enterTrans, exitTransition = exitTrans, popEnterTransition = enterTrans, popExitTransition = exitTrans, content = ComposableSingletonsHomeScreen.`lambda$-50437303`)
                composable(Screen.HomeFasting.route, enterTransition = enterTrans, exitTransition = exitTrans, popEnterTransition = enterTrans, popExitTransition = exitTrans, content = ComposableSingletonsHomeScreen.`lambda$134361984`)
                composable(Screen.HomePK.route, enterTransition = enterTrans, exitTransition = exitTrans, popEnterTransition = enterTrans, popExitTransition = exitTrans, content = ComposableSingletonsHomeScreen.`lambda$1276709569`)
                composable(Screen.HomeCoach.route, enterTransition = enterTrans, exitTransition = exitTrans, popEnterTransition = enterTrans, popExitTransition = exitTrans, content = ComposableSingletonsHomeScreen.`lambda$-1875910142`)
                composable(Screen.HomeMore.route, enterTransition = enterTrans, exitTransition = exitTrans, popEnterTransition = enterTrans, popExitTransition = exitTrans, content = ComposableSingletonsHomeScreen.`lambda$-733562557`)
            }

            // 底部导航栏
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding(),
                verticalAlignment = Alignment.Top
            ) {
                // Equal spacers of pageMargin on both sides, with weight(1f) on BottomNav, center
                // the bar and let it fill the remaining width.
                Spacer(modifier = Modifier.width(GLDimens.pageMargin))

                // Only the view model index changes here. The LaunchedEffect on pageIndex performs
                // the navigation, so the tab bar and the shown destination cannot drift apart.
                BottomNav(
                    selectedTab = pageIndex,
                    onTabSelected = { homeViewModel.setPageIndex(it) },
                    modifier = Modifier
                        .weight(1f)
                        .padding(bottom = 15.dp)
                )

                Spacer(modifier = Modifier.width(GLDimens.pageMargin))
            }

            // The sheets are later children of the Box, so each draws above the NavHost and the
            // tab bar. Where two are open at once, the one declared later appears on top, which is
            // why the note, sticker and date sheets follow the weight sheet.
            CustomBottomSheet(
                show = isShowBmiDialog,
                onDismiss = { homeViewModel.hideBmiDialog() }
            ) {
                BMIDialog(
                    bmi = bmiValue,
                    onClose = { homeViewModel.hideBmiDialog() }
                )
            }

            // 弹出编辑体重底部弹窗
            CustomBottomSheet(
                show = isShowWeightDialog,
                onDismiss = { homeViewModel.hideWeightDialog() }
            ) {
                // onEditWeight only hides the sheet and passes the value to L.d. Storing the
                // weight is left to EditWeightBottomSheet and its controller.
                EditWeightBottomSheet(
                    defaultDate = weightDialogDefaultDate,
                    controller = editWeightInfoController,
                    onClose = { homeViewModel.hideWeightDialog() },
                    onEditWeight = {
                        homeViewModel.hideWeightDialog()
                        L.d("体重：$it")
                    },
                    onShowNote = { showNoteDialog = true },
                    onShowDate = { showWheelDate = true },
                    onShowSticker = { homeViewModel.showStickerDialog() }
                )
            }

            // 弹出编辑体重备注圆角弹窗
            CustomBottomSheet(
                show = showNoteDialog,
                onDismiss = {
                    keyboardController?.hide()
                    showNoteDialog = false
                }
            ) {
                // The note is read each time this content composes, so reopening the sheet shows
                // the value last written through setNote.
                val note = editWeightInfoController.getNote.invoke()
                EditNoteDialog(
                    inputText = note,
                    onClose = { showNoteDialog = false },
                    onEditNote = { note ->
                        editWeightInfoController.setNote.invoke(note)
                        showNoteDialog = false
                    }
                )
            }

            // 弹出贴纸弹窗
            CustomBottomSheet(
                show = isShowStickerDialog,
                onDismiss = { homeViewModel.hideStickerDialog() }
            ) {
                // The sticker dialog gets the date currently held by the weight controller, so
                // changing the date in the wheel sheet first changes which day stickers apply to.
                val date = editWeightInfoController.getDate.invoke()
                ChooseStickerDialog(
                    date = date,
                    onDismiss = { homeViewModel.hideStickerDialog() }
                )
            }

            // 弹出时间选择圆角弹窗
            CustomBottomSheet(
                show = showWheelDate,
                onDismiss = { showWheelDate = false },
                dragClose = false
            ) {
                // The wheel starts from the controller's current date, and the selection goes back
                // through setDate. The weight sheet, which reads the same controller, sees the new
                // date.
                val date = editWeightInfoController.getDate.invoke()
                WheelDateDialog(
                    timeMillis = date,
                    onClose = { showWheelDate = false },
                    onSelectDate = { newDate ->
                        editWeightInfoController.setDate.invoke(newDate)
                        showWheelDate = false
                    }
                )
            }

            // 弹出结束断食对话框
            CustomBottomSheet(
                show = isShowEndFastingConfirmDialog,
                onDismiss = { homeViewModel.hideEndFastingConfirmDialog() }
            ) {
                // Confirming swaps this sheet for the save sheet. The fast is not ended here, and
                // closing only dismisses the question.
                BottomConfirmDialog(
                    title = stringResource(R.string.confirm_end_fast),
                    onClose = { homeViewModel.hideEndFastingConfirmDialog() },
                    onConfirm = {
                        homeViewModel.hideEndFastingConfirmDialog()
                        homeViewModel.showSaveFastingDialog()
                    }
                )
            }

            // 弹出保存断食记录弹窗
            CustomBottomSheet(
                show = isShowSaveFastingDialog,
                onDismiss = { homeViewModel.hideSaveFastingDialog() }
            ) {
                // There are two exits. onNotRecord stores the times, closes the sheet and updates
                // the plan without writing a record. onConfirm stores the times but leaves this
                // sheet open underneath the feel sheet, which closes both once a feel is chosen.
                SaveFastingDialog(
                    saveFastingController = saveFastingController,
                    onClose = {
                        homeViewModel.hideSaveFastingDialog()
                    },
                    onNotRecord = { startTime, endTime ->
                        // 保存用户传入的新开始和结束时间
                        homeViewModel.fastingStartTime = startTime
                        homeViewModel.fastingEndTime = endTime
                        homeViewModel.hideSaveFastingDialog()

                        val plan = fastingViewModel.currentFastingPlan.value

                        // 检查plan是否为null
                        if (plan != null) {
                            // A custom plan is deleted once its fast ends. Any other plan
                            // starts its next cycle from the saved end time. With no current plan,
                            // deleteCurrentFastingPlan is still called.
                            if (FastingType.fromValue(plan.type).isCustom) {
                                fastingViewModel.deleteCurrentFastingPlan()
                            } else {
                                // Reads the value assigned a few lines above, so the next cycle
                                // starts at the end time that was just saved, including any edit
                                // made in the end time picker.
                                val currentTime = homeViewModel.fastingEndTime
                                fastingViewModel.restartCycle(currentTime)
                            }

                        } else {
                            fastingViewModel.deleteCurrentFastingPlan()
                        }
                    },
                    onConfirm = { startTime, endTime ->
                        homeViewModel.fastingStartTime = startTime
                        homeViewModel.fastingEndTime = endTime
                        homeViewModel.showFastingFeelDialog()
                    },
                    onChooseStartTime = { homeViewModel.showFastingStartTimeDialog(it) },
                    onChooseEndTime = { homeViewModel.showFastingEndTimeDialog(it) }
                )
            }

            // 弹出断食开始时间设置弹窗
            CustomBottomSheet(
                show = isShowFastingStartTimeDialog,
                onDismiss = { homeViewModel.hideFastingStartTimeDialog() }
            ) {
                // The wheel starts from the view model's start time, but the picked value goes
                // only to saveFastingController. The view model field changes only when the save
                // sheet reports its times through onConfirm or onNotRecord.
                val startTime = homeViewModel.fastingStartTime
                WheelDateTimeDialog(
                    time = startTime,
                    onClose = { homeViewModel.hideFastingStartTimeDialog() },
                    onSelectValue = {
                        saveFastingController.setStartTime.invoke(it)
                        homeViewModel.hideFastingStartTimeDialog()
                    }
                )
            }

            // 弹出断食结束时间设置弹窗
            CustomBottomSheet(
                show = isShowFastingEndTimeDialog,
                onDismiss = { homeViewModel.hideFastingEndTimeDialog() }
            ) {
                // Same pattern as the start picker: it reads the view model's end time and writes
                // the choice into the save sheet's controller.
                val endTime = homeViewModel.fastingEndTime
                WheelDateTimeDialog(
                    time = endTime,
                    onClose = { homeViewModel.hideFastingEndTimeDialog() },
                    onSelectValue = {
                        saveFastingController.setEndTime.invoke(it)
                        homeViewModel.hideFastingEndTimeDialog()
                    }
                )
            }

            // 弹出断食心情弹窗
            CustomBottomSheet(
                show = isShowFastingFeelDialog,
                onDismiss = { homeViewModel.hideFastingFeelDialog() }
            ) {
                // Picking a feel closes both the feel sheet and the still-open save sheet. It then
                // writes one record with an empty note, using the times stored by onConfirm.
                FastingFeelDialog(
                    onClose = { homeViewModel.hideFastingFeelDialog() },
                    onConfirm = { feel ->
                        homeViewModel.hideSaveFastingDialog()
                        homeViewModel.hideFastingFeelDialog()
                        val record = FastingRecord(
                            startDate = homeViewModel.fastingStartTime,
                            endDate = homeViewModel.fastingEndTime,
                            feel = feel,
                            note = ""
                        )
                        FastingRecord.addOrUpdate(record)

                        val plan = fastingViewModel.currentFastingPlan.value

                        // 检查plan是否为null
                        if (plan != null) {
                            // Same plan handling as the not-record path, so a fast ends the same
                            // way for the plan whether or not it was recorded.
                            if (FastingType.fromValue(plan.type).isCustom) {
                                fastingViewModel.deleteCurrentFastingPlan()
                            } else {
                                val currentTime = homeViewModel.fastingEndTime
                                fastingViewModel.restartCycle(currentTime)
                            }

                        } else {
                            fastingViewModel.deleteCurrentFastingPlan()
                        }
                    }
                )
            }

            // 弹出添加水弹窗
            CustomBottomSheet(
                show = isShowWaterDialog,
                onDismiss = {
                    keyboardController?.hide()
                    homeViewModel.hideWaterDialog()
                    waterHint = ""
                },
                dragClose = false
            ) {
                // Computed on each composition from the selected day, so opening the water sheet
                // after changing days uses the new day.
                val currentDate = currentSelectDay.dateWithCurrentTime()
                // The subtitle shows waterHint, which is non-empty only when this sheet was opened
                // right after a caffeine entry.
                CustomWaterDialog(
                    time = currentDate,
                    controller = waterDialogController,
                    onClose = {
                        homeViewModel.hideWaterDialog()
                        waterHint = ""
                    },
                    onChooseTime = { homeViewModel.showWaterTimeDialog() },
                    onChooseValue = { waterValue, time ->
                        homeViewModel.hideWaterDialog()
                        waterHint = ""
                        val record = WaterRecord(
                            date = time,
                            ymd = time.toYmd(),
                            volume = waterValue.toDouble()
                        )
                        WaterRecord.addOrUpdate(record)
                        GlobalTopToast.showMessage("+${waterValue}ml", "💧")
                    },
                    subtitle = waterHint
                )
            }

            // 弹出选择水日期时间圆角弹窗
            CustomBottomSheet(
                show = isShowWaterTimeDialog,
                onDismiss = { homeViewModel.hideWaterTimeDialog() }
            ) {
                // The wheel starts from the water controller's date, and setDate writes the choice
                // back so the water sheet saves with it.
                val date = waterDialogController.getDate.invoke()
                WheelDateTimeDialog(
                    time = date,
                    onClose = { homeViewModel.hideWaterTimeDialog() },
                    onSelectValue = {
                        // 修改完成后写回 controller
                        waterDialogController.setDate.invoke(it)
                        homeViewModel.hideWaterTimeDialog()
                    }
                )
            }

            // 弹出种种咖啡弹窗
            CustomBottomSheet(
                show = isShowCaffeineDialog,
                onDismiss = {
                    keyboardController?.hide()
                    homeViewModel.hideCaffeineDialog()
                },
                dragClose = false
            ) {
                val currentDate = currentSelectDay.dateWithCurrentTime()
                // The controller is shared with the caffeine time picker below in the same way as
                // the water controller.
                CustomCaffeineDialog(
                    date = currentDate,
                    controller = caffeineDialogController,
                    onClose = { homeViewModel.hideCaffeineDialog() },
                    onChooseTime = { homeViewModel.showCaffeineTimeDialog() },
                    onChooseValue = { value, time ->
                        if (!F.isVip()) {
                            keyboardController?.hide()
                            globalNavController.navigateToVip()
                        } else {
                            // The caffeine sheet is hidden before the water sheet opens, so only
                            // one input sheet is visible after saving.
                            homeViewModel.hideCaffeineDialog()

                            val record = CaffeineRecord(
                                date = time,
                                ymd = time.toYmd(),
                                volume = value.toDouble()
                            )
                            // For example, a value of 95 is stored as volume 95.0, and the toast
                            // reads "+95mg".
                            CaffeineRecord.addOrUpdate(record)
                            GlobalTopToast.showMessage("+${value}mg", "☕")
                            // Sets the hint before opening the water sheet, so the water sheet's
                            // first composition already shows it as the subtitle.
                            waterHint = loadStringRes(R.string.caffeine_water_hint)
                            homeViewModel.showWaterDialog()
                        }
                    }
                )
            }

            // 弹出选择种种咖啡日期时间圆角弹窗
            CustomBottomSheet(
                show = isShowCaffeineTimeDialog,
                onDismiss = { homeViewModel.hideCaffeineTimeDialog() }
            ) {
                // Reads and writes the caffeine controller's date, which the caffeine sheet then
                // uses as the entry time.
                val date = caffeineDialogController.getDate.invoke()
                WheelDateTimeDialog(
                    time = date,
                    onClose = { homeViewModel.hideCaffeineTimeDialog() },
                    onSelectValue = {
                        caffeineDialogController.setDate.invoke(it)
                        homeViewModel.hideCaffeineTimeDialog()
                    }
                )
            }

            // 弹出卡路里计划设置弹窗
            CustomBottomSheet(
                show = isShowCaloriePlanDialog,
                onDismiss = { homeViewModel.hideCaloriePlanDialog() }
            ) {
                CaloriePlanDialog(
                    onClose = { homeViewModel.hideCaloriePlanDialog() }
                )
            }

            // 体脂弹窗
            val isShowBodyFatDialog by homeViewModel.isShowBodyFatDialog.collectAsState()
            // Both flows are collected inside the Box content, so their values are read on each
            // recomposition of that content.
            val bodyFatDialogDate by homeViewModel.bodyFatDialogDate.collectAsState()
            CustomBottomSheet(
                show = isShowBodyFatDialog,
                onDismiss = { homeViewModel.hideBodyFatDialog() }
            ) {
                // Saving only updates an existing weight record for that day. If
                // getDayRecordByTime returns null, the body fat value is dropped without a
                // message.
                BodyFatDialog(
                    time = bodyFatDialogDate,
                    onClose = { homeViewModel.hideBodyFatDialog() },
                    onSave = { point ->
                        homeViewModel.hideBodyFatDialog()
                        val record = WeightRecord.getDayRecordByTime(bodyFatDialogDate)
                        if (record != null) {
                            // copy keeps every other field of the day's weight record and replaces
                            // only the body fat value, stamping updatedAt with the current time.
                            val newRecord = record.copy(
                                updatedAt = System.currentTimeMillis(),
                                bfpValue = point
                            )
                            WeightRecord.addOrUpdate(newRecord)
                        }
                    }
                )
            }

            // 开启通知提示弹窗 (复用现有的 BottomConfirmDialog)
            // 开启通知提示
            CustomBottomSheet(
                show = showNotificationPrompt,
                onDismiss = { showNotificationPrompt = false }
            ) {
                // Closing sets the local flag false without touching the stored prompted flag, so
                // the prompt is still not shown again.
                BottomConfirmDialog(
                    title = stringResource(R.string.notification_prompt_title),
                    message = stringResource(R.string.notification_prompt_desc),
                    onClose = { showNotificationPrompt = false },
                    onConfirm = {
                        showNotificationPrompt = false
                        // 跳转到通知设置页面
                        try {
                            // The action string equals Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                            // and the extra equals Settings.EXTRA_APP_PACKAGE, which names this
                            // app's package so the settings page opens for it.
                            val intent = Intent().apply {
                                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                            }
                            // Any exception, such as ActivityNotFoundException on a device without
                            // this settings page, is caught and printed, so the sheet closes and
                            // the app keeps running.
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    },
                    noText = stringResource(R.string.notification_prompt_cancel),
                    yesText = stringResource(R.string.notification_prompt_confirm)
                )
            }
        }
    }
}

/**
 * Maps a tab index to a route and navigates there. For example, index 3 goes to HomeCoach, while
 * -1 or 7 falls back to HomeRecord.
 */
private fun navigateToIndex(controller: NavHostController, index: Int) {
    val route = when(index) {
        0 -> Screen.HomeRecord.route
        1 -> Screen.HomeFasting.route
        2 -> Screen.HomePK.route
        3 -> Screen.HomeCoach.route
        4 -> Screen.HomeMore.route
        else -> Screen.HomeRecord.route
    }
    // launchSingleTop stops a second copy of a tab already on top. Popping up to the start
    // destination with saveState, then restoring state, keeps each tab's saved state when it is
    // reselected. It also keeps the back stack to at most the start tab plus the current tab.
    controller.navigate(route) {
        launchSingleTop = true
        popUpTo(controller.graph.startDestinationId) { saveState = true }
        restoreState = true
    }
}
