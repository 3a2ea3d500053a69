/*
 * Shows a note editor that starts from the given text, keeps the user's edits in local state and
 * returns them only through the confirm callback. On first composition it focuses the text field
 * so typing can begin at once. Both header buttons hide the soft keyboard before calling back, but
 * only the confirm button passes the text, so closing drops any edits.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.view.GLScaleImageButton

@Composable
fun EditNoteDialog(inputText: String, onClose: () -> Unit, onEditNote: (String) -> Unit) {
    // The controller can be null when no keyboard is available, which is why both buttons call it
    // with a safe call.
    val keyBoard = LocalSoftwareKeyboardController.current
    val focus = remember { FocusRequester() }
    // The remember block has no key, so inputText only seeds the state once; a new inputText
    // passed on a later recomposition does not replace text the user has typed.
    var text by remember { mutableStateOf(inputText) }
    // Keyed on Unit, this runs once when the dialog enters composition. Effects run after
    // composition, so the focusRequester modifier on the text field is already attached when focus
    // is requested.
    LaunchedEffect(Unit) {
        focus.requestFocus()
    }
    // imePadding lifts the content above the on-screen keyboard, so the field stays visible while
    // it is open.
    Column(
        modifier = Modifier
            .background(GLColor.bg)
            .padding((20).dp)
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            GLScaleImageButton(
                R.mipmap.ic_bar_close,
                Modifier.size(40.dp),
                onClick = {
                    keyBoard?.hide()
                    onClose()
                })
            Text(
                text = stringResource(id = R.string.edit_remark),
                style = TextStyle(
                    color = colorResource(id = R.color.gl_black),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W600
                )
            )
            // Passes the current text as it is, with no trimming or empty check, so an empty
            // string reaches onEditNote.
            GLScaleImageButton(
                R.mipmap.ic_add,
                Modifier.size(40.dp),
                onClick = {
                    keyBoard?.hide()
                    onEditNote.invoke(text)
                })
        }
        Spacer(Modifier.height(20.dp))

        // The white background uses the same 20 dp rounded shape as the outline, so the fill does
        // not show past the corners. Bottom padding comes before the background in the chain,
        // which keeps that 20 dp gap outside the white area. heightIn sets only a minimum, so the
        // field grows with longer notes.
        OutlinedTextField(
            value = text,
            onValueChange = {
                text = it
            },
            modifier = Modifier
                .padding(bottom = 20.dp)
                .fillMaxWidth()
                .heightIn(min = 180.dp)
                .background(Color.White, RoundedCornerShape(20.dp))
                .focusRequester(focus),
            textStyle = TextStyle(
                color = colorResource(id = R.color.gl_black),
                fontSize = 13.sp,
                fontWeight = FontWeight.W600
            ),
            placeholder = {
                Text(text = stringResource(id = R.string.edit_remark))
            },
            shape = RoundedCornerShape(20.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = colorResource(id = R.color.gl_orange),
                cursorColor = colorResource(id = R.color.gl_orange)
            )
        )
    }
}

@Preview
@Composable
fun EditNoteDialogPreview() {
    // An empty input shows the placeholder text.
    EditNoteDialog("", {}, {})
}
