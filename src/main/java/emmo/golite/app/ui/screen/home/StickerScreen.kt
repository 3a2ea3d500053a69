/*
 * Builds a full-screen sticker picker. StickerScreen supplies navigation and inset-aware
 * modifiers, StickerContent lays out one StickerRow per category plus a title bar and an add
 * button, and StickerRow draws each selectable sticker. Each row reads its selection from a
 * StickerViewModel flow collected as state and writes back through the matching setter, so a tap
 * recomposes both the row and the title bar's stack of chosen stickers. The title bar turns the
 * current selections into drawable resources by matching each state string against an enum's entry
 * names, then animates them in. The add button calls saveMood before closing.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.constant.MoodType
import emmo.golite.app.constant.PeriodType
import emmo.golite.app.constant.PoopType
import emmo.golite.app.constant.SelfReviewType
import emmo.golite.app.constant.SleepType
import emmo.golite.app.constant.SportType
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLDotBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.viewmodel.StickerItem
import emmo.golite.app.viewmodel.StickerViewModel
import kotlinx.coroutines.launch

@Composable
fun StickerScreen(stickerViewModel: StickerViewModel) {

    // True while rendering in a preview or inspection tool; in that case the screen creates a nav
    // controller of its own instead of reading LocalNavController.
    val isEditMode = LocalInspectionMode.current

    val navController = if (isEditMode) {
        rememberNavController()
    } else {
        LocalNavController.current
    }

    val titleModifier = Modifier
        .statusBarsPadding()

    // The title bar is drawn later over this list in the same Box, so the list adds the system-bar
    // insets and a further 50dp top padding to start below that bar. verticalScroll comes before
    // the paddings, so the padding sits inside the scrolling area.
    val listModifier = Modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState())
        .navigationBarsPadding()
        .statusBarsPadding()
        .padding(0.dp, 50.dp, 0.dp, 0.dp)

    // Remembered per navController, so the same lambda is passed on each recomposition unless the
    // controller changes.
    val close: () -> Unit = remember(navController){
        {
            navController.popBackStack()
        }
    }

    StickerContent(
        stickerViewModel,
        titleModifier = titleModifier,
        listModifier = listModifier,
        onClose = close
    )
}

/**
 * Draws the scrolling category rows, the overlaid title bar with the selected-sticker stack, and
 * the add button. All selection states are read from stickerViewModel, so the rows and the stack
 * always show the same choices.
 */
