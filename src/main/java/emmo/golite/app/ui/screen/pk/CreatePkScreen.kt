/*
 * Builds a Compose form for creating a PK from a name, a start date, a duration picked from fixed
 * options and a punishment text. All form values and dialog flags live in remembered state inside
 * CreatePkScreen. The start and end dates are recomputed from that state on every recomposition.
 * Two bottom sheets open when their boolean flags are set. The next button checks the fields in a
 * fixed order and shakes the first invalid one. Otherwise it serializes a PkRoom and the current
 * user to JSON and navigates to the PK detail route in "CREATE_PREVIEW" mode.
 */
package emmo.golite.app.ui.screen.pk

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import com.alibaba.fastjson.JSON
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.net.result.PkRoom
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.extensions.shake
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack40
import emmo.golite.app.ui.theme.colorGLBlack60
import emmo.golite.app.ui.theme.colorGLOrange
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLOutlinedTextField
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTextField
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.dialog.CommonWheelDialog
import emmo.golite.app.view.dialog.WheelDateDialog
import emmo.golite.base.extensions.toYmdCN
import emmo.golite.base.view.CustomBottomSheet
import java.util.Calendar

@Composable
fun CreatePkScreen() {
    // In inspection mode a locally remembered controller is used, otherwise the one from
    // LocalNavController; every popBackStack and navigate call below goes through whichever is
    // chosen.
    val nav = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current

    var name by remember { mutableStateOf("") }
    var punishment by remember { mutableStateOf("") }
    // Starts at the current instant, including the time of day, and is only replaced by a value
    // accepted from the date picker.
    var startTimeMillis by remember { mutableStateOf(System.currentTimeMillis()) }
    var showStartPicker by remember { mutableStateOf(false) }
    // Zero means no duration has been chosen yet; the next button rejects any value of zero or
    // less, and the summary line shows 0.
    var durationDays by remember { mutableStateOf(0) }
    var showDurationPicker by remember { mutableStateOf(false) }
    val softwareKeyboardController = LocalSoftwareKeyboardController.current

    // The next button sets these flags, and the lambda passed to shake clears them, so the same
    // field can shake again on a later tap.
    var showNameError by remember { mutableStateOf(false) }
    var showDurationError by remember { mutableStateOf(false) }
    var showPunishmentError by remember { mutableStateOf(false) }

    // The range is inclusive, so the end day is start plus durationDays minus one days. For 7 days
    // that is start plus 6 × 86,400,000 = 518,400,000 ms. The Long literals keep the product in
    // Long: for 120 days it is 10,281,600,000 ms, which would overflow Int.
    val endTimeMillis = if (durationDays > 0) {
        startTimeMillis + (durationDays - 1) * 24L * 60L * 60L * 1000L
    } else startTimeMillis

    // Both labels are rebuilt on every recomposition, so they follow any change to the start date
    // or duration at once.
    val startText = startTimeMillis.toFormattedDate()
    val endText = endTimeMillis.toFormattedDate()

    GLBackground(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Closing pops the back stack; the entered values are held only in remembered state
            // and are lost.
            GLTitleBar(title = stringResource(R.string.pk_create_title), onBack = { nav.popBackStack() }, style = BackIconStyle.Close)

            Column(modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Spacer(modifier = Modifier.height(24.dp))
                SectionHeader(title = stringResource(R.string.pk_base_info))
                Spacer(modifier = Modifier.height(12.dp))
                // An edit that would make the name longer than 20 characters is dropped entirely,
                // not truncated. Pasting 25 characters leaves the name unchanged.
                GLOutlinedTextField(
                    text = name,
                    placeholder = stringResource(R.string.pk_name_hint),
                    modifier = Modifier
                        .fillMaxWidth()
                        .shake(showNameError, { showNameError = false }),
                    onTextChange = { if (it.length <= 20) name = it }
                )
                Spacer(modifier = Modifier.height(16.dp))

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(text = stringResource(R.string.pk_start_time), color = colorGLBlack60, fontSize = 14.sp, fontWeight = FontWeight.W600, modifier = Modifier.padding(start = 12.dp, bottom = 8.dp))

                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(54.dp)
                                .glScaleClick {
                                    // Hides the keyboard first, then raises the flag that shows
                                    // the start date sheet declared near the end of the function.
                                    softwareKeyboardController?.hide()
                                    showStartPicker = true
                                }
                                .background(Color.White, RoundedCornerShape(27.dp))
                                .padding(horizontal = 16.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(text = startText, color = colorGLBlack, fontSize = 15.sp, fontFamily = fontRoundedBold, modifier = Modifier.align(Alignment.CenterStart))
                            GLResImage(R.mipmap.ic_more_arrow, modifier = Modifier
                                .size(26.dp)
                                .align(Alignment.CenterEnd), color = Color(0xFFD9D9D9))
                        }
                    }

                    Spacer(modifier = Modifier.width(12.dp))

                    // 持续天数
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(text = stringResource(R.string.pk_duration), color = colorGLBlack60, fontSize = 14.sp, fontWeight = FontWeight.W600, modifier = Modifier.padding(start = 12.dp, bottom = 8.dp))

                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(54.dp)
                                .shake(showDurationError, { showDurationError = false })
                                .glScaleClick {
                                    // Same order as the start box: hide the keyboard, then show
                                    // the duration sheet.
                                    softwareKeyboardController?.hide()
                                    showDurationPicker = true
                                }
                                .background(Color.White, RoundedCornerShape(27.dp))
                                .padding(horizontal = 16.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // While no duration is chosen, 0 is drawn in the lighter colour to
                            // mark the field as unset.
                            Text(
                                text = if (durationDays == 0) "0" else durationDays.toString(),
                                color = if (durationDays == 0) colorGLBlack40 else colorGLBlack,
                                fontSize = 15.sp,
                                fontFamily = fontRoundedBold,
                                textAlign = TextAlign.Center
                            )
                            Text(
                                text = stringResource(R.string.pk_duration_unit),
                                color = Color(0xFFD9D9D9),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W600,
                                modifier = Modifier.align(Alignment.CenterEnd)
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(32.dp))
                SectionHeader(title = stringResource(R.string.pk_punishment_title))
                Spacer(modifier = Modifier.height(12.dp))
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .height(150.dp)
                    .shake(showPunishmentError, { showPunishmentError = false })
                    .background(Color.White, RoundedCornerShape(30.dp)), contentAlignment = Alignment.TopStart) {
                    // The same reject-whole-edit rule applies here with a 100 character limit.
                    GLTextField(text = punishment, hint = stringResource(R.string.pk_punishment_hint), modifier = Modifier.fillMaxSize(), onTextChange = { if (it.length <= 100) punishment = it })
                }

                Spacer(modifier = Modifier.weight(1f))

                Spacer(modifier = Modifier.height(20.dp))
                // Produces a line such as "prefix: start - end, total prefix 7 unit", with the
                // dates and the day count in orange and the connecting text in grey.
                val rangeText = buildAnnotatedString {
                    withStyle(SpanStyle(color = colorGLBlack40)) { append(stringResource(R.string.pk_time_range_prefix) + ": ") }
                    withStyle(SpanStyle(color = colorGLOrange)) { append("$startText - $endText") }
                    withStyle(SpanStyle(color = colorGLBlack40)) { append(", " + stringResource(R.string.pk_duration_total_prefix) + " ") }
                    withStyle(SpanStyle(color = colorGLOrange)) { append(durationDays.toString()) }
                    withStyle(SpanStyle(color = colorGLBlack40)) { append(" " + stringResource(R.string.pk_duration_unit)) }
                }
                Text(modifier = Modifier.fillMaxWidth(), text = rangeText, fontSize = 13.sp, fontWeight = FontWeight.W600, textAlign = TextAlign.Center)
                Spacer(modifier = Modifier.height(16.dp))

                GLResImage(R.mipmap.ic_next, modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(70.dp)
                    .height(62.dp)
                    .glScaleClick {
                        // Only the first failing check raises its flag, in the order name,
                        // duration, punishment. The trim checks reject whitespace-only input, but
                        // the untrimmed name and punishment are the ones sent on.
                        if (name.trim().isEmpty()) {
                            showNameError = true
                        } else if (durationDays <= 0) {
                            showDurationError = true
                        } else if (punishment.trim().isEmpty()) {
                            showPunishmentError = true
                        } else {
                            // The start date is sent as its epoch-millisecond value in string
                            // form, and the duration as a decimal string.
                            val pkStr = JSON.toJSONString(
                                PkRoom(
                                    pkName = name,
                                    penalties = punishment,
                                    startDate = startTimeMillis.toString(),
                                    durationDays = durationDays.toString()
                                )
                            )
                            val userJson = JSON.toJSONString(F.user)
                            // Both JSON strings and the "CREATE_PREVIEW" mode are passed through
                            // Screen.PkDetail.createRoute; nothing is saved on this screen.
                            nav.navigate(Screen.PkDetail.createRoute(pkStr, "CREATE_PREVIEW", userJson))
                        }
                    })
                Spacer(modifier = Modifier.height(20.dp))
            }
        }

        CustomBottomSheet(show = showStartPicker, onDismiss = { showStartPicker = false }) {
            WheelDateDialog(
                title = stringResource(R.string.pk_start_time),
                timeMillis = startTimeMillis,
                onClose = { showStartPicker = false },
                onSelectDate = { picked ->
                    val todayStartMillis = Calendar.getInstance().apply {
                        set(Calendar.HOUR_OF_DAY, 0)
                        set(Calendar.MINUTE, 0)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }.timeInMillis
                    if (picked < todayStartMillis) {
                        GlobalTopToast.showMessage(loadStringRes(R.string.pk_start_time_past_error))
                    } else {
                        startTimeMillis = picked
                        showStartPicker = false
                    }
                }
            )
        }

        // These are the only durations the UI can produce, so durationDays is either 0 or one of
        // these values.
        val durationOptions = listOf(7, 14, 21, 30, 60, 120)
        CustomBottomSheet(show = showDurationPicker, onDismiss = { showDurationPicker = false }) {
            // indexOf returns -1 while durationDays is still 0, and coerceAtLeast turns that into
            // 0, so the wheel opens on 7.
            val selectedIndex = durationOptions.indexOf(durationDays).coerceAtLeast(0)
            CommonWheelDialog(
                title = stringResource(R.string.pk_duration_select_title),
                initialIndex = selectedIndex,
                valueList = durationOptions.map { it.toString() },
                unit = stringResource(R.string.pk_duration_unit),
                onClose = { showDurationPicker = false },
                onSelect = { idx ->
                    durationDays = durationOptions[idx]
                    showDurationPicker = false
                }
            )
        }
    }
}

@Composable
fun SectionHeader(title: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Spacer(modifier = Modifier.width(12.dp))
        Text(title, color = colorGLBlack60, fontSize = 14.sp, fontWeight = FontWeight.W600)
    }
}

fun Long.toFormattedDate(): String {
    // Both calendars use the default time zone, so the year comparison follows the device's local
    // calendar.
    val startCal = Calendar.getInstance().apply { timeInMillis = this@toFormattedDate }
    val nowCal = Calendar.getInstance()
    val sameYear = startCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)
    // Passes whether the timestamp falls in the current year to toYmdCN. A timestamp in next year
    // gives false, and one later this year gives true.
    return this.toYmdCN(sameYear)
}

@Preview
@Composable
fun CreatePkScreenPreview() {
    // Renders the whole screen. Because LocalInspectionMode is true here, navigation uses the
    // locally remembered controller.
    CreatePkScreen()
}
