/*
 * Renders the fasting tab as one of three panels chosen from the current plan in FastingViewModel:
 * no plan, waiting for the plan to start (eating), or fasting in progress. FastingScreen works out
 * the panel number by comparing the plan's startTime with the clock. Eating and FastingIng each
 * run a one-second loop that refreshes their countdowns and progress rings. Eating calls back to
 * switch the parent to the fasting panel when its countdown reaches zero. A header button and a
 * dropdown under the plan's type title open other screens or call the view model to start fasting
 * now or delete the plan. Under preview, the view models and nav controller are built locally
 * instead of taken from the activity and navigation host.
 */
package emmo.golite.app.ui.screen.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieAnimatable
import com.airbnb.lottie.compose.rememberLottieComposition
import emmo.golite.app.R
import emmo.golite.app.constant.FastingType
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.screenScale
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.utils.GLDateUtils
import emmo.golite.app.utils.L
import emmo.golite.app.view.BottomActionButton
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLCircleButton
import emmo.golite.app.view.GLDivider
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.RoundedCircularProgressIndicator
import emmo.golite.app.view.SlideInThenOut
import emmo.golite.app.viewmodel.FastingPlan
import emmo.golite.app.viewmodel.FastingViewModel
import emmo.golite.app.viewmodel.HomeViewModel
import emmo.golite.base.extensions.toHhMmSs
import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * Hosts the header, the panel for the current state and the plan menu. The panel number lives in
 * local state. Only a new plan emission or the two callbacks that set it to 3 change it.
 */
