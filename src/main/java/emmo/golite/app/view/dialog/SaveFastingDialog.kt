/*
 * Shows the result of a finished fast as a dialog, with the elapsed hours, editable start and end
 * times, and buttons to save or discard the record. The plan comes from the activity-scoped
 * FastingViewModel, and nothing is drawn while it is null. Picking a time is left to the caller. A
 * tap hands over the current value, and the caller writes the chosen time back through the setters
 * that SaveFastingDialog installs on SaveFastingController. Both buttons report the current
 * start/end pair, and a confetti overlay from parade() plays over the whole dialog.
 */
package emmo.golite.app.view.dialog

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.ui.theme.fontRoundedHeavyTypeface
import emmo.golite.app.utils.GLDateUtils
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.StrokeText
import emmo.golite.app.viewmodel.FastingViewModel
import emmo.golite.base.extensions.millisToHoursFormatted

import io.github.vinceglb.confettikit.compose.ConfettiKit
import io.github.vinceglb.confettikit.core.Party
import io.github.vinceglb.confettikit.core.Position
import io.github.vinceglb.confettikit.core.emitter.Emitter
import io.github.vinceglb.confettikit.core.models.Size

import kotlin.time.DurationUnit
import kotlin.time.toDuration

@Composable
fun SaveFastingDialog(
    saveFastingController: SaveFastingController,
    onClose: () -> Unit,
    onNotRecord: (startTime: Long, endTime: Long) -> Unit,
    onConfirm: (startTime: Long, endTime: Long) -> Unit,
    onChooseStartTime: (startTimestamp: Long) -> Unit,
    onChooseEndTime: (endTimestamp: Long) -> Unit
) {
    // In preview/inspection mode the view model is built directly, so no activity is needed.
    // Otherwise it is scoped to the hosting activity, which must be a ComponentActivity for the
    // cast to succeed, so this dialog shares state with other screens of that activity.
    val viewModel: FastingViewModel = if (LocalInspectionMode.current) {
        FastingViewModel(true)
    }else{
        viewModel(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    }

    // With no current plan the function returns before the DisposableEffect below, so the
    // controller setters are not installed and the controller cannot push times in.
    val data = viewModel.currentFastingPlan.collectAsState().value?:return

    // 记录要保存的开始时间戳
    val saveStartTimestamp = remember(data) {
        // Keyed on the plan object, so a new plan resets the start to that plan's startTime and
        // drops any start the user picked.
        mutableStateOf(data.startTime)
    }

    // 记录要保存的结束时间戳，默认为当前时间戳
    val endTimestampMillis = remember {
        // Not keyed, so the end is read once when the dialog first composes and does not advance
        // on its own; it also survives a plan change.
        mutableStateOf(System.currentTimeMillis())
    }

    val configuration = LocalConfiguration.current
    val physicalShortSide = minOf(configuration.screenWidthDp, configuration.screenHeightDp) // 短边
    val physicalLongSide = maxOf(configuration.screenWidthDp, configuration.screenHeightDp)
    // Coercing the short side to at least 1 keeps a zero-width configuration from dividing by
    // zero.
    val aspectRatio = physicalLongSide.toFloat() / physicalShortSide.coerceAtLeast(1) // 长短边比例
    // Compact layout needs a short side of at most 600dp and a long/short ratio of at least 1.5.
    // For example, 360x800 gives 2.22 and is compact; 600x800 gives 1.33 and is not.
    val isPhoneLikeDevice = physicalShortSide <= 600 && aspectRatio >= 1.5f
    // For example, an 800dp tall screen caps the dialog at 720dp; the cap is applied only in the
    // compact layout.
    val dialogMaxHeight = configuration.screenHeightDp.dp * 0.9f
    // Used only in the compact layout, where content taller than the height cap must scroll.
    val scrollState = rememberScrollState()

    // Compact screens get a smaller image and tighter gaps so the dialog fits within the 90% cap
    // more often.
    val celebrateSize = if (isPhoneLikeDevice) 164.dp else 230.dp
    val compactSpacing = if (isPhoneLikeDevice) 12.dp else 20.dp
    val compactBottomSpacing = if (isPhoneLikeDevice) 32.dp else 80.dp

    // Gives the caller a way to push picked times back in. Keyed on the start holder, so the
    // setters are installed again whenever a new plan replaces it, and they write into the current holders.
    DisposableEffect(saveStartTimestamp) {
        // 注册控制器
        saveFastingController.setStartTime = {
            saveStartTimestamp.value = it
        }
        // The setters write into the remembered holders, so a value pushed through the controller
        // recomposes the duration and the time rows.
        saveFastingController.setEndTime = {
            endTimestampMillis.value = it
        }
        // Nothing is cleared here, so the controller keeps the last installed setters after the
        // dialog leaves composition.
        onDispose {

        }
    }

    // A Box is used so the confetti layer can take the column's size through matchParentSize and
    // draw on top of it.
    Box(
        Modifier
            .fillMaxWidth()
            .then(if (isPhoneLikeDevice) Modifier.heightIn(max = dialogMaxHeight) else Modifier)
    ) {
        // Navigation bar padding keeps the buttons clear of the system bar. Scrolling is added
        // only together with the compact height cap.
        Column(
            Modifier
                .background(GLColor.bg)
                .navigationBarsPadding()
                .then(if (isPhoneLikeDevice) Modifier.verticalScroll(scrollState) else Modifier),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(
                Modifier.height(compactSpacing)
            )
            GLTitleBar(
                style = BackIconStyle.Close,
                onBack = onClose
            )
            Spacer(
                Modifier.height(compactSpacing)
            )
            GLResImage(
                R.mipmap.ic_celebrate,
                Modifier.size(celebrateSize)
            )
            Spacer(
                Modifier.height(compactSpacing)
            )
            Row{
                // The duration is recomputed from both holders on each recomposition. For example,
                // a start of 0 and an end of 3,600,000 gives 3,600,000 ms. Nothing clamps it, so
                // an end earlier than the start yields a negative value.
                StrokeText(
                    text = (endTimestampMillis.value - saveStartTimestamp.value).millisToHoursFormatted(),
                    fontSize = 38.sp,
                    color = colorResource(R.color.gl_black),
                    typeface = fontRoundedHeavyTypeface,
                    modifier = Modifier.offset(y = 3.dp),
                )
                // Aligned to the row bottom with a small padding so the smaller label sits near
                // the baseline of the 38sp number.
                StrokeText(
                    text = " ${stringResource(R.string.hours)} ${stringResource(R.string.fast_success)}",
                    fontSize = 18.sp,
                    color = colorResource(R.color.gl_black),
                    typeface = fontRoundedHeavyTypeface,
                    modifier = Modifier.align(Alignment.Bottom).padding(bottom = 2.dp),
                )
            }
            Spacer(Modifier.height(if (isPhoneLikeDevice) 20.dp else 40.dp))
            // A white rounded card at 75% width holds the two editable time rows.
            Column(
                Modifier
                    .fillMaxWidth(0.75f)
                    .background(Color.White, RoundedCornerShape(20.dp))
                    .padding(20.dp)
            ) {
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically){
                        // A green dot marks the start row. The end row uses the orange of the edit
                        // icons.
                        Box(
                            Modifier
                                .size(8.dp)
                                .background(Color(0xFF97C97C), CircleShape)
                        )
                        Spacer(Modifier.size(10.dp))
                        Text(
                            stringResource(R.string.start),
                            color = colorResource(R.color.gl_black),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W600
                        )
                    }
                    // Passes the current start so the caller's picker can open at it; the chosen
                    // value returns through setStartTime.
                    GLScaleClickable(
                        onClick = {
                            onChooseStartTime(saveStartTimestamp.value)
                        }
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically){
                            Text(
                                GLDateUtils.formatTimestampRelative(saveStartTimestamp.value),
                                color = colorResource(R.color.gl_black_50),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W600
                            )
                            Spacer(Modifier.size(10.dp))
                            GLResImage(
                                R.mipmap.ic_edit,
                                Modifier.size(20.dp),
                                color = Color(0xFFFCA943)
                            )
                        }
                    }
                }
                Spacer(Modifier.height(20.dp))
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically){
                        // The orange dot matches the edit icon tint used on both rows.
                        Box(
                            Modifier
                                .size(8.dp)
                                .background(Color(0xFFFCA943), CircleShape)
                        )
                        Spacer(Modifier.size(10.dp))
                        Text(
                            stringResource(R.string.end),
                            color = colorResource(R.color.gl_black),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W600
                        )
                    }
                    // Passes the current end so the picker can open at it; the chosen value
                    // returns through setEndTime.
                    GLScaleClickable(
                        onClick = {
                            onChooseEndTime(endTimestampMillis.value)
                        }
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically){
                            Text(
                                GLDateUtils.formatTimestampRelative(endTimestampMillis.value),
                                color = colorResource(R.color.gl_black_50),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W600
                            )
                            Spacer(Modifier.size(10.dp))
                            GLResImage(
                                R.mipmap.ic_edit,
                                Modifier.size(20.dp),
                                color = Color(0xFFFCA943)
                            )
                        }
                    }
                }
            }
            Spacer(
                Modifier.height(compactBottomSpacing)
            )
            // Two buttons of equal weight share the row width, with a 15dp gap and a fixed 50dp
            // height.
            Row(
                Modifier
                    .padding(horizontal = 20.dp)
                    .height(50.dp)
            ) {
                // The discard action gets the same start/end pair as save, so the caller still
                // knows the edited times.
                GLScaleClickable(
                    Modifier.weight(1f),
                    onClick = {
                        onNotRecord(saveStartTimestamp.value, endTimestampMillis.value)
                    }
                ) {
                    StrokeText(
                        text = stringResource(R.string.not_record),
                        fontSize = 20.sp,
                        color = colorResource(R.color.gl_grey_text),
                        strokeColor = Color.White,
                        modifier = Modifier.wrapContentSize(),
                    )
                }

                Spacer(Modifier.width(15.dp))
                // Save reports the edited pair. Any persisting is left to the caller.
                GLScaleClickable(
                    Modifier.weight(1f),
                    onClick = {
                        onConfirm(saveStartTimestamp.value, endTimestampMillis.value)
                    }
                ) {
                    StrokeText(
                        text = stringResource(R.string.save_record),
                        fontSize = 20.sp,
                        color = Color.White,
                        strokeColor = colorResource(R.color.gl_green),
                        modifier = Modifier.wrapContentSize(),
                    )
                }
            }
            Spacer(
                Modifier.height(compactSpacing)
            )
        }

        // 彩条礼花动画
        ConfettiKit(
            modifier = Modifier.matchParentSize(),
            parties = parade()
        )
    }
}

