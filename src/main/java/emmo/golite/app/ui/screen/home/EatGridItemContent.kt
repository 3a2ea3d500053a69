/*
 * Draws one meal cell of the home grid inside a ConstraintLayout scope. It shows a title from the
 * meal type, a subtitle from text, an orange calorie line when calories are positive, and either
 * the meal icon or the first image. An add badge appears when there is no record. Each pass writes
 * the tracker, resets the scope and recreates five references before placing children. It then
 * compares the helper hash taken before the reset with the one after to decide whether to call
 * onHelpersChanged.
 */
package emmo.golite.app.ui.screen.home

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import emmo.golite.app.R
import emmo.golite.app.constant.MealType
import emmo.golite.app.ui.theme.colorGLOrange
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.utils.MealUtils
import emmo.golite.app.view.GLImage

@Composable
fun ConstraintLayoutScope.EatGridItemContent(
    contentTracker: MutableState<Unit>,
    onHelpersChanged: () -> Unit,
    context: Context,
    mealType: MealType,
    @DrawableRes mealIcon: Int,
    hasRecord: MutableState<Boolean>,
    text: MutableState<String>,
    calorieValue: MutableState<Int>,
    imageList: MutableState<List<String>>
) {
    // Writing the shared tracker state on every pass makes this content's recomposition observable
    // to whoever reads that state.
    contentTracker.value = Unit
    // The hash is captured before reset() so the end of this pass can tell whether the helper
    // definitions differ from the previous pass.
    val helpersHashCodeForDeletions = helpersHashCode
    reset()
    // All five references are created on every pass, even though eIcon and eImage are only
    // attached to a child under some conditions.
    val (eTitle, eProgress, eEatImage, eIcon, eImage) = createRefs()
    // The white 37 by 32 dp badge with a grey add icon appears only while hasRecord is false.
    if (!hasRecord.value) {
        Box(
            modifier = Modifier
                .constrainAs(eIcon, EatGridItemHelpConstraint)
                .width(37.dp)
                .height(32.dp)
                .background(color = Color.White, shape = RoundedCornerShape(50.dp))
        )
        {

            Image(
                painter = painterResource(R.mipmap.ic_inner_add),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .align(Alignment.Center),
                colorFilter = ColorFilter.tint(Color(0xFFDDDDDD)),
            )
        }
    }
    Text(
        text = MealUtils.getMealDisplayName(context, mealType),
        modifier = Modifier
            .padding(start = 9.dp,top = 16.dp)
            .constrainAs(eTitle, EatGridItemTitleConstraint),
        style = TextStyle(
            color = colorResource(R.color.gl_black),
            fontSize = 15.sp,
            fontWeight = FontWeight.W700
        )
    )
    Text(
        text = text.value,
        modifier = Modifier
            .constrainAs(
                ref = eProgress,
                constrainBlock = remember(eTitle, eImage, eEatImage) {
                    // The block is remembered per combination of the three references, so it is
                    // reused while they stay equal. calorieValue is handed over as the state
                    // object, not its current number.
                    EatGridItemSubtitleConstraint(eTitle, eImage, eEatImage, calorieValue)
                }
            ),
        style = TextStyle(
            color = colorResource(R.color.gl_black), fontSize = 12.sp
        ),
        fontWeight = FontWeight.W500,
        overflow = TextOverflow.Ellipsis
    )
    // Zero or negative calories hide the line, while a value of 250 renders as "250 kcal".
    if (calorieValue.value > 0) {
        Text(
            text = "${calorieValue.value} kcal",
            modifier = Modifier
                .constrainAs(eImage, EatGridItemCalorieConstraint),
            color = colorGLOrange,
            fontSize = 13.sp,
            fontFamily = fontRoundedBold
        )
    }
    val thumbnails = imageList.value
    // With no images, the meal icon fills the 45 dp slot. Otherwise only the first entry is shown
    // and the rest are ignored.
    if (thumbnails.isEmpty()) {
        Image(
            painter = painterResource(id = mealIcon),
            contentDescription = null,
            modifier = Modifier
                .size(45.dp)
                .constrainAs(eEatImage, EatGridItemIconConstraint)
        )
    } else {
        // Both branches place their child under eEatImage but use different constraint blocks.
        Box(
            modifier = Modifier
                .size(45.dp)
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(15.dp)
                )
                .constrainAs(eEatImage, EatGridItemImageConstraint)
        ){
            // The 2 dp padding insets the image inside the white box so a white rim shows around
            // the clipped picture.
            GLImage(
                thumbnails.first(),
                modifier = Modifier
                    .padding(2.dp)
                    .fillMaxSize()
                    .clip(RoundedCornerShape(15.dp))
            )
        }
    }
    // Helper definitions changed during this pass, so the layout must be notified
    if (helpersHashCode != helpersHashCodeForDeletions) {
        // SideEffect defers the callback until this composition has been applied, not while it is
        // still running.
        SideEffect { onHelpersChanged() }
    }
}