@Composable
fun StickerContent(stickerViewModel: StickerViewModel, titleModifier: Modifier, listModifier: Modifier, onClose: () -> Unit){

    val isEditMode = LocalInspectionMode.current

    // Resolved again here because the self-review row's tap handler navigates directly rather than
    // through onClose.
    val navController = if (isEditMode) {
        rememberNavController()
    } else {
        LocalNavController.current
    }

    // Each flow is collected as Compose state. Reading .value in a row or in the sticker stack
    // makes that part recompose when the view model changes the selection.
    val moodState = stickerViewModel.currentMood.collectAsState()
    val sleepState = stickerViewModel.currentSleep.collectAsState()
    val poopState = stickerViewModel.currentPoop.collectAsState()
    val sportState = stickerViewModel.currentSport.collectAsState()
    val periodState = stickerViewModel.currentPeriod.collectAsState()
    val reviewState = stickerViewModel.currentReview.collectAsState()

    // Scope tied to this composable; the sticker animations launch in it rather than in the
    // LaunchedEffect's own scope.
    val scope = rememberCoroutineScope()

    GLDotBackground{

        Box(modifier = Modifier){

            Column (
                listModifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                GLResImage(R.mipmap.ic_sticker_main)

                Spacer(modifier = Modifier.padding(top = 7.dp))

                Text(
                    text = stringResource(R.string.sticker_day_expression),
                    color = Color(0xFFAAB2BB),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                )

                Spacer(modifier = Modifier.padding(top = 15.dp))

                // Tapping the item already selected passes an empty string to setCurrentMood
                // instead of its dbName, so a second tap toggles the item off; any other tap
                // selects that item. The sleep, poop, sport and period rows follow the same
                // pattern.
                StickerRow(
                    title = stringResource(R.string.status),
                    itemList = stickerViewModel.moodStickerList,
                    selectName = moodState.value,
                    onItemClick = { item ->
                        if (item.dbName == moodState.value){
                            stickerViewModel.setCurrentMood("")
                        }else{
                            stickerViewModel.setCurrentMood(item.dbName)
                        }
                    },
                )

                Spacer(modifier = Modifier.padding(top = 20.dp))

                StickerRow(
                    title = stringResource(R.string.status_sleep),
                    itemList = stickerViewModel.sleepStickerList,
                    selectName = sleepState.value,
                    onItemClick = { item ->
                        if (item.dbName == sleepState.value){
                            stickerViewModel.setCurrentSleep("")
                        }else{
                            stickerViewModel.setCurrentSleep(item.dbName)
                        }
                    },
                )

                Spacer(modifier = Modifier.padding(top = 20.dp))

                StickerRow(
                    title = stringResource(R.string.status_poop),
                    itemList = stickerViewModel.poopStickerList,
                    selectName = poopState.value,
                    onItemClick = { item ->
                        if (item.dbName == poopState.value){
                            stickerViewModel.setCurrentPoop("")
                        }else{
                            stickerViewModel.setCurrentPoop(item.dbName)
                        }
                    },
                )

                Spacer(modifier = Modifier.padding(top = 20.dp))

                StickerRow(
                    title = stringResource(R.string.status_workout),
                    itemList = stickerViewModel.sportStickerList,
                    selectName = sportState.value,
                    onItemClick = { item ->
                        if (item.dbName == sportState.value){
                            stickerViewModel.setCurrentSport("")
                        }else{
                            stickerViewModel.setCurrentSport(item.dbName)
                        }
                    },
                )

                // The period row is gated on safeUserSex() returning 1. Outside inspection mode,
                // the stack adds a period sticker only under the same check.
                if (F.user.safeUserSex() == 1) {

                    Spacer(modifier = Modifier.padding(top = 20.dp))

                    StickerRow(
                        title = stringResource(R.string.status_period),
                        itemList = stickerViewModel.periodStickerList,
                        selectName = periodState.value,
                        onItemClick = { item ->
                            if (item.dbName == periodState.value) {
                                stickerViewModel.setCurrentPeriod("")
                            } else {
                                stickerViewModel.setCurrentPeriod(item.dbName)
                            }
                        },
                    )
                }

                Spacer(modifier = Modifier.padding(top = 20.dp))

                // This is the only row with the new badge. Unlike the other rows, its tap is gated
                // on F.isVip().
                StickerRow(
                    title = stringResource(R.string.status_self_review),
                    itemList = stickerViewModel.selfReviewStickerList,
                    selectName = reviewState.value,
                    showNewBadge = true,
                    onItemClick = { item ->
                        if (F.isVip().not()){
                            if (isEditMode.not()){
                                navController.navigate(Screen.VipPromotion.route)
                            }
                        }else{
                            if (item.dbName == reviewState.value) {
                                stickerViewModel.setCurrentReview("")
                            } else {
                                stickerViewModel.setCurrentReview(item.dbName)
                            }
                        }
                    },
                )

                // Extra bottom space lets the last row scroll clear of the 56dp add button, which
                // sits 30dp above the bottom and over the list.
                Spacer(modifier = Modifier.padding(top = 120.dp))

            }

            // Composed after the Column in the same Box, so it draws on top of the list.
            GLTitleBar(
                modifier = titleModifier,
                style = BackIconStyle.Close,
                onBack = onClose,
            ){

                // Anonymous object whose get() rebuilds the list from the current state values on
                // every call. It is called for the loop, for the effect key and once per zIndex.
                val stickerResList = object {
                    fun get(): List<Int> {

                        val stickerResList = mutableListOf<Int>()

                        // In inspection mode the stack shows three fixed resources, regardless of
                        // state.
                        if (isEditMode) {

                            stickerResList.add(R.mipmap.ic_mood_sticker_00)
                            stickerResList.add(R.mipmap.ic_period_sticker_00)
                            stickerResList.add(R.mipmap.ic_sleep_sticker_00)

                        } else {

                            // Each lookup matches the state string against enum entry names. A
                            // value that names no entry adds nothing; this includes the empty
                            // string left after a toggle-off, since enum names cannot be empty.
                            // The order of additions fixes the stack order: mood, sleep, poop,
                            // sport, period, review.
                            MoodType.entries.find { it.name == moodState.value }?.also {
                                stickerResList.add(it.res)
                            }

                            SleepType.entries.find { it.name == sleepState.value }?.also {
                                stickerResList.add(it.res)
                            }

                            PoopType.entries.find { it.name == poopState.value }?.also {
                                stickerResList.add(it.res)
                            }

                            SportType.entries.find { it.name == sportState.value }?.also {
                                stickerResList.add(it.res)
                            }

                            if (F.user.safeUserSex() == 1) {
                                PeriodType.entries.find { it.name == periodState.value }?.also {
                                    stickerResList.add(it.res)
                                }
                            }

                            SelfReviewType.entries.find { it.name == reviewState.value }?.also {
                                stickerResList.add(it.res)
                            }
                        }

                        return stickerResList
                    }
                }

                // Selected stickers are stacked to the left of the end edge, each tilted a bit less
                Box(contentAlignment = Alignment.CenterEnd) {
                    // Stickers are placed from the end edge inward. Index i gets 17*i dp of end
                    // padding, so index 2 sits 34dp from the edge. A zIndex of size minus index
                    // puts index 0 on top: with three stickers, their z values are 3, 2 and 1.
                    stickerResList.get().forEachIndexed { index, res ->

                        val num = 5

                        // Tilt used as the start and midpoint of the wiggle. Index 0 gets -(5+20)
                        // = -25 degrees, index 4 gets -5, and any index from 5 on gets 0.
                        val degrees = when(index){
                            0 -> (-1* (num + 20)).toFloat()
                            1 -> (-1* (num + 15)).toFloat()
                            2 -> (-1* (num + 10)).toFloat()
                            3 -> (-1* (num + 5)).toFloat()
                            4 -> (-1* (num + 0)).toFloat()
                            else -> 0.0f
                        }
                        // These remember calls are keyed only by loop position, so a slot keeps
                        // its Animatable values across list changes. A slot that already reached
                        // scale 1 and alpha 1 does not fade in again, while a newly added trailing
                        // slot starts at scale 0.4 and alpha 0.
                        val scale = remember { Animatable(0.4f) }
                        val rotationAnimatable = remember { Animatable(0f + degrees) }
                        val alpha = remember { Animatable(0f) }

                        // Keyed by the list's contents, so the effect restarts whenever the
                        // selected set changes. The rotation then runs from the tilt to 0, back to
                        // the tilt, then to 0, at 100ms per step (300ms in total). Scale and alpha
                        // run for 300ms in parallel, so every sticker ends upright and fully
                        // shown.
                        LaunchedEffect(key1 = stickerResList.get()) {
                            // Launched in the outer scope, so these animations are not cancelled
                            // when the effect restarts. A newer animateTo on the same Animatable
                            // still replaces one that is running.
                            scope.launch {
                                rotationAnimatable.animateTo(
                                    targetValue = 0f,
                                    animationSpec = tween(durationMillis = 100, delayMillis = 0)
                                )
                                rotationAnimatable.animateTo(
                                    targetValue = degrees,
                                    animationSpec = tween(durationMillis = 100, delayMillis = 0)
                                )
                                rotationAnimatable.animateTo(
                                    targetValue = 0f,
                                    animationSpec = tween(durationMillis = 100, delayMillis = 0)
                                )
                            }
                            scope.launch {
                                scale.animateTo(
                                    targetValue = 1f,
                                    animationSpec = tween(durationMillis = 300, delayMillis = 0)
                                )
                            }
                            scope.launch {
                                alpha.animateTo(
                                    targetValue = 1f,
                                    animationSpec = tween(durationMillis = 300, delayMillis = 0)
                                )
                            }
                        }

                        GLResImage(
                            res,
                            modifier = Modifier
                                .padding(0.dp, 0.dp, (17 * index).dp)
                                .size(40.dp)
                                .rotate(rotationAnimatable.value)
                                .scale(scale.value)
                                .alpha(alpha.value)
                                .zIndex((stickerResList.get().size - index).toFloat())
                        )
                    }
                }
            }

            // Drawn last and aligned to the Box's bottom center, above the navigation bar. The tap
            // calls saveMood before onClose pops the screen.
            GLResImage(
                R.mipmap.ic_add,
                modifier =
                    Modifier
                        .padding(0.dp, 0.dp, 0.dp, 30.dp)
                        .navigationBarsPadding()
                        .size(56.dp)
                        .align(Alignment.BottomCenter)
                        .glScaleClick {
                            stickerViewModel.saveMood()
                            onClose()
                        },
            )
        }
    }
}

