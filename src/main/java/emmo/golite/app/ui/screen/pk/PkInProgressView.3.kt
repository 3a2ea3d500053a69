package emmo.golite.app.ui.screen.pk

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.entity.User
import emmo.golite.app.entity.net.result.PkRoomWeight
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.extensions.shake
import emmo.golite.app.ui.theme.colorGLOrange
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.GLAvatar
import emmo.golite.app.view.GLResImage
import kotlin.math.abs
import kotlin.math.ln

// Seesaw that tilts by the score gap between the two players
@Composable
fun SeeSaw(
    leftKg: Double, rightKg: Double,
    leftScore: Int, rightScore: Int,
    leftRoomWeight: PkRoomWeight?, rightRoomWeight: PkRoomWeight?,
    leftUser: User?, rightUser: User?,
    shaking: Boolean = false,
    showEncourage: Boolean = true,
    onShakeFinished: () -> Unit = {},
    onEncourage: (Offset, Offset) -> Unit
) {
    // Tilt is at least 4 degrees and grows with the logarithm of the score gap
    val angleByScore = remember(leftScore, rightScore) {
        // Both scores zero would divide by zero below, so the plank stays level until someone
        // scores.
        if (leftScore + rightScore != 0) {
            val diff = abs(leftScore - rightScore)
            // This is log10(1 + diff). A gap of 9 gives exactly 1, and larger gaps keep growing
            // slowly.
            val scale = if (diff > 0) ln(1f + diff) / ln(10f) else 0f
            // Equal non-zero scores give sign 0, so the 4-degree base is cancelled and the plank
            // sits level.
            val sign = if (leftScore - rightScore != 0) {
                if ((leftScore - rightScore) > 0) 1f else -1f
            } else {
                0f
            }
            (4f + abs((leftScore - rightScore).toFloat() / (leftScore + rightScore) * scale) * 7f) * sign
        } else {
            0f
        }
    }
    // Low damping makes the plank overshoot and bounce each time the score target changes.
    val splitAngle by animateFloatAsState(
        targetValue = angleByScore,
        animationSpec = spring(dampingRatio = 0.3f, stiffness = 110f)
    )
    var encourageMidOffset by remember { mutableStateOf(Offset.Zero) }
    val plankWidth = 85.dp
    // Half of plankWidth (85 / 2), so each avatar box is pushed outward by half its own width.
    val plankOffset = 42.5.dp
    val plankOffsetY = 5.dp
    val avatarOffsetY = (-2).dp
    val borderWidth = 88.dp
    val borderHeight = 27.dp
    Box(
        contentAlignment = Alignment.Center
    ) {
        GLResImage(
            R.mipmap.ic_seesaw_base,
            Modifier
                .width(144.dp)
                .height(58.dp)
                .align(Alignment.BottomCenter)
        )
        Box(
            Modifier
                .padding(bottom = 50.dp)
                .rotate(splitAngle),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                Modifier.width(228.dp).height(14.dp).background(Color(0xFFFFE785)).align(Alignment.BottomCenter),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {

            }
            // Counter-rotating by -splitAngle keeps the avatar and weight label upright while the
            // plank tilts.
            Box(
                Modifier
                    .offset(-plankOffset,plankOffsetY)
                    .size(plankWidth)
                    .rotate(-splitAngle),
                contentAlignment = Alignment.TopStart
            ) {
                GLAvatar(leftUser?.avatarUrl ?: "",Modifier.fillMaxSize().offset(y = avatarOffsetY))
                Box(
                    Modifier.width(borderWidth).height(borderHeight).align(Alignment.BottomCenter),
                    contentAlignment = Alignment.TopStart
                ) {
                    GLResImage(R.mipmap.ic_seesaw_weight_bg)
                    Text(
                        glDecimalString(kg2Unit(leftKg)),Modifier.align(Alignment.Center),
                        color = colorGLOrange, fontSize = 18.sp,
                        fontFamily = fontRoundedHeavy, lineHeight = 18.sp
                    )
                }
            }
            var rightSeesawOffset by remember { mutableStateOf(Offset.Zero) }
            // Only the right side measures its position and shakes, because the encourage button
            // and its target both belong to the right player.
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .offset(plankOffset,plankOffsetY)
                    .size(plankWidth)
                    .rotate(-splitAngle)
                    .onGloballyPositioned {
                        // Root coordinates are in pixels, so the -10 below is 10 px, not dp.
                        val localOffset = it.positionInRoot()
                        // Target point is the horizontal centre of the right avatar, 10 px above
                        // its top edge.
                        rightSeesawOffset = Offset(
                            localOffset.x + it.size.width / 2,
                            localOffset.y - 10
                        )
                    }
                    .shake(shaking, onShakeFinished),
                contentAlignment = Alignment.TopStart
            ) {
                GLAvatar(rightUser?.avatarUrl ?: "",Modifier.fillMaxSize().offset(y = avatarOffsetY))
                Box(
                    Modifier.width(borderWidth).height(borderHeight).align(Alignment.BottomCenter),
                    contentAlignment = Alignment.TopStart
                ) {
                    GLResImage(R.mipmap.ic_seesaw_weight_bg)
                    Text(
                        glDecimalString(kg2Unit(rightKg)),Modifier.align(Alignment.Center),
                        color = colorGLOrange, fontSize = 18.sp,
                        fontFamily = fontRoundedHeavy
                    )
                }

                if (showEncourage) {
                    Box(
                        Modifier
                            .width(38.dp)
                            .height(26.dp)
                            .onGloballyPositioned {
                                val localOffset = it.positionInRoot()
                                // Midpoint of the encourage button in root pixels, used as the
                                // start point for onEncourage.
                                encourageMidOffset = Offset(
                                    x = localOffset.x + it.size.width / 2,
                                    y = localOffset.y + it.size.height / 2
                                )
                            }.glScaleClick {
                                // Both offsets stay at Offset.Zero until their first layout pass,
                                // so a tap before layout is dropped rather than sent with a zero
                                // position.
                                if (encourageMidOffset != Offset.Zero && rightSeesawOffset != Offset.Zero) {
                                    onEncourage(encourageMidOffset, rightSeesawOffset)
                                }
                            }
                            .border(2.dp, Color.White, RoundedCornerShape(18.dp))
                            .background(Color(0xFFF8F8F8), RoundedCornerShape(18.dp))
                            .align(Alignment.TopEnd),
                        contentAlignment = Alignment.Center
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            GLResImage(R.mipmap.ic_encourage, Modifier.size(22.dp))
                        }
                    }
                }
            }
        }
        GLResImage(
            R.mipmap.ic_pk_vs_in_progress,
            Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 35.dp)
                .width(45.dp)
                .height(42.dp)
        )
    }
}
