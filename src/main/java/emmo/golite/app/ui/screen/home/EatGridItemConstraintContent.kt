/*
 * Lays out one meal grid item with a ConstraintLayout inline scope: the meal title, a text line,
 * an optional calorie label, the meal icon or the first meal photo, and an add button while
 * nothing is recorded. Each invoke first marks the content tracker, then rebuilds the scope's
 * references and constraints. It reads the shared MutableState delegates, so a change to any of
 * them recomposes the item. After composition, a remembered EatGridItemConstraintSideEffect is
 * handed the scope, the start and end ConstraintSet states and the channel. The measure policy
 * reads the same tracker and scope state.
 */
package emmo.golite.app.ui.screen.home

import android.content.Context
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
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSet
import emmo.golite.app.R
import emmo.golite.app.constant.MealType
import emmo.golite.app.ui.theme.colorGLOrange
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.utils.MealUtils
import emmo.golite.app.view.GLImage
import kotlinx.coroutines.channels.Channel

/**
 * The MutableState arguments are shared with the caller, and reading them during composition makes
 * this content recompose when the caller writes new values.
 */
class EatGridItemConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSet>,
    private val start: MutableState<ConstraintSet?>,
    private val end: MutableState<ConstraintSet?>,
    private val context: Context,
    private val mealType: MealType,
    private val mealIcon: Int,
    private val hasRecordDelegate: MutableState<Boolean>,
    private val textDelegate: MutableState<String>,
    private val calorieValueDelegate: MutableState<Int>,
    private val imageListDelegate: MutableState<List<String>>,
) {

    @Composable
    operator fun invoke() {
        // This write happens on every recomposition, and the measure policy reads the tracker, so
        // recomposing the content also invalidates measurement.
        contentTracker.value = Unit
        // Only an unset source becomes Content; a value that was already recorded is kept.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // The scope is cleared before createRefs so that the references and constraints declared
        // below replace those from the previous pass.
        scope.reset()
        with(scope) {
            // All five references are created on every pass, even when the add button or the
            // calorie text is not composed, so other constraint blocks can still name them.
            val (text_title, text_content, image_icon, itv_addIcon, text_calorie) = createRefs()
            // The add button is shown only while the meal has no record
            if (!hasRecordDelegate.value) {
                // This is a white 37×32 dp pill; a 50 dp corner radius is more than half of either
                // side, so both ends come out fully rounded.
                Box(
                    modifier = Modifier
                        .constrainAs(itv_addIcon, EatGridItemAddIconConstraints)
                        .width(37.dp)
                        .height(32.dp)
                        .background(
                            color = Color.White,
                            shape = RoundedCornerShape(50.dp)
                        )
                ) {
                    // The tint replaces the asset's own colours with light grey, and the image is
                    // centred inside the pill.
                    Image(
                        painter = painterResource(R.mipmap.ic_inner_add),
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .align(Alignment.Center),
                        colorFilter = ColorFilter.tint(Color(0xFFDDDDDD))
                    )
                }
            }
            // The padding comes before constrainAs, so the 9 dp start inset and the 16 dp top
            // inset are included in the size the constraints place.
            Text(
                text = MealUtils.getMealDisplayName(context, mealType),
                modifier = Modifier
                    .padding(
                        start = 9.dp,
                        top = 16.dp
                    )
                    .constrainAs(text_title, EatGridItemTitleConstraints),
                style = TextStyle(
                    color = colorResource(R.color.gl_black),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W700
                )
            )
            // The constraint block is remembered for each combination of the three references, so
            // it is rebuilt only when a reference changes. It is given the calorie state object
            // itself rather than the number that state holds at this moment.
            Text(
                text = textDelegate.value,
                modifier = Modifier.constrainAs(
                    text_content,
                    remember(text_title, text_calorie, image_icon) {
                        EatGridItemContentConstraints(
                            text_title,
                            text_calorie,
                            image_icon,
                            calorieValueDelegate
                        )
                    }
                ),
                fontWeight = FontWeight.W500,
                overflow = TextOverflow.Ellipsis,
                style = TextStyle(
                    color = colorResource(R.color.gl_black),
                    fontSize = 12.sp
                )
            )
            // A value of 0 or below hides the label, while for example 350 shows as "350 kcal".
            if (calorieValueDelegate.value > 0) {
                Text(
                    text = "${calorieValueDelegate.value} kcal",
                    modifier = Modifier.constrainAs(text_calorie, EatGridItemCalorieConstraints),
                    color = colorGLOrange,
                    fontSize = 13.sp,
                    fontFamily = fontRoundedBold
                )
            }

            // 显示餐食图片或图标
            if (imageListDelegate.value.isEmpty()) {
                // With no photos, the meal icon is shown at 45 dp and uses the icon constraints.
                Image(
                    painter = painterResource(mealIcon),
                    contentDescription = null,
                    modifier = Modifier
                        .size(45.dp)
                        .constrainAs(image_icon, EatGridItemIconConstraints)
                )
            } else {
                // Photos use their own constraint block and a white 45 dp tile with 15 dp rounded
                // corners.
                Box(
                    modifier = Modifier
                        .size(45.dp)
                        .background(
                            color = Color.White,
                            shape = RoundedCornerShape(15.dp)
                        )
                        .constrainAs(image_icon, EatGridItemImageConstraints)
                ) {
                    // Only the first URL is shown, and the 2 dp padding leaves a thin white rim
                    // around the clipped photo.
                    GLImage(
                        url = imageListDelegate.value[0],
                        modifier = Modifier
                            .padding(2.dp)
                            .fillMaxSize()
                            .clip(RoundedCornerShape(15.dp))
                    )
                }
            }
        }

        // The side effect is keyed on the scope and the channel, so the same object is reused
        // across recompositions until one of them changes.
        val sideEffect = remember(scope, channel) {
            EatGridItemConstraintSideEffect(
                scope,
                start,
                end,
                channel
            )
        }
        // SideEffect runs after every successful composition, so it sees the scope in the state
        // just rebuilt above.
        SideEffect(sideEffect)
    }
}