@Composable
fun FastingScreen(
) {
    // Preview rendering has no activity and no navigation host, so each dependency below is built
    // directly when inspection mode is on.
    val isInPreview = LocalInspectionMode.current
    val navController = if (isInPreview) rememberNavController() else LocalNavController.current
    // Passing the activity as the owner returns the instance held in that activity's
    // ViewModelStore. Other composables that ask with the same owner get the same view model.
    val homeViewModel = if (isInPreview) HomeViewModel() else viewModel<HomeViewModel>(LocalActivity.current as ComponentActivity)
    val fastingViewModel = if (isInPreview) FastingViewModel(true) else viewModel<FastingViewModel>(LocalActivity.current as ComponentActivity)

    // fastingState is remembered with currentFastingPlan as its key, so each new plan emission
    // recomputes it from the clock: null gives 1, a startTime still ahead gives 2, otherwise 3.
    // Example: a plan starting in ten minutes gives 2; one that started an hour ago gives 3. Time
    // passing alone does not recompute it; Eating's loop drives the 2 to 3 change.
    val currentFastingPlan by fastingViewModel.currentFastingPlan.collectAsState()
    // 1: no plan, 2: plan not started yet (eating), 3: fasting
    val fastingState = remember(currentFastingPlan) { mutableStateOf(if (currentFastingPlan == null) 1 else if (currentFastingPlan!!.startTime > System.currentTimeMillis()) 2 else 3) }

    // A Box rather than a Column lets the plan title pill overlay the header row at the top
    // center.
    Box(
        modifier = Modifier.fillMaxSize()
    ) {

        Column(
            modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The title sits at the start and the list button at the end; the row is at least 50
            // dp tall.
            Row(
                modifier = Modifier.fillMaxWidth().heightIn(min = 50.dp).padding(horizontal = GLDimens.pageMargin),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    stringResource(R.string.fasting),
                    color = colorResource(R.color.gl_black),
                    fontSize = 23.sp,
                    fontWeight = FontWeight.Bold
                )
                // Opens the fasting list screen whatever the current state is.
                GLCircleButton(
                    R.mipmap.ic_main_data,
                    backgroundColor = Color(0xFFFBFBFB),
                    onClick = {
                        navController.navigate(Screen.FastingList.route)
                    }
                )
            }
            Spacer(Modifier.height(50.dp))
            // A null plan recomputes the keyed state to 1 in the same composition, so the !! in
            // branches 2 and 3 only runs with a non-null plan. Any other number renders nothing.
            when (fastingState.value) {
                1 -> {
                    NoFasting(navController)
                }
                2 -> {
                    // onStartFasting only changes the local panel number to 3; it does not call
                    // the view model.
                    Eating(
                        fastingViewModel,
                        currentFastingPlan!!,
                        onStartFasting = {
                            fastingState.value = 3
                        }
                    )
                }
                3 -> {
                    // Ending does not happen here; the button only asks HomeViewModel to show its
                    // confirmation dialog.
                    FastingIng(
                        currentFastingPlan!!,
                        fastingViewModel,
                        onEndFastingClick = {
                            homeViewModel.showEndFastingConfirmDialog()
                        }
                    )
                }
            }
        }

        // Not keyed on the plan, so the open or closed menu state survives plan changes.
        val showMenu = remember {
            mutableStateOf(false)
        }
        // The pill and its menu exist only while there is a plan, matching states 2 and 3.
        if (currentFastingPlan != null) {
            // After status bar padding, the 50 dp height lines up with the header row's 50 dp
            // minimum, so the pill is vertically centered on it.
            Box(
                modifier = Modifier
                    .statusBarsPadding()
                    .height(50.dp)
                    .align(Alignment.TopCenter),
                contentAlignment = Alignment.Center
            ) {
                // Tapping the pill opens the dropdown anchored to the surrounding Box.
                Row(
                    modifier = Modifier
                        .glScaleClick(
                            onClick = {
                                showMenu.value = true
                            }
                        )
                        .align(Alignment.Center)
                        .background(Color.White, RoundedCornerShape(25.dp))
                        .padding(horizontal = 15.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // fromValue maps the plan's stored type number to a FastingType, whose
                    // titleRes names the plan.
                    Text(
                        stringResource(FastingType.fromValue(currentFastingPlan!!.type).titleRes),
                        color = colorResource(R.color.gl_black_30),
                        fontSize = 17.sp,
                        fontFamily = fontRoundedHeavy
                    )
                    Spacer(Modifier.width(8.dp))
                    GLResImage(
                        R.mipmap.ic_edit,
                        Modifier.size(18.dp),
                        color = colorResource(R.color.gl_black_30)
                    )
                }
                // Offset 10 dp down so the menu opens just below the pill; dismissing by tapping
                // outside closes it.
                DropdownMenu(
                    expanded = showMenu.value,
                    onDismissRequest = {
                        showMenu.value = false
                    },
                    modifier = Modifier.background(Color.White),
                    offset = DpOffset(0.dp, 10.dp),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    // Each item closes the menu after acting, so it is not left open when the user
                    // returns.
                    DropdownMenuItem(
                        text = {
                            Text(stringResource(R.string.edit_plan))
                        },
                        onClick = {
                            navController.navigate(Screen.SetFasting.route)
                            showMenu.value = false
                        },
                        modifier = Modifier.height(40.dp)
                    )
                    // Starting now is only offered before the plan has started. Setting the state
                    // to 3 here switches the panel at once, whatever the view model emits
                    // afterwards.
                    if (fastingState.value == 2) {
                        GLDivider()
                        DropdownMenuItem(
                            text = {
                                Text(stringResource(R.string.start_fasting_now))
                            },
                            onClick = {
                                fastingViewModel.startFastingNow()
                                fastingState.value = 3
                                showMenu.value = false
                            },
                            modifier = Modifier.height(40.dp)
                        )
                    }
                    GLDivider()
                    // The screen falls back to the no-plan panel only when currentFastingPlan
                    // turns null.
                    DropdownMenuItem(
                        text = {
                            Text(stringResource(R.string.delete_plan))
                        },
                        onClick = {
                            fastingViewModel.deleteCurrentFastingPlan()
                            showMenu.value = false
                        },
                        modifier = Modifier.height(40.dp)
                    )
                }
            }
        }
    }

}

/**
 * Shows the empty state: a prompt, a looping animation, a link to the guide and a button that
 * opens plan creation.
 */
