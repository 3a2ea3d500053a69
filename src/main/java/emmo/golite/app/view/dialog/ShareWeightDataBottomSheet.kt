/*
 * Shows a shareable monthly weight summary inside ShareBottomSheet: a heading for the month of
 * timestamp, then one text line per WeightRecord giving its day and any positive morning and
 * evening readings. The records live in a remembered snapshot list that a LaunchedEffect keyed on
 * timestamp clears and refills, from WeightRecord.getMonthRecordByTime normally or from fixed
 * sample records in inspection mode. Because the list is snapshot state, filling it recomposes the
 * sheet content.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.kg2Unit
import emmo.golite.base.extensions.toMonthDay
import emmo.golite.base.extensions.toYearMonth2

@Composable
fun ShareWeightDataBottomSheet(timestamp: Long = System.currentTimeMillis(), onClose: () -> Unit) {
    val isPreview = LocalInspectionMode.current
    // Remembered so the list survives recomposition; only the effect below writes to it.
    val weightList: SnapshotStateList<WeightRecord> = remember {
        mutableStateListOf<WeightRecord>()
    }

    // Keyed on timestamp, so a new timestamp cancels and restarts the load, while recompositions
    // with the same timestamp keep the current list.
    LaunchedEffect(timestamp) {
        // Cleared first so records from an earlier timestamp never mix with the newly loaded
        // month.
        weightList.clear()

        // In inspection mode the fixed sample records are used instead of calling
        // getMonthRecordByTime.
        val data = if (isPreview) {
            previewData
        } else {
            WeightRecord.getMonthRecordByTime(timestamp)
        }
        weightList.addAll(data)
    }

    ShareBottomSheet(
        shareContent = {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = Color.White
            ) {
                Column(
                    modifier = Modifier.padding(
                        start = 16.dp,
                        end = 16.dp,
                        top = 18.dp,
                        bottom = 18.dp
                    ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = timestamp.toYearMonth2(),
                        color = colorResource(R.color.gl_black),
                        fontSize = 17.sp,
                        fontWeight = FontWeight.W900
                    )

                    Spacer(modifier = Modifier.padding(top = 12.dp))

                    // Reading the snapshot list here ties this content to it, so rows appear once
                    // the effect adds records.
                    for (rec in weightList) {
                        var morningStr: String = ""
                        var eveningStr: String = ""
                        // A reading of zero or less is skipped. A record with neither value shows
                        // only its date. With only eveningValue set, the date is followed by just
                        // the evening part. Each value is converted by kg2Unit and then truncated
                        // by toInt.
                        if (rec.morningValue > 0) {
                            morningStr = " ${
                                stringResource(R.string.morning_1)
                            } ${rec.morningValue.kg2Unit().toInt()}"
                        }

                        if (rec.eveningValue > 0) {
                            eveningStr = " ${
                                stringResource(R.string.evening_1)
                            } ${rec.eveningValue.kg2Unit().toInt()}"
                        }
                        // Each part that is present starts with a space. Absent parts are empty
                        // strings, so the line never ends with a trailing separator.
                        val str = "${rec.date.toMonthDay()}" + morningStr + eveningStr

                        Text(
                            text = str,
                            modifier = Modifier.padding(bottom = 1.dp),
                            color = colorResource(R.color.gl_black_80),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.W500
                        )
                    }
                }
            }
        },
        onClose = onClose
    )
}

/**
 * The three samples cover the morning-only, both-values and evening-only branches of the row text.
 */
private val previewData: MutableList<WeightRecord> = mutableListOf(
    WeightRecord(morningValue = 70.0),
    WeightRecord(eveningValue = 70.0, morningValue = 75.0),
    WeightRecord(eveningValue = 70.0)
)

@Preview(showBackground = true, showSystemUi = true, device = Devices.PIXEL_4)
@Composable
fun ShareWeightDataBottomSheetPreview() {
    // The current time is passed, so the preview heading shows the current month.
    val time = System.currentTimeMillis()
    val close: () -> Unit = {}
    ShareWeightDataBottomSheet(timestamp = time, onClose = close)
}
