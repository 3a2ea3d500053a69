package emmo.golite.app.ui.screen.pk

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.alibaba.fastjson.JSON
import emmo.golite.app.R
import emmo.golite.app.entity.User
import emmo.golite.app.entity.net.result.PkRoom
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.RoundedProgressBar

// Draws the day status card for a PK room, switching on its progress status.
@Composable
fun DayStatus(pkProgressStatus: PkProgressStatus, room: PkRoom?, nowMillis: Long, startMillis: Long, user: User? = null) {
    val isPreview = LocalInspectionMode.current
    // In inspection mode, a local controller is created instead of reading LocalNavController, so
    // the preview renders without the app's navigation host.
    val navController = if (isPreview) rememberNavController() else LocalNavController.current
    // The card moves up 5dp and draws below its siblings in the same parent, so its top edge tucks
    // under the element placed before it.
    Box(modifier = Modifier.offset(y = (-5).dp).zIndex(-1f).glScaleClick {
        // Taps do nothing until a room is present. Room and user travel to the detail screen as
        // JSON strings inside the route, opened in "VIEW_ONLY" mode.
        if (room != null) {
            val roomData = JSON.toJSONString(room)
            val userData = JSON.toJSONString(user)
            navController.navigate(Screen.PkDetail.createRoute(roomData, "VIEW_ONLY", userData))
        }
    }, contentAlignment = Alignment.TopStart) {
        when (pkProgressStatus) {
            PkProgressStatus.NOT_STARTED -> Row(
                modifier = Modifier.fillMaxWidth().height(110.dp)
                    .background(Color(0xFFEFEFEF), shape = RoundedCornerShape(28.dp)),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
            ) {
                Spacer(modifier = Modifier.width(15.dp))
                // Weight 1 gives the text column whatever width is left after the fixed 15dp and
                // 19dp spacers and the 130dp image.
                Column(modifier = Modifier.weight(1f).align(Alignment.Bottom)) {
                    Text(
                        text = stringResource(R.string.pk_status_not_started), fontSize = 26.sp,
                        fontWeight = FontWeight.W800, color = Color(0xFF51310C), lineHeight = 38.sp,
                    )
                    Text(
                        text = room?.pkName ?: "", fontSize = 13.sp,
                        fontWeight = FontWeight.W500,
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }
                GLResImage(
                    R.mipmap.ic_pk_day_status_0,
                    modifier = Modifier.width(130.dp).height(79.dp).align(Alignment.Bottom),
                )
                Spacer(modifier = Modifier.width(19.dp))
            }

            // Unlike the fixed 110dp cards, this one only has a minimum height, so it can grow to
            // fit the progress row plus the day row.
            PkProgressStatus.IN_PROGRESS -> Column(
                horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top,
                modifier = Modifier.heightIn(min = 110.dp)
                    .background(Color(0xFFFFF7D5), shape = RoundedCornerShape(28.dp))
                    .padding(start = 15.dp)
                    .fillMaxWidth(),
            ) {
                // Progress bar row
                Row(
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp, end = 15.dp),
                ) {
                    Text(
                        text = stringResource(R.string.pk_progress_title), fontSize = 14.sp,
                        fontWeight = FontWeight.W500, color = Color(0xFFD39B3E), lineHeight = 14.sp,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // Day number counts the start day as day 1: elapsed milliseconds are divided
                    // by 86,400,000 (one day) with integer truncation, then 1 is added. For
                    // example, 36 hours elapsed gives 129,600,000 / 86,400,000 = 1, so day 2. If
                    // now is earlier than start, the result can be 0 or negative.
                    val totalDays = (((nowMillis - startMillis) / (1000 * 60 * 60 * 24)) + 1).toInt()
                    // durationDays is a string. When it is null or not a whole number, the divisor
                    // falls back to 1, so the bar fills completely from day 1.
                    val estimateDays = room?.durationDays?.toIntOrNull() ?: 1
                    // The ratio is clamped to 0..1, so days past the duration still show a full
                    // bar. For example, day 3 of 7 gives 0.43. Changing the target animates from
                    // the previous value over 450 ms.
                    val progress by animateFloatAsState(
                        targetValue = (totalDays.toFloat() / estimateDays.toFloat()).coerceIn(0f, 1f),
                        animationSpec = tween(durationMillis = 450),
                    )
                    RoundedProgressBar(
                        progress = progress,
                        modifier = Modifier.weight(1f), height = 12.dp,
                        backgroundColor = Color(0xFF573000), lightColor = Color(0xFFFFEA94),
                        textColor = Color(0xFFFCA943)
                    )
                }
                // Day display row
                Row(modifier = Modifier.fillMaxWidth()) {
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .align(Alignment.Bottom)
                    ) {
                        stringResource(R.string.pk_status_day_prefix)
                        val daySuffix = stringResource(R.string.pk_status_day_suffix)
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Bottom
                        ) {
                            // Same formula as the progress row above. Both must stay in step so
                            // the day number and the bar agree.
                            val totalDays =
                                (((nowMillis - startMillis) / (1000 * 60 * 60 * 24)) + 1).toInt()
                            // The 4dp downward offset lowers the 32sp number so its baseline sits
                            // nearer the 18sp suffix when the row is bottom-aligned.
                            Text(
                                // Rounded number font
                                text = totalDays.toString(),
                                modifier = Modifier
                                    .padding(end = 4.dp)
                                    .offset(y = 4.dp),
                                fontSize = 32.sp,
                                fontFamily = fontRoundedHeavy,
                                color = Color(0xFF573000),
                                lineHeight = 32.sp
                            )
                            Text(
                                text = daySuffix,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.W700,
                                color = Color(0xFF573000),
                                lineHeight = 18.sp
                            )
                        }
                        Spacer(Modifier.height(3.dp))
                        Text(
                            text = room?.pkName ?: "",
                            fontSize = 13.sp,
                            fontWeight = FontWeight.W500,
                            color = Color(0xFFD39B3E)
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                    }
                    GLResImage(
                        R.mipmap.ic_pk_day_status_1,
                        modifier = Modifier
                            .width(130.dp)
                            .height(79.dp)
                            .align(Alignment.Bottom)
                    )
                    Spacer(modifier = Modifier.width(19.dp))
                }
            }

            PkProgressStatus.ENDED -> Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(110.dp)
                    .background(Color(0xFFEFEFEF), shape = RoundedCornerShape(28.dp)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Spacer(modifier = Modifier.width(15.dp))
                Column(modifier = Modifier
                    .weight(1f)
                    .align(Alignment.Bottom)) {
                    // The ended card shows durationDays exactly as stored, not a count derived
                    // from the timestamps. A null room or duration shows "0".
                    val totalDays = room?.durationDays ?: "0"
                    val prefix = stringResource(R.string.pk_status_total_days_prefix)
                    val suffix = stringResource(R.string.pk_status_total_days_suffix)
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        // Prefix, number and suffix are separate Texts so that only the number
                        // uses the rounded heavy font and the larger size.
                        Text(
                            text = prefix, fontSize = 18.sp, fontWeight = FontWeight.W700,
                            color = colorGLBlack, lineHeight = 18.sp
                        )
                        // Rounded number font
                        Text(
                            text = totalDays,
                            fontSize = 32.sp,
                            color = colorGLBlack,
                            modifier = Modifier
                                .padding(horizontal = 4.dp)
                                .offset(y = 4.dp),
                            fontFamily = fontRoundedHeavy,
                            lineHeight = 32.sp
                        )
                        Text(
                            text = suffix,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.W700,
                            color = colorGLBlack,
                            lineHeight = 18.sp
                        )
                    }
                    Spacer(Modifier.height(3.dp))
                    Text(
                        text = room?.pkName ?: "",
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W500
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }
                GLResImage(
                    R.mipmap.ic_pk_day_status_0,
                    modifier = Modifier.width(130.dp).height(79.dp).align(Alignment.Bottom),
                )
                Spacer(modifier = Modifier.width(19.dp))
            }
        }
    }
}
