/*
 * Shows a water-goal picker with a close button and a centred title, followed by a wheel and a
 * confirm button. The chosen number is kept in remembered state, which the wheel's onChange
 * callback updates. The state reaches onSelectValue only when the confirm button is tapped. The
 * close button calls onClose and reports no value.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.WheelWaterPicker

@Composable
fun WheelWaterDialog(title:String = stringResource(id = R.string.select_water_goal),value:Int = 2000,onClose:()->Unit,onSelectValue: (value:Int) -> Unit){
    // Seeded from value once. remember has no key, so a later change to value does not reset it
    // while this composable stays in the composition.
    var state by remember{ mutableStateOf(value)}
    Column (modifier = Modifier
        .fillMaxWidth()
        .background(GLColor.bg_0d7)
        .padding(20.dp)
        .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ){
        // The close button and the title are both linked to the parent's top and bottom, so they
        // share one vertically centred row. The title is also linked to start and end, so it is
        // centred across the full width no matter how wide the close button is.
        ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
            val(close,tv_title,extra) = createRefs()
            GLScaleImageButton(R.mipmap.ic_bar_close, Modifier
                .constrainAs(close){
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                }
                .size(40.dp)){
                onClose()
            }
            Text(title,modifier = Modifier.constrainAs(tv_title){
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }, color = colorResource(id = R.color.gl_black), fontSize = 15.sp, fontWeight = FontWeight.W700)
        }


        // The wheel starts at the value parameter, not at state.
        WheelWaterPicker(default = value, onChange = {
            state = it
        })
        GLScaleImageButton(R.mipmap.ic_add, Modifier
            .width(65.dp)
            .height(57.5.dp)
        ){
            // Sends the last value from onChange, or value (for example 2000) if the wheel was
            // never moved. The dialog does not close itself here.
            onSelectValue(state)
        }
    }
}
