package emmo.golite.app.ui.screen.pk

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.net.result.PkRoomWeight
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.kg2UnitWithName
import emmo.golite.app.extensions.shake
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLGreen
import emmo.golite.app.ui.theme.colorGLGrey
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.utils.L
import emmo.golite.app.view.GLAvatar
import emmo.golite.app.view.GLDivider
import emmo.golite.app.view.GLResImage
import emmo.golite.app.viewmodel.HomeViewModel
import emmo.golite.app.viewmodel.PkViewModel
import emmo.golite.base.extensions.isToday
import kotlinx.coroutines.launch

//PK进行中
@Composable
fun FriendFeed(
    weightInfo: PkRoomWeight,
    isWinner: Boolean,
    pkRoomId: String,
    viewModel: PkViewModel,
    disabled: Boolean = false,
    onGesture: (Offset, Offset) -> Unit = { _, _ -> }
) {
    // Preview has no activity to scope to, so a bare HomeViewModel is built there. At runtime the
    // instance is scoped to the activity, the same one other activity-scoped callers get.
    val homeModel: HomeViewModel = if (LocalInspectionMode.current) {
        HomeViewModel()
    } else {
        androidx.lifecycle.viewmodel.compose.viewModel(LocalActivity.current as ComponentActivity)
    }

    val weightDate = weightInfo.weightDate
    // A missing or non-numeric weightDate counts as not today, which disables the reminder and
    // check-in actions.
    val today = run {
        weightDate?.toLongOrNull()?.let {
            isToday(it)
        } ?: false
    }
    // Only the exact string "1" counts as checked in; null or any other value does not.
    val isClocked = "1" == weightInfo.clockIn
    val isMe = weightInfo.userId == F.user.userId

    // Not keyed on weightInfo, so the reminded state lasts while this item stays composed, even
    // across data refreshes.
    var isReminded by remember { mutableStateOf(false) }

    // Keyed on encourageNums, so local increments are discarded whenever a new server count
    // arrives. A null count shows 0; any other value must be an integer string for toInt.
    var encourageCount by remember(weightInfo.encourageNums) {
        mutableStateOf((weightInfo.encourageNums ?: "0").toInt())
    }
    L.d("encourageCount:$encourageCount")

    var originStar by remember { mutableStateOf(Offset.Zero) }
    var staticIconOffset by remember { mutableStateOf(Offset.Zero) }
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()

    val animatableStar = remember { Animatable(0f) }
    var shakeIt by remember { mutableStateOf(false) }
    var showIcon by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(28.dp))
            .padding(start = 12.dp, end = 12.dp, top = 8.dp, bottom = 8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box {
                // A null avatarUrl becomes the string "null" here.
                GLAvatar(weightInfo.avatarUrl.toString(),
                    modifier = Modifier
                        .size(50.dp)
                        .onGloballyPositioned { coordinates ->
                            val iconSize = with(density) { 4.dp.toPx() }
                            // Target point for the flying star is the avatar's top centre, 4 dp
                            // above it, in root pixels. For example, an avatar at (100, 200) that
                            // is 150 px wide at density 3 gives (175, 188).
                            staticIconOffset = Offset(
                                coordinates.positionInRoot().x + coordinates.size.width / 2,
                                coordinates.positionInRoot().y - iconSize
                            )
                        }
                )

                // showIcon is never reset, so after the first tap the star's visibility depends
                // only on the animated alpha.
                if (!isMe && showIcon) {
                    GLResImage(
                        R.mipmap.ic_pk_encourage_star,
                        modifier = Modifier
                            .size(16.dp)
                            .align(Alignment.TopCenter)
                            .offset(y = (-12).dp)
                            .alpha(animatableStar.value)
                            .shake(shakeIt),
                    )
                }
            }

            Spacer(modifier = Modifier.width(8.dp))

            Box(modifier = Modifier
                .weight(1f)
                .heightIn(min = 56.dp)) {

                Column(modifier = Modifier.align(Alignment.CenterStart)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = "${weightInfo.username}",
                            color = colorGLBlack,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.W600
                        )
                        if (isWinner) {
                            Spacer(modifier = Modifier.width(2.dp))
                            GLResImage(
                                R.mipmap.ic_pk_win,
                                modifier = Modifier
                                    .width(32.dp)
                                    .height(16.dp)
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(3.dp))

                    // Full opacity and the arrow mark the only state with an action: today and not
                    // yet checked in. The click is also dropped when disabled.
                    Row(
                        modifier = Modifier
                            .alpha(if (today && !isClocked) 1f else 0.5f)
                            .then(
                                if (!disabled && today && !isClocked) {
                                    if (isMe) {
                                        Modifier.glScaleClick {
                                            // On your own pending row, tapping moves the home view
                                            // model to page index 0.
                                            homeModel.setPageIndex(0)
                                        }
                                    } else if (!isReminded) {
                                        Modifier.glScaleClick {
                                            // 提醒对方打卡
                                            viewModel.remindCheckIn(pkRoomId) {
                                                // The row stays clickable until remindCheckIn
                                                // invokes this callback.
                                                isReminded = true
                                            }
                                        }
                                    } else {
                                        Modifier
                                    }
                                } else {
                                    Modifier
                                }
                            ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        GLResImage(
                            if (isClocked) R.mipmap.ic_pk_check_in_on else R.mipmap.ic_pk_check_in_off,
                            modifier = Modifier.size(20.dp)
                        )
                        Spacer(modifier = Modifier.width(2.dp))
                        val statusText = if (isClocked) {
                            stringResource(R.string.pk_checked_in)
                        } else if (today) {
                            if (isMe) {
                                stringResource(R.string.pk_not_recorded_today_go_check_in)
                            } else if (isReminded) {
                                "今日未记录 已提醒"
                            } else {
                                stringResource(R.string.pk_not_recorded_today_remind)
                            }
                        } else {
                            stringResource(R.string.pk_not_checked_in)
                        }
                        Text(
                            text = statusText,
                            color = colorGLGrey,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.W500
                        )
                        // Same condition as the full-opacity alpha above, so the arrow appears
                        // only on the actionable state.
                        if (today && !isClocked) {
                            GLResImage(
                                R.mipmap.ic_pk_right_arrow,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    }
                }
            }

            // 禁用或自己时不可鼓励
            Box(
                Modifier
                    .width(68.dp)
                    .height(36.dp)
                    .then(
                        if (!disabled && !isMe) {
                            Modifier
                                .onGloballyPositioned {
                                    // Source point for the flying star is the centre of the
                                    // encourage button, in root pixels.
                                    if (!isMe) originStar = Offset(
                                        it.positionInRoot().x + it.size.width / 2,
                                        it.positionInRoot().y + it.size.height / 2
                                    )
                                }
                                .glScaleClick {
                                    // 效果1 跳动
                                    shakeIt = !shakeIt
                                    // 效果2 星星飞舞
                                    coroutineScope.launch {
                                        showIcon = true
                                        // animateTo suspends until the 1500 ms keyframes finish,
                                        // so setFriendDepr is sent only after the star animation.
                                        // A newer tap restarts the same Animatable, which cancels
                                        // the earlier run before its request, so rapid taps send
                                        // one request.
                                        animatableStar.animateTo(
                                            1f,
                                            animationSpec = keyframes {
                                                durationMillis = 1500
                                                0f.at(0)
                                                1f.at(750)
                                                0f.at(1500)
                                            }
                                        )
                                        // 效果3 总鼓励次数+1
                                        viewModel.setFriendDepr(
                                            coroutineScope,
                                            weightInfo.userId,
                                            pkRoomId,
                                            onSuccess = {
                                                onGesture(originStar, staticIconOffset)
                                                encourageCount++
                                            }
                                        )
                                    }
                                }
                        } else {
                            Modifier
                        }
                    )
                    .background(
                        if (isMe) Color.Transparent else colorGLGrey.copy(0.1f), RoundedCornerShape(20.dp)
                    )
                    .align(Alignment.CenterVertically),
                contentAlignment = Alignment.Center
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    GLResImage(
                        icon = R.mipmap.ic_encourage,
                        modifier = Modifier.size(22.dp),
                        tintColor = colorGLGrey
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    Text(text = "+$encourageCount",
                        color = colorGLGrey,
                        fontSize = 14.sp,
                        fontFamily = fontRoundedHeavy)
                }
            }
        }

        Spacer(modifier = Modifier.height(5.dp))
        GLDivider()
        Spacer(modifier = Modifier.height(5.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A missing or non-numeric weight shows "-" instead of a converted value.
            PkWeightColumn(
                weightInfo.morningWeight?.toDoubleOrNull()?.kg2UnitWithName() ?: "-",
                stringResource(R.string.morning),
                Modifier.weight(1f)
            )
            PkWeightColumn(
                weightInfo.nightWeight?.toDoubleOrNull()?.kg2UnitWithName() ?: "-",
                stringResource(R.string.evening),
                Modifier.weight(1f)
            )
            PkWeightColumn(
                weightInfo.changeString ?: "-",
                stringResource(R.string.change),
                Modifier.weight(1f)
            )
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // A missing score shows as +0.
                Text(
                    text = "+${weightInfo.weightScore ?: 0}",
                    color = colorGLGreen,
                    fontSize = 18.sp,
                    fontFamily = fontRoundedHeavy
                )
            }
        }
    }
}