/**
 * Draws a titled, horizontally scrolling row. An item counts as selected when its dbName equals
 * selectName, which switches both its image and its label color.
 */
@Composable
fun StickerRow(
    title:String,
    itemList: List<StickerItem>,
    selectName:String,
    showNewBadge:Boolean = false,
    onItemClick: (StickerItem) -> Unit,
){

    Column (modifier = Modifier.fillMaxWidth()){

        Row(
            modifier = Modifier
                .padding(start = 26.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ){
            Text(
                text = title,
                color = colorResource(id = R.color.gl_black),
                fontWeight = FontWeight.SemiBold
            )

            // The badge is shown only when showNewBadge is set, which only the self-review row
            // does.
            if (showNewBadge){
                Spacer(modifier = Modifier.padding(start = 6.dp))

                Text(
                    text = stringResource(id = R.string.self_review_new_for_pro),
                    modifier = Modifier
                        .drawBehind {
                            // drawBehind comes before padding, so the orange rounded rectangle
                            // covers the text plus its 6dp by 1dp padding. The 20dp radius rounds
                            // the short badge's ends.
                            drawRoundRect(
                            color = Color(0xFFFF5500),
                            cornerRadius = CornerRadius(20.dp.toPx())
                            )
                        }.padding(horizontal = 6.dp, vertical = 1.dp),
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 10.sp
                )

            }
        }

        Spacer(modifier = Modifier.padding(top = 10.dp))

        // horizontalScroll comes before padding, so the page margin sits inside the scrolling
        // content and scrolls with the items.
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = GLDimens.pageMargin),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.Top
        ) {
            itemList.forEach { item ->
                Column(
                    modifier = Modifier
                        .glScaleClick { onItemClick(item) },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The selected item shows res; all others show placeRes.
                    GLResImage(
                        modifier = Modifier.size(70.dp),
                        resId = if (item.dbName == selectName) item.res else item.placeRes
                    )

                    Spacer(modifier = Modifier.padding(top = 5.dp))

                    // Label color follows the same test as the image: gl_black when selected,
                    // gl_black_50 otherwise.
                    Text(
                        text = item.title,
                        color = colorResource(id = if (item.dbName == selectName) R.color.gl_black else R.color.gl_black_50),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}


@Preview
@Composable
fun StickerScreenPreview() {
    // Renders in inspection mode, so StickerContent shows the fixed three-sticker stack and uses a
    // nav controller of its own.
    StickerScreen(StickerViewModel(System.currentTimeMillis(), true))
}