@Composable
fun NoFasting(
    navController: NavController,
) {
    // The composition loads asynchronously from the raw resource. animateLottieCompositionAsState
    // loops its progress forever once it is loaded.
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.fasting_ready))
    val progress by animateLottieCompositionAsState(
        composition,
        isPlaying = true,
        iterations = LottieConstants.IterateForever
    )

    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            stringResource(R.string.create_your_own_plan),
            fontWeight = FontWeight.W600,
            color = Color(0xFFA0ACB6),
            fontSize = 25.sp,
            textAlign = TextAlign.Center,
            lineHeight = 29.sp
        )
        Spacer(Modifier.height(30.dp))

        // weight(1f) gives the animation box the height left over after the texts, spacers and
        // button, which pushes the button toward the bottom.
        Box(modifier = Modifier.weight(1f)) {
            LottieAnimation(
                composition = composition,
                progress = {
                    progress
                },
                modifier = Modifier.size(350.dp)
            )
        }

        // The underlined text acts as a link to the fasting guide screen.
        Text(
            stringResource(R.string.how_to_use_fasting),
            modifier = Modifier.glScaleClick(
                onClick = {
                    navController.navigate(Screen.FastingGuide.route)
                }
            ),
            color = Color(0xFFBF7D35),
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            style = TextStyle(
                textDecoration = TextDecoration.Underline
            )
        )
        Spacer(Modifier.height(14.dp))
        // Opens the same SetFasting route that the menu's edit item uses.
        BottomActionButton(
            icon = R.mipmap.ic_fasting_add,
            text = stringResource(R.string.create_fasting_plan),
            minWidth = 160.dp,
            onClick = {
                navController.navigate(Screen.SetFasting.route)
            }
        )
        Spacer(Modifier.height(95.dp))
    }
}

/**
 * Shows the eating window before a plan's start. It counts down to startTime, fills a ring with
 * the share of the eating window already passed, and asks the parent to switch panels when the
 * countdown ends.
 */
@Composable
fun Eating(
    fastingViewModel: FastingViewModel,
    fastingPlan: FastingPlan,
    onStartFasting: () -> Unit,
) {

    val isInPreview = LocalInspectionMode.current
    val navController = if (isInPreview) { rememberNavController() } else { LocalNavController.current }

    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.fasting_eating))
    val progress by animateLottieCompositionAsState(
        composition,
        isPlaying = true,
        iterations = LottieConstants.IterateForever
    )

    // Milliseconds until the plan starts, recreated for each new plan. It is negative once
    // startTime has passed.
    val beforeStartTime = remember(fastingPlan) {
        mutableStateOf(fastingPlan.startTime - System.currentTimeMillis())
    }
    // Refreshes the countdown every second. Once it reaches zero or below, it calls
    // onStartFasting. The parent then shows FastingIng, which removes this composable and cancels
    // the loop. A repeated call before that only sets 3 again.
    LaunchedEffect(key1 = fastingPlan) {
        while (true) {
            beforeStartTime.value = fastingPlan.startTime - System.currentTimeMillis()
            if (beforeStartTime.value <= 0) {
                onStartFasting()
            }
            delay(1000)
        }
    }

    // Length of the eating window in milliseconds. Example: eatingHours 8 gives 8 × 3600 × 1000 =
    // 28,800,000. Custom types get 0, which hides the ring below.
    val max = remember(fastingPlan.type) {
        val fastingType = FastingType.fromValue(fastingPlan.type)
        if (fastingType.isCustom) {
            0L
        } else {
            fastingType.eatingHours * 3600 * 1000L
        }
    }

    // Keyed on the countdown value, so it is rebuilt every tick. It holds the elapsed share of the
    // window, clamped to 0..1. Example: an 8 h window with 2 h left gives (8 − 2) / 8 = 0.75. A
    // start more than 8 h away would go negative and is clamped to 0.
    val fraction = remember(beforeStartTime.value, max) {
        derivedStateOf {
            if (max > 0) {
                val progress = (max - beforeStartTime.value).toFloat() / max
                progress.coerceIn(0f, 1f)
            } else {
                0f
            }
        }
    }

    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            stringResource(R.string.now_is_eating_time),
            fontWeight = FontWeight.W600,
            color = colorResource(R.color.gl_black),
            fontSize = 24.sp,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(30.dp))

        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            Box(
                modifier = Modifier
                    .size(300.dp)
                    .align(Alignment.TopCenter)
            ) {
                LottieAnimation(
                    composition = composition,
                    progress = {
                        progress
                    },
                    modifier = Modifier.fillMaxSize()
                )
                // The ring is drawn over the animation only when the window length is known, that
                // is, for non-custom types.
                if (max > 0) {
                    RoundedCircularProgressIndicator(
                        progress = fraction.value,
                        modifier = Modifier.fillMaxSize(),
                        backgroundColor = Color.Gray.copy(alpha = 0.1f),
                        color = Color(0xFF8EBE74),
                        strokeWidth = 12.dp
                    )
                }
            }



            // Decorative food images are pushed partly past the box edges with offsets; they do
            // not affect the layout of the other children.
            GLResImage(
                R.mipmap.ic_food_around_1,
                Modifier.size(80.dp)
                    .align(Alignment.BottomEnd)
                    .offset(15.dp, -(5).dp)
            )
            GLResImage(
                R.mipmap.ic_food_around_2,
                Modifier.size(80.dp).align(Alignment.TopEnd).offset(15.dp)
            )
            GLResImage(
                R.mipmap.ic_food_around_3,
                Modifier.size(80.dp).align(Alignment.BottomStart).offset(-(15).dp, -(45).dp)
            )
        }
        Text(
            stringResource(R.string.until_fasting_starts),
            color = colorResource(R.color.gl_black),
            fontWeight = FontWeight.W600,
            fontSize = 19.sp
        )
        Spacer(Modifier.height(10.dp))
        // Shows the remaining milliseconds until the start, formatted by toHhMmSs.
        Text(
            beforeStartTime.value.toHhMmSs(),
            color = colorResource(R.color.gl_black),
            fontSize = 35.sp,
            fontFamily = fontRoundedHeavy
        )
        Spacer(Modifier.height(20.dp))
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shows the planned start and end as localized timestamps joined by a dash.
            Text(
                GLDateUtils.formatTimestampI18n(fastingPlan.startTime)+" - "+ GLDateUtils.formatTimestampI18n(fastingPlan.endTime),
                color = colorResource(R.color.gl_black_60),
                fontSize = 12.sp,
                fontWeight = FontWeight.W600
            )
        }
        Spacer(Modifier.height(150.dp))
    }

}

