/*
 * Builds, but does not compose, a hint pill: a 200 by 50 dp ConstraintLayout with a shadowed,
 * rounded background, an icon and a label. The returned lambda lets callers hand the content to
 * another host; ToggleRecordTimeAction passes it to GlobalTopToast.
 */
package emmo.golite.app.view.dialog

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout

import emmo.golite.app.R
import emmo.golite.app.constant.GLColor

/**
 * icon must be a drawable resource id; text is shown as given, in 14 sp semibold.
 */
internal fun EditWeightHintContent(@DrawableRes icon: Int, text: String): @Composable () -> Unit = {
    ConstraintLayout(
        modifier = Modifier
            .width(200.dp)
            .height(50.dp)
            .shadow(5.dp, RoundedCornerShape(25.dp), spotColor = Color(0xB3000000))
            .background(GLColor.bg, RoundedCornerShape(25.dp))
    ) {
        // Each ref is constrained only to the parent, not to the other child.
        val (refIcon, refText) = createRefs()
        Image(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier
                .size(38.dp)
                .constrainAs(refIcon) {
                    centerVerticallyTo(parent)
                    // Together with the vertical centering, this pins the 38 dp icon 20 dp in from
                    // the start edge.
                    start.linkTo(parent.start, 20.dp)
                }
        )
        Text(
            text = text,
            modifier = Modifier.constrainAs(refText) {
                centerVerticallyTo(parent)
                // The label's end sits 20 dp from the parent's end, so its left edge depends on
                // the text length.
                end.linkTo(parent.end, 20.dp)
            },
            style = TextStyle(
                color = colorResource(R.color.gl_black_60),
                fontSize = 14.sp,
                fontWeight = FontWeight.W600
            )
        )
    }
}
