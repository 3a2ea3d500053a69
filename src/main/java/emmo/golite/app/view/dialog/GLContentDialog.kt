/*
 * Draws a 240dp-wide white card with rounded corners, holding a title, a body text and a footer
 * with cancel and confirm buttons set off by dividers. The caller passes in all text, colors and
 * callbacks. The dialog keeps no state and only reports taps through onCancel and onConfirm, so
 * the caller decides whether it stays shown.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import emmo.golite.app.expand.glClick
import emmo.golite.app.view.GLDivider
import emmo.golite.app.view.GLVerticalDivider

/**
 * The default labels come from stringResource, which is allowed here because default values of a
 * composable function are evaluated inside composition.
 */
@Composable
fun GLContentDialog(
    title : String,
    content: String,
    cancelText: String=stringResource(R.string.cancel),
    confirmText: String=stringResource(R.string.confirm),
    cancelColor: Color= Color.Black,
    confirmColor: Color= Color.Black,
    onCancel: ()->Unit={},
    onConfirm: ()->Unit={},
) {
    // Only the width is fixed, so the card's height follows its content and a long body makes it
    // taller.
    Column(
        modifier = Modifier
            .width(240.dp)
            .background(
                Color.White, RoundedCornerShape(12.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(
            modifier = Modifier.height(12.dp)
        )
        Text(title, fontSize = 17.sp, fontWeight = FontWeight.W600)
        Spacer(
            modifier = Modifier.height(5.dp)
        )
        // The 14dp padding on each side leaves 240 − 28 = 212dp for the text, so the content wraps
        // within that width.
        Text(
            content,
            modifier = Modifier.padding(start = 14.dp, end = 14.dp),
            color = colorResource(R.color.gl_black), fontSize = 14.sp,
            fontWeight = FontWeight.W500, lineHeight = 17.sp
        )
        Spacer(
            modifier = Modifier.height(15.dp)
        )
        GLDivider()
        // The row is 40dp high. The two weighted boxes split the width left over after the
        // vertical divider equally between them.
        Row(
            modifier = Modifier.height(40.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // fillMaxHeight lets the tap area cover the full 40dp of the row rather than only the
            // text.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .glClick {
                        onCancel()
                    },
            ) {
                Text(
                    text=cancelText,
                    modifier = Modifier.align(Alignment.Center),
                    color = cancelColor,
                    fontSize = 15.sp, fontWeight = FontWeight.W500, textAlign = TextAlign.Center
                )
            }
            GLVerticalDivider()
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .glClick { onConfirm() },
            ) {
                Text(
                    text= confirmText,
                    modifier = Modifier.align(Alignment.Center),
                    color = confirmColor, fontSize = 14.sp,
                    fontWeight = FontWeight.W500, textAlign = TextAlign.Center
                )
            }
        }

    }
}

@Preview(showBackground = true)
@Composable
fun GLContentDialogPreview() {
    // The four positional arguments fill title, content, cancelText and confirmText. The colors
    // stay black and the callbacks stay no-ops.
    GLContentDialog(
        "确认删除", "申请存储权限，用于将【账单报告】保存到相册",
        "取消",
        "确认"
    )
}
