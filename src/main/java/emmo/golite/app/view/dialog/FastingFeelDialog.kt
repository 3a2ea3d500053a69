/*
 * Shows a "how do you feel" picker with three tiles (easy, moderate, hard) and Cancel/Done
 * buttons, and passes the picked index back to the caller. The picked index lives in one
 * remembered state value. A tap on a tile writes that tile's index to it. Each tile reads the
 * value on recomposition to choose its image and label color. Done hands the value to onConfirm,
 * Cancel calls onClose, and the preview overload at the end renders it with no-op callbacks.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.FastingFeel
import emmo.golite.app.constant.GLColor
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GLResImage

/**
 * The caller decides when this is shown and removes it. onConfirm only ever receives 0, 1 or 2,
 * because those are the only values the tiles write.
 */
@Composable
fun FastingFeelDialog(
    onClose: () -> Unit,
    onConfirm: (Int) -> Unit
) {
    // selected index: 0 = easy, 1 = moderate, 2 = hard
    val curSelectFeel = remember {
        // Starting at 0 means easy is preselected, so pressing Done with no tap reports 0. Plain
        // remember keeps the choice only while this stays in composition, so it resets if the
        // screen is recreated.
        mutableStateOf(0)
    }

    // The background comes before the padding, so the color also covers the 20dp margin. The
    // navigation-bar inset is added inside that margin, which keeps the buttons above the system
    // bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GLColor.bg_0d7)
            .padding(20.dp)
            .navigationBarsPadding()
    ) {
        // onBack is an empty lambda, so the title bar gives no way out; the dialog is left only
        // through Cancel or Done.
        GLTitleBar(
            style = BackIconStyle.None,
            title = stringResource(id = R.string.how_do_you_feel),
            onBack = {}
        )
        Spacer(modifier = Modifier.height(20.dp))
        // SpaceAround gives each of the three tiles equal space, with half-size gaps at the outer
        // edges.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            // Tap target for easy. The three tile blocks are identical apart from their index and
            // FastingFeel entry, so a change to one tile's layout has to be copied to the other
            // two.
            Column(
                modifier = Modifier
                    .glScaleClick {
                        curSelectFeel.value = 0
                    },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The tile compares the state to its own index to pick the chosen or unchosen
                // image. For example, a value of 1 shows moderate's chosen image and the unchosen
                // images for easy and hard.
                GLResImage(
                    (
                            if (curSelectFeel.value == 0)
                                FastingFeel.easy.chooseImgRes
                            else FastingFeel.easy.unChooseImgRes
                            )
                )
                Spacer(modifier = Modifier.height(5.dp))
                // The selected label uses gl_black and the others use gl_black_60, so the text
                // dims along with the image.
                Text(
                    text = stringResource(id = FastingFeel.easy.desRes),
                    color = colorResource(
                        id = if (curSelectFeel.value == 0)
                            R.color.gl_black
                        else R.color.gl_black_60
                    ),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600
                )
            }
            // Same pattern as the easy tile, for index 1 and FastingFeel.moderate.
            Column(
                modifier = Modifier
                    .glScaleClick {
                        curSelectFeel.value = 1
                    },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                GLResImage(
                    (
                            if (curSelectFeel.value == 1)
                                FastingFeel.moderate.chooseImgRes
                            else FastingFeel.moderate.unChooseImgRes
                            )
                )
                Spacer(modifier = Modifier.height(5.dp))
                Text(
                    text = stringResource(id = FastingFeel.moderate.desRes),
                    color = colorResource(
                        id = if (curSelectFeel.value == 1)
                            R.color.gl_black
                        else R.color.gl_black_60
                    ),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600
                )
            }
            // Same pattern for index 2 and FastingFeel.hard.
            Column(
                modifier = Modifier
                    .glScaleClick {
                        curSelectFeel.value = 2
                    },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                GLResImage(
                    (
                            if (curSelectFeel.value == 2) FastingFeel.hard.chooseImgRes
                            else FastingFeel.hard.unChooseImgRes
                            )
                )
                Spacer(modifier = Modifier.height(5.dp))
                Text(
                    text = stringResource(id = FastingFeel.hard.desRes),
                    color = colorResource(
                        id = if (curSelectFeel.value == 2) R.color.gl_black
                        else R.color.gl_black_60
                    ),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600
                )
            }
        }
        Spacer(modifier = Modifier.height(20.dp))
        // Both buttons use weight(1f), so they split the row width equally after the 15dp spacer,
        // and each fills the 50dp height.
        Row(
            modifier = Modifier
                .height(50.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Cancel ignores the current selection and only calls onClose.
            GLScaleClickable(
                modifier = Modifier.weight(1f),
                content = {
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(4.dp))
                            .background(GLColor.white_12)
                            .padding(horizontal = 5.dp, vertical = 7.5.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(id = R.string.cancel),
                            fontSize = 16.sp,
                            color = Color.Black.copy(alpha = 0.6f),
                            fontWeight = FontWeight.W600
                        )
                    }
                },
                onClick = {
                    onClose.invoke()
                }
            )
            Spacer(modifier = Modifier.width(15.dp))
            // Done does not close anything itself. The caller has to dismiss the dialog inside
            // onConfirm, or it stays on screen.
            GLScaleClickable(
                modifier = Modifier.weight(1f),
                content = {
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(4.dp))
                            .background(GLColor.purple)
                            .padding(horizontal = 5.dp, vertical = 7.5.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(id = R.string.done),
                            fontSize = 16.sp,
                            color = colorResource(R.color.white),
                            fontWeight = FontWeight.W600
                        )
                    }
                },
                onClick = {
                    onConfirm.invoke(curSelectFeel.value)
                }
            )
        }
        // This spacer adds to the column's bottom padding and the navigation-bar inset below the
        // buttons.
        Spacer(modifier = Modifier.height(20.dp))
    }
}

/**
 * This zero-argument overload shares the dialog's name. Kotlin picks the two-callback version for
 * the inner call by its arguments, so the preview shows the initial state with easy selected.
 */
@Preview
@Composable
fun FastingFeelDialog() {
    FastingFeelDialog(
        onClose = {},
        onConfirm = {}
    )
}