/**
 * Builds two confetti bursts from the left and right edges, 30% down. Each emits 20 particles per
 * second for 2 seconds, about 40 in all, in a 30-degree spread.
 */
private fun parade(): List<Party> {
    // An angle of -45 aims the left burst up and to the right. The colors are plain RGB integers.
    val party = Party(
        speed = 10f,
        maxSpeed = 30f,
        damping = 0.9f,
        angle = -45,
        spread = 30,
        position = Position.Relative(0.0, 0.3),
        emitter = Emitter(duration = 2.toDuration(DurationUnit.SECONDS)).perSecond(20),
        size = listOf(Size.LARGE),
        colors = listOf(0xFCE18A, 0xFF726D, 0xF4306D, 0xB48DEF)
    )

    // The copy keeps every setting but the angle and origin. -45 - 90 gives -135, so it fires
    // up-left from the right edge.
    return listOf(
        party,
        party.copy(
            angle = party.angle - 90, // flip angle from right to left
            position = Position.Relative(1.0, 0.3)
        ),
    )
}

/**
 * The preview relies on the inspection-mode branch above, which builds the view model without an
 * activity.
 */
@Preview
@Composable
fun SaveFastingDialogPreview(){
    // A plain controller is enough here because the preview callbacks never push times back.
    val saveFastingController = SaveFastingController()
    SaveFastingDialog(
        saveFastingController,
        onClose = { },
        onNotRecord = { _, _ -> },
        onConfirm = { _, _ -> },
        onChooseStartTime = { },
        onChooseEndTime = { },
    )
}
