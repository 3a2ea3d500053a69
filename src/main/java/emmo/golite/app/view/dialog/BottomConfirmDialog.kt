/*
 * Draws a bottom confirmation panel with a title bar, then a body and then a button row. The body
 * is custom content if given, otherwise a message, otherwise a blank gap. The panel keeps no state
 * of its own. Taps go only to onClose and onConfirm, so the caller decides when to hide it. The
 * preview renders it with a title and a message.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar

/**
 * The default button labels are read from string resources when the function is called. A null
 * noText removes the cancel button. A null yesText still shows the default yes label.
 */
@Composable
fun BottomConfirmDialog(
    title: String = "确定吗？",
    message: String? = null,
    content: (@Composable () -> Unit)? = null,
    noText: String? = stringResource(R.string.no),
    yesText: String? = stringResource(R.string.yes),
    textAlign: TextAlign = TextAlign.Center,
    onClose: () -> Unit,
    onConfirm: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GLColor.bg)
            .padding(20.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The style is None and onBack does nothing, so the bar shows only the title text.
        GLTitleBar(style = BackIconStyle.None, title = title, onBack = {})
        // Custom content takes priority over message: if both are passed, the message is never
        // shown.
        if (content != null) {
            Spacer(modifier = Modifier.height(30.dp))
            content()
            Spacer(modifier = Modifier.height(42.dp))
        } else {
            // A null message and an empty message both take the else branch, which leaves a plain
            // 50dp gap above the buttons.
            if (message?.isNotEmpty() == true) {
                Spacer(modifier = Modifier.height(30.dp))
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    text = message,
                    color = colorResource(R.color.gl_black_40),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W600,
                    textAlign = textAlign
                )
                Spacer(modifier = Modifier.height(42.dp))
            } else {
                Spacer(modifier = Modifier.height(50.dp))
            }
        }
        // The row is fixed at 50dp high, and each pill's 25dp corner radius is half that height,
        // so both buttons have fully round ends.
        Row(
            modifier = Modifier.height(50.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            if (noText != null) {
                // Each button has weight 1f, so when both are present they share the width left
                // after the spacer equally. Without the cancel button, the confirm button takes
                // all of it.
                GLScaleClickable(modifier = Modifier.weight(1f), onClick = {
                    onClose()
                }) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .border(
                                1.dp,
                                colorResource(R.color.gl_black),
                                RoundedCornerShape(25.dp)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = noText,
                            color = colorResource(R.color.gl_black),
                            fontWeight = FontWeight.W600
                        )
                    }
                }
                // This Spacer has no size of its own, so its 15dp of padding on each side makes a
                // 30dp gap between the two buttons.
                Spacer(modifier = Modifier.padding(horizontal = 15.dp))
            }
            GLScaleClickable(modifier = Modifier.weight(1f), onClick = {
                onConfirm()
            }) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            colorResource(R.color.gl_black),
                            RoundedCornerShape(25.dp)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // When yesText is null, the label falls back to the same resource string used
                    // as the parameter's default.
                    Text(
                        text = yesText ?: stringResource(R.string.yes),
                        color = Color(0xFFFCA943),
                        fontWeight = FontWeight.W600
                    )
                }
            }
        }
        // This gap adds to the column's 20dp padding below the buttons, ahead of the navigation
        // bar inset.
        Spacer(modifier = Modifier.height(20.dp))
    }
}

@Preview
@Composable
fun BottomConfirmPreview() {
    BottomConfirmDialog(
        title = "确定删除吗？",
        message = "删除后将无法恢复",
        onClose = {},
        onConfirm = {}
    )
}
