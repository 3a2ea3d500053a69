/*
 * Shows one stored fasting record for editing: its elapsed time, its start and end times, and a
 * three-choice feel rating, with Delete and Save buttons at the bottom. Every edit replaces the
 * single remembered record state with a copy. That change recomposes the duration text, both time
 * rows and the feel highlights together. Two boolean flags open bottom sheets holding a wheel
 * date-time picker, and a picked value is copied into the matching date field. Delete passes the
 * current record to the box's remove and Save passes it to put; each then pops the back stack.
 */
package emmo.golite.app.ui.screen.fasting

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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController

import emmo.golite.app.R
import emmo.golite.app.constant.FastingFeel
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.entity.db.FastingRecord
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.dialog.WheelDateTimeDialog
import emmo.golite.base.extensions.formatDurationMs
import emmo.golite.base.extensions.toYmdHm
import emmo.golite.base.view.CustomBottomSheet

/**
 * Looks up id in FastingRecord.box on first composition only. In inspection mode the box is never
 * read, and a locally remembered nav controller replaces LocalNavController, so the screen can
 * render with no navigation host around it.
 */
@Composable
fun FastingDetailScreen(id: Long) {
    val inspectionMode = LocalInspectionMode.current
    val navController =
        if (inspectionMode) rememberNavController() else LocalNavController.current
    // Read once and kept across recompositions. All edits below change only this in-memory copy,
    // so leaving by the back arrow drops them and only Save writes them to the box. Previews, and
    // ids no longer in the box, get an empty FastingRecord; previews never read the box.
    val record = remember {
        mutableStateOf(if (inspectionMode) FastingRecord() else FastingRecord.box.get(id) ?: FastingRecord())
    }
    // Each flag drives one bottom sheet below. Tapping its time row sets it true; dismissing,
    // closing or picking a value in the sheet sets it false.
    val showSelectStartDateSheet = remember { mutableStateOf(false) }
    val showSelectEndDateSheet = remember { mutableStateOf(false) }
    // The two sheets are later children of this Box than the page, so they are drawn on top of it.
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        GLBackground(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                GLTitleBar(
                    title = stringResource(id = R.string.fasting_records),
                    onBack = { navController.popBackStack() }
                )
                Spacer(modifier = Modifier.height(40.dp))
                // The elapsed time is endDate minus startDate, passed to formatDurationMs, so both
                // dates are treated as millisecond timestamps. For example, a start at 08:00 and
                // an end at 20:30 on the same day differ by 45,000,000 ms, which is 12.5 hours. It
                // updates as soon as either picker sets a new value.
                Text(
                    text = (record.value.endDate - record.value.startDate).formatDurationMs(),
                    color = colorResource(id = R.color.gl_black),
                    fontSize = 30.sp, fontWeight = FontWeight.W600,
                )
                Spacer(modifier = Modifier.height(40.dp))
                // Tapping the row only opens the start picker. The record itself changes only when
                // a value is chosen there.
                FastingItem(
                    icon = R.mipmap.ic_fasting_start_time,
                    title = stringResource(id = R.string.start_time),
                    subTitle = record.value.startDate.toYmdHm(),
                    onClick = { showSelectStartDateSheet.value = true }
                )
                Spacer(modifier = Modifier.height(20.dp))
                // The end row mirrors the start row but reads endDate and opens the end sheet.
                FastingItem(
                    icon = R.mipmap.ic_fasting_end_time,
                    title = stringResource(id = R.string.end_time),
                    subTitle = record.value.endDate.toYmdHm(),
                    onClick = { showSelectEndDateSheet.value = true }
                )
                Spacer(modifier = Modifier.height(40.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.Top
                ) {
                    // Feel is stored as an integer code, and the three columns map to 0 easy, 1
                    // moderate and 2 hard, in that order. Tapping a column copies the record with
                    // that code. The column whose code equals record.feel shows its chosen image
                    // and a gl_black label; the others show their unchosen image and a gl_black_60
                    // label. A feel outside 0–2 leaves all three unselected.
                    Column(
                        modifier = Modifier.glScaleClick {
                            record.value = record.value.copy(feel = 0)
                        },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        GLResImage(
                            if (record.value.feel == 0) FastingFeel.easy.chooseImgRes else FastingFeel.easy.unChooseImgRes,
                        )
                        Spacer(modifier = Modifier.height(5.dp))
                        Text(
                            text = stringResource(id = FastingFeel.easy.desRes),
                            color = colorResource(id = if (record.value.feel == 0) R.color.gl_black else R.color.gl_black_60),
                            fontSize = 12.sp, fontWeight = FontWeight.W600,
                        )
                    }

                    // Same pattern as the easy column, for code 1.
                    Column(
                        modifier = Modifier.glScaleClick {
                            record.value = record.value.copy(feel = 1)
                        },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        GLResImage(
                            if (record.value.feel == 1) FastingFeel.moderate.chooseImgRes else FastingFeel.moderate.unChooseImgRes,
                        )
                        Spacer(modifier = Modifier.height(5.dp))
                        Text(
                            text = stringResource(id = FastingFeel.moderate.desRes),
                            color = colorResource(id = if (record.value.feel == 1) R.color.gl_black else R.color.gl_black_60),
                            fontSize = 12.sp, fontWeight = FontWeight.W600,
                        )
                    }

                    // Same pattern again, for code 2.
                    Column(
                        modifier = Modifier.glScaleClick {
                            record.value = record.value.copy(feel = 2)
                        },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        GLResImage(
                            if (record.value.feel == 2) FastingFeel.hard.chooseImgRes else FastingFeel.hard.unChooseImgRes,
                        )
                        Spacer(modifier = Modifier.height(5.dp))
                        Text(
                            text = stringResource(id = FastingFeel.hard.desRes),
                            color = colorResource(id = if (record.value.feel == 2) R.color.gl_black else R.color.gl_black_60),
                            fontSize = 12.sp, fontWeight = FontWeight.W600
                        )
                    }
                }
                // Taking the remaining height of the column pushes the button row to the bottom of
                // the screen, whatever the content above it.
                Spacer(modifier = Modifier.weight(1f))
                Row(
                    modifier = Modifier
                        .height(50.dp)
                        .padding(horizontal = GLDimens.pageMargin),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Delete hands the current in-memory record to the box's remove and then
                    // leaves the screen. Any unsaved edits to the dates or feel are discarded
                    // along with it.
                    GLScaleClickable(
                        modifier = Modifier.weight(1f),
                        onClick = {
                            FastingRecord.box.remove(record.value)
                            navController.popBackStack()
                        },
                        content = {
                            Text(
                                text = stringResource(id = R.string.delete),
                                modifier = Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(25.dp)).padding(vertical = 13.dp),
                                textAlign = TextAlign.Center,
                                color = colorResource(id = R.color.gl_black),
                                fontSize = 17.sp, fontWeight = FontWeight.Medium,
                            )
                        }
                    )

                    // Horizontal padding of 15 dp on each side gives this empty spacer a 30 dp
                    // width, which separates the two equally weighted buttons.
                    Spacer(modifier = Modifier.padding(horizontal = 15.dp))

                    // Save writes the whole edited copy with put and then pops back. This is the
                    // only path that stores changes made on this screen.
                    GLScaleClickable(
                        modifier = Modifier.weight(1f),
                        onClick = {
                            FastingRecord.box.put(record.value)
                            navController.popBackStack()
                        },
                        content = {
                            Text(
                                text = stringResource(id = R.string.save),
                                modifier = Modifier.fillMaxWidth().background(colorResource(id = R.color.gl_black), RoundedCornerShape(25.dp)).padding(vertical = 13.dp),
                                textAlign = TextAlign.Center,
                                color = colorResource(id = R.color.gl_white),
                                fontSize = 17.sp, fontWeight = FontWeight.Medium,
                            )
                        }
                    )
                }
                // Keeps 30 dp of space below the buttons, plus the system navigation bar inset.
                Spacer(modifier = Modifier
                    .height(30.dp)
                    .navigationBarsPadding())
            }
        }

        // The sheet is shown while its flag is true. Dismissing it only clears the flag and leaves
        // the record unchanged.
        CustomBottomSheet(
            show = showSelectStartDateSheet.value,
            onDismiss = {
                showSelectStartDateSheet.value = false
            }
        ) {
            // The picker opens at the current startDate. Choosing a value closes the sheet and
            // copies the record with the new start. The duration text and start row then recompose
            // from that copy.
            WheelDateTimeDialog(
                time = record.value.startDate,
                onClose = {
                    showSelectStartDateSheet.value = false
                },
                onSelectValue = {
                    showSelectStartDateSheet.value = false
                    record.value = record.value.copy(
                        startDate = it
                    )
                }
            )

        }

        // Mirrors the start sheet, driven by the end flag.
        CustomBottomSheet(
            show = showSelectEndDateSheet.value,
            onDismiss = {
                showSelectEndDateSheet.value = false
            }
        ) {
            // Opens at the current endDate and copies a chosen value into endDate. No check
            // against startDate is made here.
            WheelDateTimeDialog(
                time = record.value.endDate,
                onClose = {
                    showSelectEndDateSheet.value = false
                },
                onSelectValue = {
                    showSelectEndDateSheet.value = false
                    record.value = record.value.copy(
                        endDate = it
                    )
                }
            )

        }
    }

}

/**
 * Because inspection mode is on in a preview, id 1 is never looked up. The preview therefore shows
 * an empty FastingRecord.
 */
@Preview
@Composable
fun FastingDetailScreenPreview() {
    FastingDetailScreen(id = 1L)
}
