/*
 * Edits one reminder (an emoji, a title of at most 15 characters, a time of day and a set of
 * weekdays) held in RemindEditViewModel's reminderRecord state. The layout reads every field from
 * the collected record and writes each change back through the view model's setters, so the record
 * stays the single source of what is shown. For a positive id the stored record is loaded first,
 * and a nonzero id also shows a delete link. Saving checks the title, then the time, then the
 * weekdays; the first failure shakes its field and shows a toast, otherwise the record is saved
 * and the screen is popped. Two bottom sheets, opened by boolean flags, pick the emoji and the
 * time.
 */
package emmo.golite.app.ui.screen.more

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.glClick
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.extensions.shake
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.utils.GLDateUtils
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLButton
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTextField
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.dialog.RemindIconBottomSheet
import emmo.golite.app.view.dialog.WheelTimeDialog
import emmo.golite.app.viewmodel.RemindEditViewModel
import emmo.golite.base.view.CustomBottomSheet

@Composable
fun RemindEditScreen(
    id: Long = 0L
) {

    // Under the layout preview tooling the screen creates its own nav controller and a plain view
    // model, instead of reading LocalNavController and the viewModel() store.
    val isPreview = LocalInspectionMode.current
    val navController = if(isPreview) rememberNavController() else LocalNavController.current
    // Outside preview, viewModel() scopes the instance to the current ViewModelStoreOwner, so the
    // edited record survives recomposition and the same instance is returned on later calls.
    val viewModel = if(isPreview) RemindEditViewModel() else viewModel<RemindEditViewModel>()
    // Reading reminderState.value during composition subscribes this screen, so each setter call
    // on the view model recomposes the affected fields. Inside click lambdas the value is read at
    // click time, so validation and toggling always see the latest record.
    val reminderState = viewModel.reminderRecord.collectAsState()
    // These two flags are read by the CustomBottomSheet calls at the end of the outer Box; each
    // sheet's dismiss, close and select callbacks set its flag back to false.
    var showIconBottomSheet = remember { mutableStateOf(false) }
    var showTimeBottomSheet = remember { mutableStateOf(false) }
    // Holds the software keyboard controller, which can be null, so every use goes through ?.
    // calls.
    val focusManager = LocalSoftwareKeyboardController.current
    // Each shake flag is set to true only by a failed save check. The shake modifier gets a
    // callback that sets it back to false, so a second failed save can start the animation again.
    var shakeTitle = remember { mutableStateOf(false) }
    var shakeTime = remember { mutableStateOf(false) }
    var shakeWeekdays = remember { mutableStateOf(false) }

    // Keyed on id, so the record reloads only when the id changes, not on every
    // recomposition. Only positive ids are loaded. An id of 0 leaves the view model's default
    // record for a new reminder.
    DisposableEffect(id) {
        if(id > 0){
            viewModel.loadReminderRecord(id)
        }
        // There is nothing to release when id changes or the screen leaves composition, but
        // DisposableEffect requires an onDispose block as its last expression.
        onDispose { }
    }

    Box(Modifier.fillMaxSize()) {
        GLBackground (Modifier.fillMaxSize()){
            Column(Modifier.statusBarsPadding()){
                //返回
                GLTitleBar(
                    title = stringResource(R.string.add_reminder),
                    style = BackIconStyle.Close,
                    onBack = { navController.popBackStack() }
                )

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = GLDimens.pageMargin)
                    , verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally){
                    //emoji图标
                    Spacer(Modifier.height(50.dp))
                    // The whole 70dp box is the tap target. Hiding the keyboard before the sheet
                    // opens keeps the keyboard from covering the emoji picker.
                    Box(Modifier
                        .size(70.dp)
                        .glScaleClick(
                            onClick = {
                                focusManager?.hide()
                                showIconBottomSheet.value = true
                            }
                        )){
                        // Box draws its children in order, so the green AddCircle badge is painted
                        // on top of the grey emoji circle at its bottom-right corner.
                        Box(Modifier.size(70.dp).background(Color(0xFFEDEDED),CircleShape)){
                            Text(
                                text = reminderState.value.emoji,
                                modifier = Modifier.align(Alignment.Center),
                                fontSize = 25.sp
                            )
                        }
                        Icon(
                            imageVector = Icons.Default.AddCircle,
                            contentDescription = "Checked",
                            modifier = Modifier
                                .size(20.dp)
                                .align(Alignment.BottomEnd),
                            tint = colorResource(R.color.gl_green)
                        )
                    }
                    Spacer(Modifier.height(40.dp))
                    //名称
                    GLTextField(
                        text = reminderState.value.title,
                        onTextChange = {
                            if(it.length <= 15){
                                viewModel.setTitle(it)
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp)
                            .background(Color.White,RoundedCornerShape(25.dp))
                            .shake(shakeTitle.value, { shakeTitle.value = false }),
                        hint = stringResource(R.string.reminder_name_hint)
                    )
                    Spacer(Modifier.height(20.dp))
                    //时间
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp)
                            .clip(RoundedCornerShape(25.dp))
                            .background(Color.White)
                            .shake(shakeTime.value, { shakeTime.value = false })
                            .glClick {
                                focusManager?.hide()
                                showTimeBottomSheet.value = true
                            }
                            .padding(horizontal = 15.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ){
                        Row(Modifier, verticalAlignment = Alignment.CenterVertically) {
                            GLResImage(
                                resId = R.mipmap.ic_fasting_start_time)
                            Spacer(Modifier.width(5.dp))
                            Text(
                                text = stringResource(R.string.time),
                                color = colorResource(R.color.gl_black_90),
                                fontSize = 15.sp,
                                fontWeight = FontWeight.W600
                            )
                        }
                        // The weighted spacer takes the free width, which pushes the time value
                        // and arrow to the right edge of the row.
                        Spacer(Modifier.weight(1f))
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A time of 0 means no time has been set yet, so the placeholder label
                            // is shown. The save check uses the same 0 test.
                            Text(
                                text = if(reminderState.value.time == 0L)
                                    stringResource(R.string.set_time) else
                                    GLDateUtils.formatHalfDayTime(reminderState.value.time),
                                color = colorResource(R.color.gl_black_40),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W600
                            )
                            GLResImage(
                                resId = R.mipmap.ic_small_arrow_right,
                                color = colorResource(R.color.gl_black_50)
                            )
                        }
                    }
                    Spacer(Modifier.height(25.dp))
                    //repeat
                    Text(
                        text = stringResource(R.string.reminder_days_of_week),
                        color = colorResource(R.color.gl_black),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W600
                    )
                    Spacer(Modifier.height(10.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp) ,
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier
                            .shake(shakeWeekdays.value, { shakeWeekdays.value = false })
                    ){
                        // Weekdays are stored as a comma-joined string of fixed English
                        // abbreviations such as "Mon,Wed", whatever labels are shown. i runs from
                        // 1 to 7 with Sunday first, so the shown label index is shifted by one: i
                        // = 1 shows day_7, and i = 2 to 7 show day_1 to day_6.
                        for(i in 1 until 8){
                            val day = when(i){
                                1 -> "Sun"
                                2 -> "Mon"
                                3 -> "Tue"
                                4 -> "Wed"
                                5 -> "Thu"
                                6 -> "Fri"
                                7 -> "Sat"
                                else -> ""
                            }
                            // Splitting an empty weekdays string gives [""], which matches no
                            // abbreviation, so no circle is selected for a new reminder.
                            val selected = reminderState.value.weekdays.split(",").contains(day)
                            GLScaleClickable(
                                modifier = Modifier.size(40.dp),
                                onClick = {
                                    val currentWeekdays = reminderState.value.weekdays.split(",").filter { it.isNotEmpty() }.toMutableList()
                                    if (currentWeekdays.contains(day)) currentWeekdays.remove(day) else currentWeekdays.add(day)
                                    viewModel.setWeekdays(currentWeekdays.joinToString(","))

                                }
                            ) {
                                // Selected days are filled orange with white text, and unselected
                                // ones are grey with dark text, both based on the selected value
                                // computed for this recomposition.
                                Box(modifier = Modifier
                                    .fillMaxSize()
                                    .background(if(selected) Color(0xFFFCA943) else Color(0xFFEDEDED),CircleShape),
                                    contentAlignment = Alignment.Center
                                    ){
                                    Text(
                                        text = when(i){
                                            1 -> stringResource(R.string.day_7)
                                            2 -> stringResource(R.string.day_1)
                                            3 -> stringResource(R.string.day_2)
                                            4 -> stringResource(R.string.day_3)
                                            5 -> stringResource(R.string.day_4)
                                            6 -> stringResource(R.string.day_5)
                                            7 -> stringResource(R.string.day_6)
                                            else -> ""
                                        },
                                        color = if(selected) Color.White else colorResource(
                                            R.color.gl_black_50),
                                        fontWeight = FontWeight.W600
                                    )
                                }

                            }
                        }
                    }
                }
            }
            //底部保存按钮
            ConstraintLayout(Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(bottom = 30.dp)
                .navigationBarsPadding()) {
                // The save button's top is linked to deleteRef's bottom with a 15dp margin, so
                // when the delete link is shown the button sits below it.
                val (deleteRef,saveRef) = createRefs()
                val context = LocalContext.current
                // Only an existing reminder, opened with a nonzero id, gets a delete link.
                if(id != 0L){
                    Text(
                        text = stringResource(R.string.delete_reminder),
                        Modifier.clickable {
                            // The screen leaves the back stack first, then the view model is asked
                            // to delete the record by the id this screen was opened with.
                            navController.popBackStack()
                            viewModel.deleteReminderRecord(id)
                        }.constrainAs(deleteRef){
                            start.linkTo(parent.start)
                            top.linkTo(parent.top)
                            end.linkTo(parent.end)
                        },
                        color = Color(0xFFC5ABFF),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W600,
                        textAlign = TextAlign.Center
                    )
                }

                GLButton(
                    modifier = Modifier.constrainAs(saveRef){
                        start.linkTo(parent.start)
                        top.linkTo(deleteRef.bottom, margin = 15.dp)
                        end.linkTo(parent.end)
                        width = Dimension.percent(1f)
                        height = Dimension.value(60.dp)
                    },
                    text = stringResource(R.string.save),
                    onClick = {
                        when{
                            // isBlank is also true for an empty string, so this branch rejects
                            // both "" and whitespace-only titles such as "   ".
                            reminderState.value.title.isEmpty() ||
                                    reminderState.value.title.isBlank() ->{
                                viewModel.setTitle(reminderState.value.title)
                                shakeTitle.value = true
                                Toast.makeText(context,
                                    "Enter a reminder name.",Toast.LENGTH_SHORT).show()
                                return@GLButton
                            }
                            // The time sheet only sets a time through onSelectValue, so a record
                            // with no time chosen still holds 0 here.
                            reminderState.value.time == 0L ->{
                                shakeTime.value = true
                                Toast.makeText(context,
                                    "Please set time.",Toast.LENGTH_SHORT).show()
                                return@GLButton
                            }
                            // Deselecting every day joins an empty list into "", so this branch
                            // catches both a new reminder and one whose days were all cleared.
                            reminderState.value.weekdays.isEmpty() ||
                                    reminderState.value.weekdays.isBlank() ->{
                                shakeWeekdays.value = true
                                Toast.makeText(context,
                                    "Select Day of the Week.",Toast.LENGTH_SHORT).show()
                                return@GLButton
                            }
                        }

                        viewModel.save()
                        navController.popBackStack()

                    })
            }
        }
        // Both sheets are declared after GLBackground in the outer Box, so they are drawn over the
        // whole screen. Picking an emoji stores it and closes the sheet in the same callback.
        CustomBottomSheet(
            show = showIconBottomSheet.value,
            onDismiss = { showIconBottomSheet.value = false },
            sheetContent = {
                RemindIconBottomSheet(
                    onIconChoose = {
                        viewModel.setEmoji(it)
                        showIconBottomSheet.value = false
                    },
                    onClose = {
                        showIconBottomSheet.value = false
                    }
                )
            }
        )
        // The time sheet is drawn over the whole screen in the same way, and its callbacks only
        // change showTimeBottomSheet.
        CustomBottomSheet(
            show = showTimeBottomSheet.value,
            onDismiss = { showTimeBottomSheet.value = false },
            sheetContent = {
                WheelTimeDialog(
                    time = if(reminderState.value.time == 0L){
                        // With no time set, the wheel starts at the current moment instead of at
                        // 0. Nothing is stored until a value is chosen through onSelectValue.
                        System.currentTimeMillis()
                    } else {
                        // An existing time starts the wheel at the saved value, so reopening the
                        // sheet shows the current choice.
                        reminderState.value.time
                    },
                    onClose = {
                        showTimeBottomSheet.value = false
                    },
                    onSelectValue = {
                        viewModel.setTime(it)
                        showTimeBottomSheet.value = false
                    }
                )
            }
        )
    }
}

/**
 * Calls the screen with id 0, so the preview shows the new-reminder state without the
 * delete link.
 */
@Preview(showBackground = true)
@Composable
fun RemindEditScreenPreview() {
    RemindEditScreen()
}
