/*
 * Renders a coach-picking screen: a large card shows the trainer currently highlighted, a
 * horizontal avatar row changes that highlight, and a confirm button saves it. One remembered
 * AITrainer state is shared by the screen; the avatar row writes it through onSelect, and both the
 * card and the row read it back. VIP status from F.isVip() gates every path: locked avatars, the
 * suggestion tags and the confirm button send non-VIP users to the VIP route through navigateToVip
 * instead of changing or saving the selection. In inspection mode a fixed trainer is used instead
 * of AITrainer.getTrainer(), and a locally remembered controller instead of the one from
 * LocalNavController.
 */
package emmo.golite.app.ui.screen.coach

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.navigateToVip
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar

@Composable
fun SelectCoachScreen(
    isFromChatHome: Boolean = false
) {
    // Read once per composition and passed down to the card, the avatar row and the tag visibility
    // check; the confirm handler calls F.isVip() again when tapped rather than using this value.
    val vip = F.isVip()
    val isInspection = LocalInspectionMode.current
    // A preview gets its own remembered controller so the back and confirm lambdas still have a
    // NavHostController to call.
    val navController: NavHostController =
        if (isInspection) rememberNavController() else LocalNavController.current
    // There is no key, so the initial value from AITrainer.getTrainer() is read once per entry.
    // Selection stays local until confirm calls updateTrainer. Backing out discards it.
    val selectTrainer = remember {
        mutableStateOf(
            if (isInspection) AITrainer.TRIANGLE_MAN else AITrainer.getTrainer()
        )
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(CoachColor.bg)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        // Remembered outside the inner Column, so the scroll position survives recompositions of
        // that Column.
        val scrollState = rememberScrollState()
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            GLTitleBar(
                isDarkMode = true,
                onBack = { navController.popBackStack() },
                customCenter = {
                    Text(text = stringResource(R.string.select_coach_title))
                }
            )

            // Together with the weight(2f) spacer below, this splits spare height 1:2 around the
            // scrolling content; with 300dp spare, 100dp goes above and 200dp below, which keeps
            // the content in the upper part of the screen.
            Spacer(modifier = Modifier.weight(1f))

            Column(
                modifier = Modifier.verticalScroll(scrollState),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(20.dp))

                // Reads selectTrainer.value, so every accepted tap in the row below recomposes the
                // card with the new trainer.
                TrainingManCard(trainer = selectTrainer.value, vip = vip)

                Spacer(modifier = Modifier.height(30.dp))

                // Every enum entry is offered, in declaration order; which ones are usable is
                // decided per item from vip and isFreeTrainer.
                TrainingSelectableRow(
                    trainers = AITrainer.entries,
                    selectedTrainer = selectTrainer.value,
                    vip = vip,
                    onSelect = {
                        selectTrainer.value = it
                    },
                    onSelectVip = {
                        navController.navigateToVip()
                    }
                )

                // Tags show only for non-VIP users, and AISuggestTags is given no onSelect here,
                // so a tap on any tag always ends in navigateToVip.
                if (!vip) {
                    Spacer(modifier = Modifier.height(25.dp))
                    AISuggestTags(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(20.dp),
                        onVipClick = {
                            navController.navigateToVip()
                        }
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))
            }

            Spacer(modifier = Modifier.weight(2f))

            Box(
                modifier = Modifier
                    .padding(bottom = 40.dp)
                    .width(166.dp)
                    .height(60.dp)
                    .glScaleClick(onClick = {
                        // Only VIP users can confirm a coach; others are sent to the VIP page
                        if (F.isVip()) {
                            // The choice is saved before any navigation, so the stored trainer is
                            // already updated when the previous screen or AIPreference reads it.
                            AITrainer.updateTrainer(selectTrainer.value)
                            // Popping first and then navigating means AIPreference takes this
                            // screen's place on the back stack, so going back from it skips the
                            // coach selector.
                            navController.popBackStack()
                            // Coming from the chat home, confirming just saves and returns to
                            // the previous screen.
                            if (!isFromChatHome) {
                                navController.navigate(Screen.AIPreference.route)
                            }
                        } else {
                            navController.navigateToVip()
                        }
                    })
                    .background(CoachColor.cardBgWithBorder, CircleShape)
                    .border(1.dp, CoachColor.cardBorder, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.select_coach_confirm),
                    color = CoachColor.orange,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }
    }
}

