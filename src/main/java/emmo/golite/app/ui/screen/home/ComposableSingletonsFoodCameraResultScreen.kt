/*
 * Holds four parameterless composable lambdas as shared object fields: three small icons and one
 * bold text label. Each reads only resources and fixed values, so one instance can serve every use
 * without being rebuilt.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.R
import emmo.golite.app.ui.theme.colorGLOrange2
import emmo.golite.app.view.GLResImage

object ComposableSingletonsFoodCameraResultScreen {
    /**
     * Draws ic_orange_cut at 24 dp, one step larger than the two 22 dp icons below, with the
     * ai_result_btn_delete string as its content description.
     */
    internal val `lambda$-110376975`: @Composable (() -> Unit) = { Image( painter = painterResource(R.mipmap.ic_orange_cut), contentDescription = stringResource(R.string.ai_result_btn_delete), modifier = Modifier.size(24.dp) ); }

    internal val `lambda$-771389606`: @Composable (() -> Unit) = { Image( painter = painterResource(R.mipmap.ic_shaobei), contentDescription = stringResource(R.string.ai_result_btn_detail), modifier = Modifier.size(22.dp) ); }

    /**
     * Unlike the two Image icons, ic_edit goes through GLResImage with a fixed tint passed as
     * color.
     */
    internal val `lambda$-1403209789`: @Composable (() -> Unit) = { val ic_edit: Int = R.mipmap.ic_edit
        val tintColor: Color = Color(4292730333L)
        GLResImage(ic_edit, Modifier.size(22.dp), color = tintColor) }

    /**
     * Centering the text inside 20 dp horizontal padding widens the label's area; the text is 16
     * sp bold in colorGLOrange2.
     */
    internal val `lambda$-1650553547`: @Composable (() -> Unit) = { Box(modifier = Modifier.padding(horizontal = 20.dp), contentAlignment = Alignment.Center, content = { Text( text = stringResource(R.string.ai_result_btn_save_to_diet), fontSize = 16.sp, fontWeight = FontWeight.Bold, color = colorGLOrange2 ); }); }
}