/**
 * Shows a plan in progress. It counts up the time since startTime and down to endTime, and fills a
 * ring with the elapsed share. In a loop it replays the animation with a random mirroring and
 * slides in a random food image on the side it faces.
 */
@Composable
fun FastingIng(
    fastingPlan: FastingPlan,
    fastingViewModel: FastingViewModel,
    onEndFastingClick : () -> Unit
) {
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.fasting_ing))
    val lottieAnimatable = rememberLottieAnimatable()

    // Elapsed and remaining milliseconds, both recreated for each new plan and refreshed by the
    // loop further down.
    val hasStartTime = remember(fastingPlan) {
        mutableStateOf(System.currentTimeMillis() - fastingPlan.startTime)
    }
    val remainTime = remember(fastingPlan) {
        mutableStateOf(fastingPlan.endTime - System.currentTimeMillis())
    }
    // Elapsed time divided by the plan's total length. Example: 4 h into a 16 h plan gives 0.25.
    // It is not clamped like Eating's fraction, so after endTime it goes above 1. A plan whose end
    // is not after its start gives 0.
    val fraction = remember(hasStartTime.value, fastingPlan) {
        derivedStateOf {
            val max = fastingPlan.endTime - fastingPlan.startTime
            if (max > 0) {
                hasStartTime.value.toFloat() / max
            } else {
                0f
            }
        }
    }
    // One random choice per cycle sets both the mirroring and the side the food appears on.
    val flip = remember {
        mutableStateOf(false)
    }
    // Used as scaleX in the graphics layer. 1 draws the animation as is and −1 mirrors it.
    val scale = remember { Animatable(1f) }

    val foodImage = remember {
        mutableStateOf(R.mipmap.ic_food_1)
    }
    val foodVisible = remember {
        mutableStateOf(false)
    }
    // Keyed on the composition, so the loop restarts once the asynchronously loaded composition
    // arrives.
    LaunchedEffect(composition, lottieAnimatable) {
        L.d("isAtEnd:${lottieAnimatable.isAtEnd}")
        while (true) {
            flip.value = Random.nextBoolean()

            // nextInt(4) returns 0 to 3, so each food image is picked with equal chance. The else
            // branch only satisfies the when on an Int.
            foodImage.value = when (Random.nextInt(4)) {
                0 -> R.mipmap.ic_food_1
                1 -> R.mipmap.ic_food_2
                2 -> R.mipmap.ic_food_3
                3 -> R.mipmap.ic_food_4
                else -> R.mipmap.ic_food_1
            }
            // The visibility is set true before the animation plays, so the food slides in
            // together with it.
            foodVisible.value = true
            // snapTo sets the mirroring instantly, without animating, before the next playthrough
            // starts.
            scale.snapTo(if (flip.value) -1f else 1f)
            // animate suspends until one playthrough ends, so each cycle lasts one animation
            // length plus the two-second pause.
            lottieAnimatable.animate(
                composition = composition,
            )
            delay(2000)
        }
    }

    // Refreshes both clocks once a second for as long as this plan is shown.
    LaunchedEffect(key1 = fastingPlan) {
        while (true) {
            hasStartTime.value = System.currentTimeMillis() - fastingPlan.startTime
            remainTime.value = fastingPlan.endTime - System.currentTimeMillis()
            delay(1000)
        }
    }

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            stringResource(R.string.fasting_now),
            fontWeight = FontWeight.W600,
            color = colorResource(R.color.gl_black),
            fontSize = 21.sp,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(30.dp))
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            // The animation is inset by 12 dp, the same as the ring's stroke width, so it stays
            // inside the ring that is drawn on top.
            Box(
                modifier = Modifier
                    .size(280.dp)
                    .align(Alignment.TopCenter),
            ) {
                // Mirrors the animation horizontally when flipped
                Box(
                    modifier = Modifier
                        .padding(12.dp)
                        .fillMaxSize()
                        .graphicsLayer {
                            scaleX = scale.value
                            scaleY = 1f
                        }
                ) {
                    LottieAnimation(
                        composition = composition,
                        progress = {
                            lottieAnimatable.progress
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }

                // Drawn after the animation, so the ring paints over it.
                RoundedCircularProgressIndicator(
                    progress = fraction.value,
                    modifier = Modifier.fillMaxSize(),
                    backgroundColor = Color.Gray.copy(alpha = 0.1f),
                    color = Color(0xFFF78B01),
                    strokeWidth = 12.dp
                )
            }

            // The food slides in on the same side the animation faces. onComplete puts visibility
            // back to false, so setting it true on the next cycle is a real change and plays
            // again.
            SlideInThenOut(
                visible = foodVisible.value,
                modifier = Modifier.align(if (flip.value) Alignment.BottomEnd else Alignment.BottomStart)
                    .padding(horizontal = 12.dp),
                onComplete = {
                    foodVisible.value = false
                }
            ) {
                // Shows whichever food image the current cycle picked.
                GLResImage(
                    foodImage.value,
                )
            }
        }
        // Elapsed fasting time, counting up from the plan's start.
        Text(
            hasStartTime.value.toHhMmSs(),
            color = colorResource(R.color.gl_black),
            fontSize = 35.sp,
            fontFamily = fontRoundedHeavy
        )
        // Once endTime has passed, a completion message replaces the countdown, so no negative
        // remaining time is shown.
        Text(
            if (remainTime.value > 0) { stringResource(R.string.remaining_time) + " ${remainTime.value.toHhMmSs()}" } else stringResource(R.string.fasting_plan_completed),
            color = colorResource(R.color.gl_black_60),
            fontSize = 13.sp,
            fontWeight = FontWeight.W600
        )
        Spacer(Modifier.height(30.dp))
        // The whole padded, full-width text area is the touch target for ending.
        GLScaleClickable(
            onClick = {
                onEndFastingClick.invoke()
            }
        ) {
            Text(
                stringResource(R.string.end_fasting),
                modifier = Modifier
                    .padding(vertical = 10.dp)
                    .padding(horizontal = GLDimens.pageMargin)
                    .fillMaxWidth(),
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold,
                color = Color(0xFFA5A7B0)
            )
        }
        Spacer(Modifier.height(8.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The same localized start and end range that Eating shows.
            Text(
                GLDateUtils.formatTimestampI18n(fastingPlan.startTime)+" - "+ GLDateUtils.formatTimestampI18n(fastingPlan.endTime),
                color = colorResource(R.color.gl_black_60),
                fontSize = 12.sp,
                fontWeight = FontWeight.W600
            )
            Spacer(modifier = Modifier.width(5.dp))
        }
        Spacer(Modifier.height(110.dp))
    }
}

/**
 * Renders the screen with locally built view models and nav controller, because FastingScreen
 * detects inspection mode.
 */
@Preview()
@Composable
fun FastingScreenPreview() {
    // Wraps the screen in the app background, with screenScale applied as in the real layout.
    GLBackground(
        Modifier.fillMaxSize().screenScale()
    ) {
        FastingScreen()
    }
}