/**
 * Shows one trainer's large image, name, intro and intensity and chattiness ratings. The card is
 * drawn at half opacity when the user is not VIP and the trainer is not free. The row below never
 * selects such a trainer for a non-VIP user, so this dimming comes from the initial value when the
 * stored trainer is a paid one.
 */
@Composable
fun TrainingManCard(
    trainer: AITrainer,
    vip: Boolean
) {
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .alpha(if (!vip && !trainer.isFreeTrainer) 0.5f else 1f)
            .clip(RoundedCornerShape(24.dp))
            .background(CoachColor.cardBgWithBorder)
            .border(
                width = 1.dp,
                color = CoachColor.cardBorder,
                shape = RoundedCornerShape(24.dp)
            )
            .defaultMinSize(minHeight = 182.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            GLResImage(
                resId = trainer.largeImageRes,
                modifier = Modifier
                    .width(130.dp)
                    .height(158.dp)
                    .clip(RoundedCornerShape(12.dp)),
                scale = ContentScale.Crop
            )

            Spacer(modifier = Modifier.width(12.dp))

            Column(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 158.dp)
                    .padding(end = 20.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(trainer.nameRes),
                        color = Color(0xFFFCA943),
                        fontSize = 18.sp,
                        fontFamily = fontRoundedBold
                    )

                    Spacer(modifier = Modifier.height(6.dp))

                    Text(
                        text = stringResource(trainer.introRes),
                        color = CoachColor.textSecondary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W500,
                        lineHeight = 18.sp
                    )
                }

                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    TrainDegreeRow(
                        title = stringResource(R.string.coach_intensity),
                        degree = trainer.intensity
                    )

                    TrainDegreeRow(
                        title = stringResource(R.string.coach_chatty),
                        degree = trainer.chatLevel
                    )
                }
            }
        }

        // The chevron overlays the row at the card's end edge. It sits 9dp in and is 12dp wide, so
        // it covers 9 to 21dp from the edge. The text column ends 32dp in (12dp row padding plus
        // 20dp end padding), which keeps the text clear of it.
        GLResImage(
            resId = R.mipmap.ic_ai_train_right,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 9.dp)
                .width(12.dp)
                .height(40.dp)
        )
    }
}

/**
 * Shows a label followed by maxDegree triangle icons, where the first degree of them are drawn
 * filled. With degree 3 and the default 5, three are on and two are off. A degree of zero or less
 * leaves all of them off, and a degree above maxDegree turns all of them on.
 */
@Composable
fun TrainDegreeRow(
    title: String,
    degree: Int,
    maxDegree: Int = 5,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            color = CoachColor.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.W600,
            lineHeight = 16.sp
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top
        ) {
            for (i in 1..maxDegree) {
                GLResImage(
                    resId = if (i <= degree) R.mipmap.ic_ai_triangle_on else R.mipmap.ic_ai_triangle_off,
                    modifier = Modifier.size(14.dp)
                )
            }
        }
    }
}

/**
 * Stateless avatar strip. The selection comes from the caller, and each tap is routed either to
 * onSelect or to onSelectVip by the same lock rule that decides the lock badge.
 */
@Composable
fun TrainingSelectableRow(
    trainers: List<AITrainer>,
    selectedTrainer: AITrainer,
    vip: Boolean,
    onSelect: (AITrainer) -> Unit,
    onSelectVip: () -> Unit,
) {
    LazyRow(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(18.dp)
    ) {
        // The index is unused; items are keyed by position only.
        itemsIndexed(trainers) { _, it ->
            SelectableAvatarItem(
                trainer = it,
                selected = it == selectedTrainer,
                locked = !vip && !it.isFreeTrainer,
                onClick = {
                    if (!vip && !it.isFreeTrainer) {
                        onSelectVip.invoke()
                    } else {
                        onSelect.invoke(it)
                    }
                }
            )
        }
    }
}

/**
 * Draws one 70dp circular avatar. Locked items are half transparent and show a lock badge. An item
 * that is selected and not locked gets an orange ring and a check badge.
 */
