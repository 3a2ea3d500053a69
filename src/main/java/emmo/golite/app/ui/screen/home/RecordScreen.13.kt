package emmo.golite.app.ui.screen.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.MoodType
import emmo.golite.app.constant.PeriodType
import emmo.golite.app.constant.PoopType
import emmo.golite.app.constant.SelfReviewType
import emmo.golite.app.constant.SleepType
import emmo.golite.app.constant.SportType
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.view.GLDotBackground
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.viewmodel.RecordViewModel
import emmo.golite.app.viewmodel.StickerItem

@Composable
private fun StickerBlock() {
    // Previews have no LocalNavController, so a throwaway controller keeps the click lambda valid.
    val navController = if (LocalInspectionMode.current) {
        rememberNavController()
    } else {
        LocalNavController.current
    }

    // Previews have no Activity, so a debug view model is built there. At runtime the model is
    // scoped to the activity, so other composables asking for RecordViewModel with the same owner
    // share this instance.
    val viewModel: RecordViewModel = if (LocalInspectionMode.current) {
        RecordViewModel(isDebug = true)
    } else {
        val activity = LocalActivity.current as ComponentActivity
        viewModel(activity)
    }
    val currentSelectDay by viewModel.currentSelectDay.collectAsState()
    val currentDailyRecord by viewModel.currentDailyRecord.collectAsState()
    // rememberUpdatedState stores the newly created list on every recomposition, so the stickers
    // are rebuilt from the current record each time and never pile up across recompositions.
    val stickers by rememberUpdatedState(mutableListOf<StickerItem>())
    // The order of the adds below sets each sticker's slot in the grid: mood, sleep, poop, sport,
    // period, then review. A field whose value matches no enum name, or that is null, adds
    // nothing, and the later stickers move up a slot.
    currentDailyRecord?.let { record ->
        MoodType.entries.firstOrNull { it.name == record.mood }?.let { mood ->
            stickers.add(StickerItem(mood.title, mood.name, mood.res, mood.placeRes))
        }
        SleepType.entries.firstOrNull { it.name == record.sleep }?.let { sleep ->
            stickers.add(StickerItem(sleep.title, sleep.name, sleep.res, sleep.placeRes))
        }
        PoopType.entries.firstOrNull { it.name == record.poop }?.let { poop ->
            stickers.add(StickerItem(poop.title, poop.name, poop.res, poop.placeRes))
        }
        SportType.entries.firstOrNull { it.name == record.sport }?.let { sport ->
            stickers.add(StickerItem(sport.title, sport.name, sport.res, sport.placeRes))
        }
        val userSex = F.user.safeUserSex()
        // The period sticker is added only when safeUserSex() returns 1. Any other value leaves it
        // out, and the review sticker takes its slot.
        if (userSex == 1) {
            PeriodType.entries.firstOrNull { it.name == record.period }?.let { sport ->
                stickers.add(StickerItem(sport.title, sport.name, sport.res, sport.placeRes))
            }
        }
        // review is nullable. A null review adds no sticker.
        record.review?.let { review ->
            SelfReviewType.entries.firstOrNull { it.name == review }?.let { selfReview ->
                stickers.add(StickerItem(selfReview.title, selfReview.name, selfReview.res, selfReview.placeRes))
            }
        }
    }
    // Three stickers in a row span their own widths plus two 50dp gaps, so 100dp of gap in all.
    val stickerSpacing = 50.dp
    Column(
        Modifier.padding(start = 15.dp, end = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CommonTitle(stringResource(R.string.status_sticker))

        // currentSelectDay is read when the tap happens, so the route uses the day selected at
        // that moment.
        GLScaleClickable(
            onClick = {
                navController.navigate(Screen.Sticker.createRoute(currentSelectDay))
            }
        ) {
            // The 2dp padding comes before the border, so the border is drawn inside the 165dp
            // height. 0xB3 alpha is 179/255, about 70% opaque white.
            Box(
                modifier = Modifier.fillMaxWidth()
                    .height(165.dp)
                    .padding(2.dp)
                    .border(
                        2.dp,
                        Color(0xB3FFFFFF),
                        RoundedCornerShape(30.dp),
                    )
            ) {
                GLDotBackground(cornerRadius = 30.dp) {
                    // One to three stickers sit in one centred row. Four to six put the first
                    // three on top and the rest in a bottom row, both inset 8dp from the edges.
                    when (stickers.size) {
                        0 -> {
                            // With no stickers, an empty full-size layout is still drawn so the
                            // dotted box keeps its size.
                            ConstraintLayout(
                                modifier = Modifier
                                    .fillMaxSize()
                            ) {
                            }
                        }

                        1 -> {
                            Box(modifier = Modifier.fillMaxSize()) {
                                StickerItemView(stickers[0], Modifier.align(Alignment.Center))
                            }
                        }

                        2 -> {
                            Box(modifier = Modifier.fillMaxSize()) {
                                Row(
                                    modifier =
                                        Modifier
                                            .align(Alignment.Center),
                                ) {
                                    StickerItemView(stickers[0])
                                    Spacer(Modifier.width(stickerSpacing))
                                    StickerItemView(stickers[1])
                                }
                            }
                        }

                        3 -> {
                            Box(modifier = Modifier.fillMaxSize()) {
                                Row(
                                    modifier =
                                        Modifier
                                            .align(Alignment.Center),
                                ) {
                                    StickerItemView(stickers[0])
                                    Spacer(Modifier.width(stickerSpacing))
                                    StickerItemView(stickers[1])
                                    Spacer(Modifier.width(stickerSpacing))
                                    StickerItemView(stickers[2])
                                }
                            }
                        }

                        4 -> {
                            Box(modifier = Modifier.fillMaxSize()) {
                                Row(
                                    modifier =
                                        Modifier
                                            .align(Alignment.TopCenter)
                                            .padding(top = 8.dp),
                                ) {
                                    StickerItemView(stickers[0])
                                    Spacer(Modifier.width(stickerSpacing))
                                    StickerItemView(stickers[1])
                                    Spacer(Modifier.width(stickerSpacing))
                                    StickerItemView(stickers[2])
                                }

                                Row(
                                    modifier =
                                        Modifier
                                            .align(Alignment.BottomCenter)
                                            .padding(bottom = 8.dp),
                                ) {
                                    StickerItemView(stickers[3])
                                }
                            }
                        }

                        5 -> {
                            Box(modifier = Modifier.fillMaxSize()) {
                                Row(
                                    modifier =
                                        Modifier
                                            .align(Alignment.TopCenter)
                                            .padding(top = 8.dp),
                                ) {
                                    StickerItemView(stickers[0])
                                    Spacer(Modifier.width(stickerSpacing))
                                    StickerItemView(stickers[1])
                                    Spacer(Modifier.width(stickerSpacing))
                                    StickerItemView(stickers[2])
                                }

                                Row(
                                    modifier =
                                        Modifier
                                            .align(Alignment.BottomCenter)
                                            .padding(bottom = 8.dp),
                                ) {
                                    StickerItemView(stickers[3])
                                    Spacer(Modifier.width(stickerSpacing))
                                    StickerItemView(stickers[4])
                                }
                            }
                        }

                        else -> {
                            Box(modifier = Modifier.fillMaxSize()) {
                                Row(
                                    modifier =
                                        Modifier
                                            .align(Alignment.TopCenter)
                                            .padding(top = 8.dp),
                                ) {
                                    StickerItemView(stickers[0])
                                    Spacer(Modifier.width(stickerSpacing))
                                    StickerItemView(stickers[1])
                                    Spacer(Modifier.width(stickerSpacing))
                                    StickerItemView(stickers[2])
                                }

                                Row(
                                    modifier =
                                        Modifier
                                            .align(Alignment.BottomCenter)
                                            .padding(bottom = 8.dp),
                                ) {
                                    StickerItemView(stickers[3])
                                    Spacer(Modifier.width(stickerSpacing))
                                    StickerItemView(stickers[4])
                                    // At most six adds run above, so this branch only ever sees
                                    // six stickers. Anything past index 5 would not be drawn.
                                    if(stickers.size > 5) {
                                        Spacer(Modifier.width(stickerSpacing))
                                        StickerItemView(stickers[5])
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
