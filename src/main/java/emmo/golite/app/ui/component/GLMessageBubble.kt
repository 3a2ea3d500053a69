/*
 * Renders one chat message as a rounded bubble inside a full-width row. When fromEmmo is true the
 * bubble sits at the end edge with its avatar after it; otherwise it sits at the start with the
 * avatar before it. The fill comes from the color argument, or else from the sender and dark mode,
 * while the text and time colors depend only on dark mode. Tapping the bubble hides the soft
 * keyboard and then calls onClick.
 */
package emmo.golite.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack40
import emmo.golite.app.ui.theme.colorGLOrange
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.view.GLAvatar

@Composable
fun GLMessageBubble(text: String, time: String? = null, fromEmmo: Boolean, photoUrl: String? = null, color: Color? = null, bordered: Boolean = false, isDarkMode: Boolean = false, modifier: Modifier = Modifier, onClick: () -> Unit = {}) {
    // The controller can be null, which is why the click handler uses a safe call.
    val keyboard = LocalSoftwareKeyboardController.current
    // An explicit color wins; otherwise the bubble is tinted by sender and theme
    val bubbleColor = color ?: if (fromEmmo) {
        if (isDarkMode) {
            Color(0xFF4A4949)
        } else {
            Color(0xFFFCEED0)
        }
    } else {
        if (isDarkMode) {
            Color(0xFF323232)
        } else {
            Color.White
        }
    }
    // Sender and an explicit color do not affect this, so a light custom color in dark mode still
    // gets white text.
    val textColor = if (isDarkMode) {
        Color.White
    } else {
        colorGLBlack
    }
    val time_color = if (isDarkMode) {
        Color.White.copy(alpha = 0.6f)
    } else {
        colorGLBlack40
    }
    // Keyed on keyboard and onClick, so the lambda is rebuilt only when either of them changes.
    // The keyboard is hidden before the caller's callback runs.
    val handleClick = remember(keyboard, onClick) {
        {
            keyboard?.hide()
            onClick()
            Unit
        }
    }
    // The caller's modifier comes first, so a width passed in (300.dp in the preview) sizes the
    // bubble itself rather than the row.
    val mod = modifier
        .glScaleClick(onClick = handleClick)
        .background(
            color = bubbleColor,
            shape =
            if (fromEmmo) {
                // The corners are topStart, topEnd, bottomEnd and bottomStart, so the sharp 4.dp
                // corner is at the bottom-end for Emmo bubbles and at the bottom-start otherwise.
                RoundedCornerShape(20.dp, 20.dp, 4.dp, 20.dp)
            } else {
                RoundedCornerShape(20.dp, 20.dp, 20.dp, 4.dp)
            }
        )
        .let {
            // The border uses the same shape as the background so the orange outline follows the
            // fill's corners.
            if (bordered) {
                it.border(
                    width = 2.dp,
                    color = colorGLOrange,
                    shape =
                    if (fromEmmo) {
                        RoundedCornerShape(20.dp, 20.dp, 4.dp, 20.dp)
                    } else {
                        RoundedCornerShape(20.dp, 20.dp, 20.dp, 4.dp)
                    }
                )
            } else it
        }
    // The row fills the width so that End or Start arrangement can push the bubble to one side.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement =
        if (fromEmmo) {
            Arrangement.End
        } else {
            Arrangement.Start
        },
        verticalAlignment = Alignment.Bottom
    ) {
        if (!fromEmmo) {
            // With a null url the avatar and its 8.dp gap are left out.
            if (photoUrl != null) {
                GLAvatar(
                    avatarUrl = photoUrl ?: "",
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(40.dp)
                )
            }
        }
        Column(
            modifier = mod,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The inner padding lies inside the outer column's background, so the text is inset
            // within the colored area.
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(text = text, color = textColor, fontSize = 15.sp, fontFamily = fontRoundedMedium, fontWeight = FontWeight.Medium, lineHeight = 20.sp)
                // With no time, the spacer and the time line are both skipped and the bubble is
                // shorter.
                if (time != null) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(text = time, modifier = Modifier.align(Alignment.Start), color = time_color, fontSize = 11.sp)
                }
            }
        }
        if (fromEmmo) {
            if (photoUrl != null) {
                GLAvatar(
                    avatarUrl = photoUrl ?: "",
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(40.dp)
                )
            }
        }
    }
}

@Preview
@Composable
fun GLMessageBubblePreview() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Positionally, fromEmmo is false and photoUrl is non-null, so this bubble sits at the
        // start with an avatar before it.
        GLMessageBubble("嗨！我是你自己。", "10:30", false, "")
        Spacer(Modifier.height(8.dp))
        // The explicit color replaces the sender and theme tint for this bubble.
        GLMessageBubble("加油！", "10:31", true, color = Color(0xFFBEC1D3), modifier = Modifier.width(300.dp))
    }
}