@Composable
fun SelectableAvatarItem(
    trainer: AITrainer,
    selected: Boolean,
    locked: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .size(70.dp)
            .alpha(if (locked) 0.5f else 1f)
            .glScaleClick(onClick = { onClick() }),
        contentAlignment = Alignment.TopStart
    ) {
        GLResImage(
            resId = trainer.smallImageRes,
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .then(
                    if (selected && !locked) {
                        Modifier.border(
                            width = 2.5.dp,
                            color = CoachColor.orange,
                            shape = CircleShape
                        )
                    } else Modifier
                ),
            scale = ContentScale.Crop
        )
        if (selected && !locked) {
            GLResImage(
                resId = R.mipmap.ic_ai_train_select,
                modifier = Modifier
                    .size(24.dp)
                    .align(Alignment.TopEnd)
            )
        }
        // This shares the TopEnd corner with the check badge, but the two conditions exclude each
        // other, so at most one badge is drawn.
        if (locked) {
            GLResImage(
                resId = R.mipmap.ic_ai_train_lock,
                modifier = Modifier
                    .size(24.dp)
                    .align(Alignment.TopEnd)
            )
        }
    }
}

/**
 * Lays the suggestions from getAISuggests() out in two horizontal rows by index parity, even
 * indices on top and odd below. Five suggestions give 0, 2, 4 on top and 1, 3 underneath. Both
 * rows sit in one Column inside a single horizontal scroll, so they scroll together.
 */
@Composable
fun AISuggestTags(
    modifier: Modifier = Modifier,
    onSelect: (AISuggest) -> Unit = {},
    onVipClick: () -> Unit = {}
) {
    val state = rememberScrollState()
    // This reads the VIP status itself instead of taking it as a parameter, so a tap is routed by
    // the status at this composition whatever the caller shows.
    val vip = F.isVip()
    Row(
        modifier = Modifier
            .horizontalScroll(state)
            .then(modifier),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // getAISuggests() is called separately for each row, so both rows must get the
                // same order for the parity split to hold.
                getAISuggests().forEachIndexed { index, ai ->
                    if (index % 2 == 0) {
                        AISuggestItem(ai) {
                            if (vip) {
                                onSelect.invoke(ai)
                            } else {
                                onVipClick.invoke()
                            }
                        }
                    }
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                getAISuggests().forEachIndexed { index, ai ->
                    if (index % 2 != 0) {
                        AISuggestItem(ai) {
                            if (vip) {
                                onSelect.invoke(ai)
                            } else {
                                onVipClick.invoke()
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one suggestion as a 28dp-tall pill whose width follows its text plus 10dp on each side.
 * What a tap does is decided by AISuggestTags through onClick.
 */
@Composable
fun AISuggestItem(suggest: AISuggest, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .height(28.dp)
            .glScaleClick(onClick = onClick)
            .clip(CircleShape)
            .background(
                color = Color(0xFF414040).copy(alpha = 0.84f)
            )
            .border(
                width = 1.2.dp,
                color = Color(0xFF696969).copy(alpha = 0.2f),
                shape = CircleShape
            )
            .padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(suggest.titleRes),
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 12.sp
        )
    }
}

@Preview
@Composable
fun SelectCoachScreenPreview() {
    // Passing false means a VIP confirm in this preview would also try to navigate to
    // AIPreference.
    SelectCoachScreen(false)
}

@Preview
@Composable
fun TrainingManCardPreview() {
    Box(
        modifier = Modifier
            .background(CoachColor.bg)
            .padding(16.dp)
    ) {
        // The card is shown for a non-VIP user, so whether it is dimmed depends on whether
        // TRIANGLE_MAN is a free trainer.
        TrainingManCard(AITrainer.TRIANGLE_MAN, false)
    }
}

@Preview
@Composable
fun TrainingSelectableRowPreview() {
    Box(
        modifier = Modifier
            .background(CoachColor.bg)
            .padding(vertical = 16.dp)
    ) {
        TrainingSelectableRow(
            trainers = AITrainer.entries,
            selectedTrainer = AITrainer.TRIANGLE_MAN,
            vip = false,
            onSelect = {},
            onSelectVip = {}
        )
    }
}

@Preview
@Composable
fun AISuggestTagsPreview() {
    Box(
        modifier = Modifier
            .background(CoachColor.bg)
            .padding(vertical = 16.dp)
    ) {
        // Tap routing in this preview still depends on the live F.isVip() call inside
        // AISuggestTags.
        AISuggestTags(onVipClick = {})
    }
}
