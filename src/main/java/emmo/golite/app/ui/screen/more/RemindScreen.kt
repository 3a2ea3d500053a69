/*
 * Shows the user's habit reminders as a scrollable list of cards, or a shaking placeholder image
 * when there are none. Data flows one way: the screen collects the view model's reminder list,
 * turns each record's time and weekday string into one summary line, and sends switch changes back
 * through setEnable. Tapping a card opens the edit route with that record's id. The floating add
 * button shows a notification-permission hint the first time it is tapped and navigates on later
 * taps, using a flag persisted in MMKV.
 */
package emmo.golite.app.ui.screen.more

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.tencent.mmkv.MMKV
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.glClick
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.utils.GLDateUtils
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLSwitch
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.dialog.GLContentDialog
import emmo.golite.app.viewmodel.RemindViewModel

@Composable
fun RemindScreen() {
    // Under preview or inspection there is no navigation host providing LocalNavController, so a
    // local controller is created; real runs use the app's shared controller so back and navigate
    // act on the real back stack.
    val controller = if (LocalInspectionMode.current) {
        rememberNavController()
    } else {
        LocalNavController.current
    }
    // The preview path builds the view model directly instead of asking the ViewModel store, so
    // previews need no owner; real runs get the instance scoped to the current owner, which
    // survives recomposition.
    val viewModel = if (LocalInspectionMode.current) {
        RemindViewModel(true)
    } else {
        viewModel<RemindViewModel>()
    }

    // Collecting as state makes every new list emitted by the view model recompose the screen,
    // including after setEnable changes a record.
    val reminderRecordList by viewModel.reminderRecordList.collectAsState()

    // Kept outside the LazyColumn so the dialog survives list changes; it is only set to true by
    // the add button below.
    val showHintDialog = remember { mutableStateOf(false) }

    val context = LocalContext.current

    val infiniteTransition = rememberInfiniteTransition(label = "shake")

    // The rotation itself comes entirely from the keyframes, so the equal initial and target
    // values only anchor the start and end of each cycle at zero.
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                durationMillis = 1800 // 1.8s 总周期

                // From 0 to 700 ms the angle swings between -11.25 and 11.25 degrees every 100 ms,
                // six swings in all, and returns to 0 at 700 ms.
                0f at 0 using FastOutSlowInEasing

                -11.25f at 100 using FastOutSlowInEasing
                11.25f at 200 using FastOutSlowInEasing
                -11.25f at 300 using FastOutSlowInEasing
                11.25f at 400 using FastOutSlowInEasing
                -11.25f at 500 using FastOutSlowInEasing
                11.25f at 600 using FastOutSlowInEasing
                0f at 700 using FastOutSlowInEasing

                // The zero keyframes from 900 to 1800 ms hold the image still for the remaining
                // 1100 ms, so each Restart cycle is a short shake followed by a pause.
                0f at 900
                0f at 1200
                0f at 1500
                0f at 1800
            },
            repeatMode = RepeatMode.Restart
        ),
        label = "shakeRotation"
    )

    Box(Modifier.fillMaxSize()) {
        GLBackground(Modifier.fillMaxSize()) {
            Column(
                Modifier.statusBarsPadding(),
            ) {
                GLTitleBar(onBack = {
                    controller.popBackStack()
                })
                Column(
                    Modifier
                        .fillMaxSize()
                        .padding(
                            horizontal = GLDimens.pageMargin,
                            vertical = 0.dp,
                        )
                ) {
                    Spacer(Modifier.height(20.dp))
                    Text(
                        stringResource(R.string.my_habit_reminder),
                        fontSize = 25.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(5.dp))
                    Text(
                        stringResource(R.string.habit_record_and_custom_reminder),
                        color = colorResource(R.color.gl_black_60),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W600,
                        lineHeight = 18.sp,
                    )
                    Spacer(Modifier.height(20.dp))

                    Box(Modifier.fillMaxSize()) {
                        // The shake only drives the empty-state image; once any record exists the
                        // list replaces it.
                        if (reminderRecordList.isEmpty()) {
                            GLResImage(
                                R.mipmap.ic_remind_empty,
                                Modifier
                                    .padding(bottom = 100.dp)
                                    .align(Alignment.Center)
                                    .graphicsLayer {
                                        // Rotation is applied in the graphics layer, so the image
                                        // turns while drawing without changing its layout size or
                                        // position.
                                        rotationZ = rotation
                                    }
                            )
                        } else {
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                items(reminderRecordList) {
                                    val time = GLDateUtils.formatHalfDayTime(it.time)

                                    // Weekdays are stored as one comma-separated string. Seven
                                    // entries are treated as every day by count alone. Otherwise
                                    // each known short name maps to its localized label, and
                                    // unknown tokens become empty text. For example, "Mon,Wed,Fri"
                                    // becomes the three labels joined by single spaces.
                                    val days = it.weekdays.split(",")
                                    var daysString = ""
                                    if (days.size == 7) {
                                        // An empty weekdays string splits into one empty entry, so
                                        // it falls into the else branch and yields an empty label
                                        // rather than every day.
                                        daysString = stringResource(R.string.every_day)
                                    } else {
                                        days.forEachIndexed { index, day ->
                                            daysString += when (day) {
                                                "Mon" -> stringResource(R.string.day_1_week)
                                                "Tue" -> stringResource(R.string.day_2_week)
                                                "Wed" -> stringResource(R.string.day_3_week)
                                                "Thu" -> stringResource(R.string.day_4_week)
                                                "Fri" -> stringResource(R.string.day_5_week)
                                                "Sat" -> stringResource(R.string.day_6_week)
                                                "Sun" -> stringResource(R.string.day_7_week)
                                                else -> ""
                                            }
                                            // A space is added after every entry except the last,
                                            // so unknown tokens still leave their separating space
                                            // behind.
                                            if (index != days.size - 1) {
                                                daysString += " "
                                            }
                                        }
                                    }

                                    Row(
                                        Modifier
                                            .fillMaxWidth()
                                            .clip(RoundedCornerShape(20.dp))
                                            .background(Color.White)
                                            .glClick {
                                                // The click is attached before the padding, so the
                                                // whole rounded card, including its 16 dp inner
                                                // margin, responds to taps.
                                                controller.navigate(
                                                    Screen.RemindEdit.createRoute(
                                                        it.id
                                                    )
                                                )
                                            }
                                            .padding(16.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Text(it.emoji, fontSize = 23.sp)
                                        Spacer(Modifier.width(10.dp))
                                        Column(modifier = Modifier.weight(1f)) {
                                            Text(
                                                it.title,
                                                color = colorResource(R.color.gl_black),
                                                fontSize = 14.sp,
                                                fontWeight = FontWeight.W600,
                                            )
                                            // The formatted time and the day label are joined by
                                            // one space. When the day label is empty, the line
                                            // ends with a trailing space.
                                            Text(
                                                "${time} $daysString",
                                                color = colorResource(R.color.gl_black_50),
                                                fontSize = 13.sp,
                                                fontWeight = FontWeight.W500,
                                            )
                                        }
                                        Spacer(Modifier.width(10.dp))
                                        // The switch shows the record's stored isEnable value, so
                                        // it only changes visually once the view model emits an
                                        // updated list.
                                        GLSwitch(it.isEnable) { enable ->
                                            viewModel.setEnable(it, enable)
                                        }
                                    }
                                }
                                // A zero-height item still gets the 12 dp spacedBy gap before it,
                                // which adds that much space below the last card.
                                item {
                                    Spacer(Modifier.fillMaxWidth())
                                }
                            }
                        }
                    }
                }
            }

            // The add button sits outside the content column, so it stays fixed above the
            // navigation bar while the list scrolls beneath it.
            GLResImage(
                R.mipmap.ic_main_add,
                Modifier
                    .padding(bottom = 30.dp)
                    .navigationBarsPadding()
                    .size(56.dp)
                    .align(Alignment.BottomCenter)
                    .glScaleClick(onClick = {
                        val isShowHint = MMKV.defaultMMKV()
                            .decodeBool("is_show_reminder_hint", true)
                        if (isShowHint) {
                            // The flag is cleared as soon as the hint appears, whatever the user
                            // then chooses, so the hint shows once. The tap that shows it does not
                            // navigate; the next tap does.
                            showHintDialog.value = true
                            MMKV.defaultMMKV()
                                .encode("is_show_reminder_hint", false)
                        } else {
                            // The new-record route is built with id 0, while existing cards pass
                            // their own record id to the same route.
                            controller.navigate(Screen.RemindEdit.createRoute(0))
                        }
                    })
            )
        }

        // The dialog is a sibling of the background inside the outer Box, so it is composed only
        // while the flag is true and is dropped as soon as any path resets it.
        if (showHintDialog.value) {
            // Dismissing by back press or an outside tap, cancelling and confirming all reset the
            // same flag, so no path leaves the dialog stuck open.
            Dialog(onDismissRequest = {
                showHintDialog.value = false
            }) {
                // Confirm opens the system's app-details settings page for this package through a
                // package: URI, where the user can manage notification permission, and then closes
                // the dialog.
                GLContentDialog(
                    onCancel = {
                        showHintDialog.value = false
                    },
                    title = stringResource(R.string.open_notification_permission),
                    content = stringResource(R.string.reminder_hint),
                    cancelText = stringResource(R.string.cancel),
                    confirmText = stringResource(R.string.go_to_enable),
                    onConfirm = {
                        context.startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:${context.packageName}")
                            )
                        )
                        showHintDialog.value = false
                    },
                    confirmColor = Color(0xFF0078FD)
                )
            }
        }
    }
}

/**
 * Renders the full screen in the IDE. Inspection mode makes RemindScreen use a local nav
 * controller and a directly constructed view model.
 */
@Preview
@Composable
fun ReminderScreenPreview() {
    RemindScreen()
}
