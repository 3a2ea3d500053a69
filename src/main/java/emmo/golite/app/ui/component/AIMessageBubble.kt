/*
 * Renders the two kinds of row in the coach conversation: the user's text right-aligned, and the
 * trainer's reply left-aligned beside the avatar. The trainer bubble converts its markdown to
 * plain text once per composition and uses that same text for display, copying and sharing, so all
 * three show identical content. isStreaming, together with whether the converted text is empty,
 * decides between a spinner, the text alone, or the text with a copy and share row.
 */
package emmo.golite.app.ui.component

import android.content.Intent
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.extensions.markdownToPlainText
import emmo.golite.app.ui.screen.coach.AITrainer
import emmo.golite.app.ui.screen.coach.CoachColor
import emmo.golite.app.utils.ClipUtils
import emmo.golite.app.view.GlobalTopToast

/**
 * The user's message: a right-aligned bubble.
 */
@Composable
fun UserMessageBubble(message: String) {
    // Arrangement.End pushes the bubble to the right edge, and the outer padding keeps it 16 dp
    // from the screen edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.End
    ) {
        // widthIn caps the bubble at 280 dp so long messages wrap while short ones stay as wide as
        // their text; background comes before padding so the colour covers the padding.
        Text(
            text = message,
            modifier = Modifier
                .widthIn(max = 280.dp)
                .background(CoachColor.userBubble, RoundedCornerShape(16.dp))
                .padding(horizontal = 14.dp, vertical = 10.dp),
            color = CoachColor.textPrimary,
            fontSize = 15.sp
        )
    }
}

/**
 * The trainer's reply with the trainer's avatar, its markdown shown as plain text. While streaming
 * an empty reply shows a spinner, and the copy and share actions appear once it is complete.
 * enableAnimation animates size changes of the bubble.
 */
@Composable
fun AIMessageBubble(
    message: String,
    trainer: AITrainer,
    isStreaming: Boolean = false,
    enableAnimation: Boolean = true,
) {
    // Captured during composition because the click lambdas run later and need a Context for the
    // clipboard and for startActivity.
    val context = LocalContext.current
    // Recomputed on every recomposition, so while a reply streams in, the plain text is rebuilt
    // each time message grows.
    val text = message.markdownToPlainText()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.Top
    ) {
        Image(
            painter = painterResource(trainer.smallImageRes),
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
        )
        Spacer(Modifier.width(8.dp))
        // When enabled, the outer column animates its size as streamed text grows and when the
        // action row appears; otherwise it gets a plain modifier.
        Column(modifier = if (enableAnimation) Modifier.animateContentSize() else Modifier) {
            Column(
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .background(CoachColor.cardBg, RoundedCornerShape(16.dp))
                    .padding(horizontal = 14.dp, vertical = 10.dp)
            ) {
                // The spinner shows only while streaming with no visible text yet; once any text
                // arrives it replaces the spinner even though streaming continues.
                if (isStreaming && text.isEmpty()) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = CoachColor.orange,
                        strokeWidth = 2.dp
                    )
                } else {
                    Text(text = text, color = CoachColor.textPrimary, fontSize = 15.sp)
                }
            }
            // Actions show only on a finished, non-empty reply. For example: streaming with ""
            // shows a spinner; streaming with "Hi" shows text only; finished with "Hi" shows text
            // and actions; finished with "" shows an empty Text and no actions.
            if (!isStreaming && text.isNotEmpty()) {
                Row {
                    // Copies the plain text, not the raw markdown, then confirms with a top toast.
                    IconButton(onClick = {
                        ClipUtils.putClip(context, text)
                        GlobalTopToast.showMessage(loadStringRes(R.string.copied))
                    }) {
                        ComposableSingletonsAIMessageBubbleKt.lambda1945025636()
                    }
                    // ACTION_SEND with text/plain offers the reply to any app that accepts text,
                    // and createChooser makes the system always ask which app rather than using a
                    // default.
                    IconButton(onClick = {
                        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                        context.startActivity(Intent.createChooser(send, null))
                    }) {
                        ComposableSingletonsAIMessageBubbleKt.lambda1921535973()
                    }
                }
            }
        }
    }
}
