/*
 * Renders the personal-info screen, where the user edits gender, birthday, height and phone number
 * and can copy their ID, log out or delete the account. Field values are first read from UserStore
 * and kept in remembered Compose state, and each edit opens a bottom sheet. When F.isLogin() is
 * true, an edit is sent through viewModel.apiRequest and is applied to screen state and UserStore
 * only if the result is non-null. Otherwise the edit is written straight to UserStore. The shared
 * viewModel.isShowLoading flag drives the single LoadingDialog at the end, which covers every
 * request.
 */
package emmo.golite.app.ui.screen.more

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.alibaba.fastjson.JSONObject
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.LoadingDialog
import emmo.golite.app.view.SectionColumn
import emmo.golite.app.view.SettingSegmentItem
import emmo.golite.app.view.SettingTextItem
import emmo.golite.app.view.dialog.BottomConfirmDialog
import emmo.golite.app.view.dialog.PhoneLoginBottomSheet
import emmo.golite.app.view.dialog.PhoneLoginMode
import emmo.golite.app.view.dialog.WheelDateDialog
import emmo.golite.app.view.dialog.WheelHeightDialog
import emmo.golite.app.viewmodel.MoreViewModel
import emmo.golite.base.extensions.toYmdCN
import emmo.golite.base.view.CustomBottomSheet
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.runtime.rememberCoroutineScope

/**
 * Holds the screen content as composable lambda values rather than functions, so the same lambda
 * instances can be passed around, as deleteIrreversibleText is passed to the delete dialog.
 */
internal object ComposableSingletonsMyInfoScreen {
    /**
     * Builds one centered sentence from three string resources, with only the middle part drawn in
     * gl_red. It is used as the body of the delete-account confirmation below.
     */
    internal val deleteIrreversibleText: @Composable () -> Unit = {
        Text(
            text = buildAnnotatedString {
                append(stringResource(R.string.delete_account_irreversible_prefix))
                withStyle(SpanStyle(color = colorResource(R.color.gl_red))) {
                    append(stringResource(R.string.delete_account_irreversible_bold))
                }
                append(stringResource(R.string.delete_account_irreversible_suffix))
            },
            color = colorResource(R.color.gl_black_40),
            fontSize = 15.sp,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
        )
    }

