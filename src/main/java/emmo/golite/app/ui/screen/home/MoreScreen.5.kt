package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.utils.AppVersion

// The bottom block of the More screen: the logo, the slogan and the copyright lines.

@Composable
fun BottomBlock() {
    // Gaps come only from the Spacers, since Arrangement.Top adds no spacing between children.
    Column (
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally    ){
        Spacer(modifier = Modifier.height(26.dp))
        // A null contentDescription makes accessibility services treat the logo as decorative and
        // skip it.
        Image(painter = painterResource(id = R.mipmap.ic_more_bottom_logo),
            contentDescription = null,
            modifier = Modifier
                .width(48.dp)
                .height(30.dp)
        )
        Spacer(modifier = Modifier.height(15.dp))
        Text(text = "Less weight. More you.",style = TextStyle(
            color = colorResource(id = R.color.gl_black),
            fontSize = 11.sp,
            fontFamily = fontRoundedHeavy
        ))
        Spacer(modifier = Modifier.height(15.dp))
        // Text merges explicit color and fontSize over the style, so only the weight comes from
        // TextStyle here.
        Text(text = "By Acme Corp", color = colorResource(id = R.color.gl_black_60), fontSize = 9.sp, style = TextStyle(fontWeight = FontWeight.W500))
        Spacer(modifier = Modifier.height(5.dp))
        Text(text = "Copyright\u00a9 2026 GoLite ${AppVersion()}", color = colorResource(id = R.color.gl_black_60), fontSize = 9.sp, style = TextStyle(fontWeight = FontWeight.W500))
        Spacer(modifier = Modifier.height(100.dp))
    }
}
