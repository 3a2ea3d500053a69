/*
 * Builds the content of a constraint layout cell that shows a logo, a tinted speech-bubble frame
 * and a text block inside the bubble. Each composition resets the shared ConstraintLayoutScope and
 * creates three references. It constrains the logo first, then the bubble against the logo, then
 * the text column against the bubble. The column shows either a placeholder string or the record's
 * text with its time. After composition a SelfTalkCellSync snapshots the scope's constraints into
 * the start and end states or into the channel, so the constraint state shared with the caller
 * follows what was just composed.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import emmo.golite.app.R
import emmo.golite.app.entity.db.SelfTalkRecord
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack50
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.view.GLResImage
import emmo.golite.base.extensions.toSmartTimeText
import kotlinx.coroutines.channels.Channel

/**
 * Implements a composable function type, so an instance can be passed wherever composable content
 * is expected. Every constructor value is read on each invocation, and the states and channel are
 * shared with the layout that created it.
 */
class SelfTalkCellContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val logoRes: Int,
    private val bubbleColor: Color,
    private val record: SelfTalkRecord?,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        contentTracker.value = Unit
        // Only an Unknown source is changed to Content; any other value set elsewhere is left as
        // it is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Resetting first means createRefs below hands out references for this pass only, instead
        // of adding to those of earlier compositions.
        scope.reset()
        val constrainRef = scope.createRefs()
        // Destructuring takes the first three references, in the order logo, bubble, content.
        val (logo, bubble, content) = constrainRef

        Image(
            painter = painterResource(
                id = this.logoRes,
            ),
            contentDescription = null,
            modifier = with(scope) {
                Modifier.size(
                    width = 71.dp,
                    height = 62.dp,
                ).constrainAs(logo, SelfTalkCellBottomEndConstraint)
            },
        )

        // Remembered per logo reference, so the same constraint object is reused across
        // recompositions until the reference changes; the text constraint below follows the same
        // rule for the bubble.
        val frameConstraint = remember(logo) {
            SelfTalkCellLogoConstraint(logo)
        }
        GLResImage(
            res = R.mipmap.ic_talk_frame,
            color = this.bubbleColor,
            modifier = with(scope) {
                Modifier.constrainAs(bubble, frameConstraint)
            },
        )

        val textConstraint = remember(bubble) {
            SelfTalkCellTextConstrain(bubble)
        }
        Column(
            modifier = with(scope) {
                Modifier.constrainAs(content, textConstraint)
            },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
            content = {
                val record = this@SelfTalkCellContent.record
                when {
                    // A null record shows a centered placeholder at 30% alpha instead of text and
                    // time.
                    record == null -> {
                        Text(
                            text = stringResource(
                                id = R.string.selftalk_empty_desc,
                            ),
                            modifier = Modifier.fillMaxWidth(),
                            style = TextStyle(
                                color = Color(0xFF393A3C).copy(
                                    alpha = 0.3f,
                                ),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                                textAlign = TextAlign.Center,
                                lineHeight = 20.sp,
                            ),
                        )
                    }
                    else -> {
                        // Weight 1f gives the text all the column height left after the spacer and
                        // time line, which keeps the time at the column's bottom. Longer text
                        // stops at three lines with an ellipsis, and a null text shows as empty.
                        Text(
                            text = record.text ?: "",
                            modifier = Modifier.weight(
                                weight = 1f,
                            ),
                            style = TextStyle(
                                color = colorGLBlack,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Medium,
                                fontFamily = fontRoundedMedium,
                            ),
                            maxLines = 3,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(
                            modifier = Modifier.height(4.dp),
                        )
                        Text(
                            text = record.createdAt.toSmartTimeText(),
                            modifier = Modifier.align(
                                alignment = Alignment.Start,
                            ),
                            style = TextStyle(
                                color = colorGLBlack50,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Medium,
                            ),
                        )
                    }
                }
            },
        )
        // SideEffect runs the remembered sync after each applied composition, when all the
        // constrainAs calls above have run. One sync instance is kept while the scope and channel
        // stay the same.
        SideEffect(
            effect = remember(scope, channel) {
                SelfTalkCellSync(
                    scope = this.scope,
                    start = this.start,
                    end = this.end,
                    channel = this.channel,
                )
            },
        )
    }
}