    /**
     * Owns all of the screen's UI state as local remembered variables. Every sheet, the loading
     * dialog and the network callbacks read and write these same variables, so a change made in
     * one callback shows up on the next recomposition everywhere.
     */
    internal val myInfoScreenContent: @Composable () -> Unit = {
        val inPreview = LocalInspectionMode.current
        val viewModel = if (inPreview) {
            // In preview or inspection mode there is no activity-backed ViewModelStore, so a view
            // model is constructed directly with the preview flag instead of being looked up.
            MoreViewModel(inPreview)
        } else {
            // Scoping to the activity as the ViewModelStoreOwner returns the same MoreViewModel
            // instance to every screen that asks with this owner. This means isShowLoading is
            // shared state rather than per-screen state.
            viewModel<MoreViewModel>(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
        }
        val navController =
            if (inPreview) {
                // Preview gets a throwaway controller so the back action has something to call. At
                // runtime the app's controller comes from the composition local.
                rememberNavController()
            } else {
                LocalNavController.current
            }
        val coroutineScope = rememberCoroutineScope()
        var genderIndex by remember { mutableStateOf(0) }
        var birthday by remember { mutableStateOf(System.currentTimeMillis()) }
        var height by remember { mutableStateOf(0) }
        var mobile by remember { mutableStateOf("") }
        var showBirthdaySheet by remember { mutableStateOf(false) }
        var showHeightSheet by remember { mutableStateOf(false) }
        var showPhoneBindSheet by remember { mutableStateOf(false) }
        var phoneBindCountdown by remember { mutableStateOf(0) }
        var showLogoutSheet by remember { mutableStateOf(false) }
        var showDeleteSheet by remember { mutableStateOf(false) }
        // Fill the fields from the locally stored user
        LaunchedEffect(Unit) {
            // Runs once per entry into the composition, after the first frame. Until it runs,
            // birthday briefly holds the current time from its initial value.
            val user = UserStore.user
            // Only the stored string "1" maps to tab 1. Null, "0" or any other value falls back to
            // tab 0.
            genderIndex = if (user.sex == "1") 1 else 0
            // A missing or non-numeric birthday becomes 0, which the birthday row treats as not
            // set.
            birthday = user.birthday?.toLongOrNull() ?: 0L
            // A missing or non-numeric height likewise becomes 0, which means not set.
            height = user.height?.toIntOrNull() ?: 0
            mobile = user.mobile ?: ""
        }

        Column(Modifier.statusBarsPadding()) {
            // Back pops this screen off the navigation stack. Logout and delete use the same call
            // after they succeed.
            GLTitleBar(
                title = stringResource(R.string.my_info),
                onBack = { navController.popBackStack() })
            Spacer(Modifier.height(15.dp))
            // Groups the editable rows. The phone row is added only when logged in, or always in
            // preview.
            SectionColumn(modifier = Modifier.padding(start = GLDimens.pageMargin, end = GLDimens.pageMargin)) {
                SettingSegmentItem(
                    title = stringResource(R.string.gender),
                    tabs = listOf(
                        stringResource(R.string.male),
                        stringResource(R.string.female)
                    ),
                    selectedIndex = genderIndex,
                    onTabSelected = {
                        val sexValue = if (it == 0) "0" else "1"
                        if (F.isLogin()) {
                            coroutineScope.launch {
                                val body = JSONObject().apply {
                                    this["userId"] = F.user.userId
                                    this["sex"] = sexValue
                                }
                                // On the logged-in path, genderIndex is left unchanged until the
                                // request finishes. The tab moves only after the server call
                                // returns a non-null result.
                                val result = viewModel.apiRequest { Api.sexRequest(body) }
                                if (result != null) {
                                    genderIndex = it
                                    // The local copy is updated only after a non-null result, so
                                    // stored data follows what the server accepted.
                                    UserStore.updateLocalUser(UserStore.user.copy(sex = sexValue))
                                } else {
                                    // On failure, select the option that was not picked
                                    genderIndex = if (it != 0) 0 else 1
                                }
                            }
                        } else {
                            // Without a login there is no server copy, so the tab and the local
                            // store change immediately.
                            genderIndex = it
                            UserStore.updateLocalUser(UserStore.user.copy(sex = sexValue))
                        }
                    })
                SettingTextItem(
                    title = stringResource(R.string.birthday), content = when {
                        // A birthday of 0 shows the generic settings label instead of a date, so a
                        // missing birthday never appears as the epoch date.
                        birthday == 0L -> stringResource(R.string.settings)
                        else -> birthday.toYmdCN()
                    }) {
                    showBirthdaySheet = true
                }
                SettingTextItem(
                    title = stringResource(R.string.height), content = when {
                        // Example: a height of 175 is shown as 175 followed by the display text of
                        // the configured height unit. A height of 0 shows the settings label
                        // instead.
                        height == 0 -> stringResource(R.string.settings)
                        else -> "$height${AppConfigProvider.appConfig.heightUnit.display()}"
                    }) {
                    showHeightSheet = true
                }
                // Phone binding is offered only to logged-in users. Preview also shows it so the
                // layout can be inspected.
                if (inPreview || F.isLogin()) {
                    SettingTextItem(
                        title = stringResource(R.string.phone_number), content = when {
                            mobile.isEmpty() -> stringResource(R.string.settings)
                            else -> mobile
                        }) {
                        showPhoneBindSheet = true
                    }
                }
            }
            if (inPreview || F.isLogin()) {
                val clipboardManager = LocalClipboardManager.current
                val context = LocalContext.current
                // Falls back to an empty ID when there is none, so the label reads just "ID:" and
                // tapping copies an empty string.
                val userId = F.user.userId ?: ""
                Column(
                    Modifier.fillMaxWidth().padding(horizontal = GLDimens.pageMargin),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(Modifier.height(10.dp))
                    Text(
                        text = "ID:$userId",
                        fontSize = 14.sp,
                        color = colorResource(R.color.gl_black_30),
                        fontWeight = FontWeight.W600,
                        modifier = Modifier.glScaleClick {
                            // Tapping the ID copies it to the system clipboard, and a top toast
                            // confirms the copy.
                            clipboardManager.setText(AnnotatedString(userId))
                            GlobalTopToast.showMessage(context.getString(R.string.copied))
                        })
                    // Takes the leftover height in the column so that the logout button and the
                    // delete link sit toward the bottom of the screen.
                    Spacer(Modifier.weight(1f))
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier.fillMaxWidth(0.7f).height(50.dp).glScaleClick {
                            // Logout does not run on tap. The tap only opens a confirmation sheet,
                            // and the request starts from that sheet's confirm action.
                            showLogoutSheet = true
                        }.clip(RoundedCornerShape(25.dp)).background(color = colorResource(R.color.white))
                    ) {
                        Text(
                            text = stringResource(R.string.logout),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = colorResource(R.color.gl_red_80)
                        )
                    }
                    Spacer(Modifier.height(50.dp))
                    Text(
                        text = stringResource(R.string.delete_account),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W600,
                        color = colorResource(R.color.gl_black_40),
                        style = TextStyle(textDecoration = TextDecoration.Underline),
                        modifier = Modifier.glScaleClick { showDeleteSheet = true })
                    Spacer(Modifier.height(30.dp))
                }
            }
        }
        CustomBottomSheet(showBirthdaySheet, {
            // Each sheet is controlled only by its boolean. Dismissing by gesture or by the close
            // callback both just clear the flag.
            showBirthdaySheet = false
        }, true) {
            WheelDateDialog(
                title = stringResource(R.string.your_birthday),
                timeMillis = birthday,
                onClose = { showBirthdaySheet = false }, onSelectDate = { millis ->
                    if (F.isLogin()) {
                        // The loading flag is raised before the coroutine starts so the dialog
                        // appears at once. Meanwhile the sheet itself closes synchronously further
                        // down, without waiting for the request.
                        viewModel.isShowLoading = true
                        coroutineScope.launch {
                            val body = JSONObject().apply {
                                this["userId"] = F.user.userId
                                this["birthday"] = millis.toString()
                            }
                            // The screen value and store are changed only for a non-null result.
                            // After a failed request the old birthday stays as it was.
                            val result = viewModel.apiRequest { Api.birthday(body) }
                            if (result != null) {
                                birthday = millis
                                UserStore.updateLocalUser(UserStore.user.copy(birthday = millis.toString()))
                            }
                            // Cleared on both outcomes, so a failed request does not leave the
                            // loading dialog stuck open.
                            viewModel.isShowLoading = false
                        }
                    } else {
                        birthday = millis
                        UserStore.updateLocalUser(UserStore.user.copy(birthday = millis.toString()))
                    }
                    showBirthdaySheet = false
                })
        }
        CustomBottomSheet(showHeightSheet, { showHeightSheet = false }, true) {
            // The wheel starts at 160 when no height is stored, because 0 is the not-set marker
            // and would not be a usable starting value.
            WheelHeightDialog(
                title = stringResource(R.string.select_your_height),
                height = if (height > 0) height else 160,
                onClose = { showHeightSheet = false },
                onSelectHeight = { newHeight ->
                    if (F.isLogin()) {
                        viewModel.isShowLoading = true
                        coroutineScope.launch {
                            val body = JSONObject().apply {
                                this["userId"] = F.user.userId
                                this["height"] = newHeight.toString()
                            }
                            // Same pattern as birthday: the request is sent as a string, and state
                            // and store update only on a non-null result.
                            val result = viewModel.apiRequest { Api.height(body) }
                            if (result != null) {
                                height = newHeight
                                UserStore.updateLocalUser(UserStore.user.copy(height = newHeight.toString()))
                            }
                            viewModel.isShowLoading = false
                        }
                    } else {
                        height = newHeight
                        // When logged out, the height is stored locally only, and the sheet still
                        // closes right after.
                        UserStore.updateLocalUser(UserStore.user.copy(height = newHeight.toString()))
                    }
                    showHeightSheet = false
                })
        }
        PhoneLoginBottomSheet(
            visible = showPhoneBindSheet,
            mode = if (mobile.isEmpty()) PhoneLoginMode.BIND else PhoneLoginMode.REBIND,
            countdown = phoneBindCountdown,
            onDismiss = {
                showPhoneBindSheet = false
                phoneBindCountdown = 0
            },
            onLoginClick = { phone, code ->
                viewModel.isShowLoading = true
                coroutineScope.launch {
                    // Sends the phone number and verification code. On success the number is
                    // saved, the sheet closes and the countdown is cleared, so the next opening
                    // starts fresh. On failure the sheet stays open for another try.
                    val result = viewModel.apiRequest { Api.phoneBind(phone, code) }
                    if (result != null) {
                        mobile = phone
                        UserStore.updateLocalUser(UserStore.user.copy(mobile = phone))
                        showPhoneBindSheet = false
                        phoneBindCountdown = 0
                    }
                    viewModel.isShowLoading = false
                }
            },
            onSendCodeClick = { phone ->
                viewModel.isShowLoading = true
                coroutineScope.launch {
                    // A non-null result starts a 60-second resend countdown. Example: it shows 60,
                    // then after each one-second delay it drops by one until it reaches 0.
                    val result = viewModel.apiRequest { Api.sendPhoneCode(phone) }
                    if (result != null) {
                        phoneBindCountdown = 60
                        coroutineScope.launch {
                            // The countdown runs in a child coroutine so the outer one can go on
                            // and clear the loading flag without waiting 60 seconds.
                            while (phoneBindCountdown > 0) {
                                delay(1_000)
                                // This check matters because onDismiss or a successful bind can
                                // set the countdown to 0 during the delay. Without it the value
                                // would go down to -1, and the loop ends on that 0.
                                if (phoneBindCountdown > 0) phoneBindCountdown--
                            }
                        }
                    }
                    viewModel.isShowLoading = false
                }
            })
        CustomBottomSheet(showLogoutSheet, { showLogoutSheet = false }, true) {
            BottomConfirmDialog(
                title = stringResource(R.string.confirm_logout),
                onClose = { showLogoutSheet = false }, onConfirm = {
                    showLogoutSheet = false
                    viewModel.isShowLoading = true
                    coroutineScope.launch {
                        // The logout request body carries only the user ID.
                        val body = JSONObject().apply {
                            this["userId"] = F.user.userId
                        }
                        val resp = viewModel.apiRequest { Api.logout(body) }
                        // Loading is cleared before the result is checked, so it closes even when
                        // the request fails and the user stays on the screen.
                        viewModel.isShowLoading = false
                        if (resp != null) {
                            // The local session is cleared only after the server accepted the
                            // logout, and only then does the screen close.
                            UserStore.localLogout()
                            navController.popBackStack()
                        }
                    }
                })
        }
        CustomBottomSheet(showDeleteSheet, { showDeleteSheet = false }, true) {
            BottomConfirmDialog(
                title = stringResource(R.string.confirm_delete_account),
                content = deleteIrreversibleText,
                onClose = { showDeleteSheet = false }, onConfirm = {
                    showDeleteSheet = false
                    viewModel.isShowLoading = true
                    coroutineScope.launch {
                        // Account deletion follows the same order as logout: request, hide
                        // loading, then clear the local session and pop the screen on a non-null
                        // result.
                        val body = JSONObject().apply { this["userId"] = F.user.userId }
                        val resp = viewModel.apiRequest { Api.deleteAccount(body) }
                        viewModel.isShowLoading = false
                        if (resp != null) {
                            UserStore.localLogout()
                            navController.popBackStack()
                        }
                    }
                })
        }
        LoadingDialog(viewModel.isShowLoading, stringResource(R.string.saving)) {
            // Dismissing the dialog only hides it. Any request already in flight keeps running and
            // still applies its result when it completes.
            viewModel.isShowLoading = false
        }
    }
}
