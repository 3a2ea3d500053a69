/*
 * Builds the PK leaderboard screen. It shows a daily or weekly tab switch, a three-place podium, a
 * card list for the remaining places, and a pinned bar for the viewer's own entry. PkRankScreen
 * reads the tab index, rank list and own rank from PkRankViewModel as state. On first composition
 * it asks that view model to load data for the room id kept in PKLocalStore. TopRankItem draws a
 * filled podium slot and TopRankEmptyItem draws a vacant one, and both share the same sizing rules
 * keyed on the rank string. In preview (inspection mode), real navigation and view-model lookup
 * are replaced by locally built instances.
 */
package emmo.golite.app.ui.screen.pk

import android.annotation.SuppressLint
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.entity.net.result.PkRankItem
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLGrey
import emmo.golite.app.ui.theme.colorGLOrange
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.utils.UploadEventManager
import emmo.golite.app.utils.pk.PKLocalStore
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLAvatar
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLSegmented
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.ScreenLoading
import emmo.golite.app.viewmodel.PkRankViewModel
import emmo.golite.app.viewmodel.PkViewModel

/**
 * Screen entry point. It lays out a title bar, a scrolling list that fills the remaining height,
 * and an optional own-rank bar at the bottom, all inside a loading wrapper. Every visible value
 * comes from the three collected view-model flows, so a change to the tab or a finished load
 * recomposes the screen with no other wiring.
 */
@SuppressLint("ContextCastToActivity", "FrequentlyChangedStateReadInComposition")
@Composable
fun PkRankScreen() {
    // Preview has no navigation host, so a fresh controller is remembered there and back presses
    // in preview go nowhere useful. At runtime the controller supplied through LocalNavController
    // is used.
    val navController = if (LocalInspectionMode.current) {
        rememberNavController()
    } else {
        LocalNavController.current
    }
    // At runtime viewModel() scopes the instance to the current ViewModelStoreOwner, so it
    // survives recomposition and configuration changes. The preview branch builds a new instance
    // on each composition instead.
    val viewModel = if (LocalInspectionMode.current) {
        PkRankViewModel(true)
    } else {
        viewModel<PkRankViewModel>()
    }
    if (LocalInspectionMode.current) {
        PkViewModel()
    } else {
        val activity = LocalActivity.current as ComponentActivity
        viewModel<PkViewModel>(activity)
    }
    
    // collectAsState subscribes for as long as this composable stays in composition. Any new
    // emission, such as a tab switch or a reloaded list, triggers recomposition.
    val currentTabIndex by viewModel.currentTabIndex.collectAsState()
    val rankList by viewModel.rankList.collectAsState()
    val myRank by viewModel.myRank.collectAsState()
    
    // These calls return null instead of throwing when the list is shorter. For example, with two
    // entries thirdItem is null, and the podium draws an empty slot for place 3 while the first
    // two are filled.
    val firstItem = rankList.firstOrNull()
    val secondItem = rankList.getOrNull(1)
    val thirdItem = rankList.getOrNull(2)
    
    // The Unit key makes this block run once each time the screen enters composition, not on every
    // recomposition. The room id is read once from the current value of pkResultFlow and is not
    // observed. If any link in the chain is null, an empty id is passed to loadRankData.
    LaunchedEffect(Unit) {
        UploadEventManager.uploadEvent("PKRank")
        val pkResultData = PKLocalStore.pkResultFlow.value
        val pkPoomId = pkResultData?.pkTotalMsg?.pkRoom?.pkRoomId ?: ""
        viewModel.loadRankData(pkPoomId)
    }
    
    // Cream screen background. The same colour is reused behind the empty-slot rank labels, so
    // those labels blend into the page.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color(0xFFFEF8E7))) {
        // In inspection mode loading is forced off so the preview shows content. Otherwise
        // isLoading is read on every recomposition.
        ScreenLoading(if (LocalInspectionMode.current) {
            false
        } else {
            viewModel.isLoading
        }, modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Title Bar
                GLTitleBar(
                    style = BackIconStyle.Back,
                    onBack = { navController.popBackStack() },
                    customCenter = {
                        GLSegmented(
                            items = listOf(
                                stringResource(R.string.daily_leaderboard),
                                stringResource(R.string.weekly_leaderboard)
                            ),
                            selectedIndex = currentTabIndex,
                            selectedBgColor = Color(0xFFFFEFC2),
                            onSelected = {
                                viewModel.setCurrentTabIndex(it)
                            },
                        )
                    },
                )
                // weight(1f) gives the list all height left after the title bar. Without it the
                // list could push the own-rank bar off screen instead of the bar staying pinned at
                // the bottom.
                LazyColumn(modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)) {
                    // A single podium item overlays three slots in one Box. Place 1 sits
                    // top-centre. Places 2 and 3 hug the left and right edges, 24dp in and 90dp
                    // lower, so the centre entry stands above them.
                    item {
                        Spacer(modifier = Modifier.height(22.dp))
                        Box(modifier = Modifier.fillMaxWidth()) {
                            if (firstItem != null) {
                                TopRankItem(firstItem, modifier = Modifier.align(Alignment.TopCenter))
                            } else {
                                TopRankEmptyItem("1", modifier = Modifier.align(Alignment.TopCenter))
                            }
                            // Each podium slot falls back to a vacant placeholder with a fixed
                            // rank label when the list has no entry at that position.
                            if (secondItem != null) {
                                TopRankItem(secondItem, modifier = Modifier
                                    .align(Alignment.TopStart)
                                    .padding(start = 24.dp, top = 90.dp))
                            } else {
                                TopRankEmptyItem("2", modifier = Modifier
                                    .align(Alignment.TopStart)
                                    .padding(start = 24.dp, top = 90.dp))
                            }
                            if (thirdItem != null) {
                                TopRankItem(thirdItem, modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(end = 24.dp, top = 90.dp))
                            } else {
                                TopRankEmptyItem("3", modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(end = 24.dp, top = 90.dp))
                            }
                        }
                        Spacer(modifier = Modifier.height(16.dp))
                    }
                    // One lazy slot is created for every entry, including indices 0 to 2, but
                    // those emit nothing because they are already on the podium. With five
                    // entries, only indices 3 and 4 draw rows: index 3 gets the top corners and
                    // index 4 the bottom corners.
                    items(rankList.size) { index ->
                        val rankItem = rankList[index]
                        if (index > 2) {
                            Row(
                                modifier = Modifier
                                    .padding(horizontal = 23.dp)
                                    .background(
                                        Color.White,
                                        when {
                                            // Index 3 is the first card row, so it takes the top
                                            // corners. With exactly four entries that single row
                                            // is also the last, so it takes all four corners.
                                            index == 3 && index == rankList.size - 1 -> RoundedCornerShape(23.dp)
                                            index == 3 -> RoundedCornerShape(
                                                topStart = 23.dp,
                                                topEnd = 23.dp
                                            )
                                            // The last row rounds only its bottom corners and
                                            // middle rows stay square. Together the rows read as
                                            // one continuous white card from index 3 to the end.
                                            index == rankList.size - 1 -> RoundedCornerShape(
                                                bottomStart = 23.dp,
                                                bottomEnd = 23.dp
                                            )
                                            else -> RoundedCornerShape(0.dp)
                                        }
                                    )
                                    .fillMaxWidth()
                                    .height(55.dp)
                                    .padding(horizontal = 16.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The rank string from the item is shown verbatim after the
                                // prefix. It is not reformatted or checked against the row's
                                // index.
                                Text(
                                    "N0${rankItem.rank}",
                                    color = colorGLBlack,
                                    fontSize = 13.sp,
                                    fontFamily = fontRoundedHeavy
                                )
                                Spacer(modifier = Modifier.width(15.dp))
                                // The second avatar is shifted 21dp over the 37dp first one, so
                                // they overlap by 16dp. The white 2dp borders keep the two circles
                                // visually separate.
                                Box(contentAlignment = Alignment.TopStart) {
                                    GLAvatar(
                                        avatarUrl = rankItem.ownerAvatarUrl ?: "",
                                        modifier = Modifier
                                            .size(37.dp)
                                            .border(2.dp, Color.White, CircleShape),
                                    )
                                    GLAvatar(
                                        avatarUrl = rankItem.opponentAvatarUrl ?: "",
                                        modifier = Modifier
                                            .padding(start = 21.dp)
                                            .size(37.dp)
                                            .border(2.dp, Color.White, CircleShape),
                                    )
                                }
                                Spacer(modifier = Modifier.width(8.dp))
                                // weight(1f) lets the name take all free width, which pushes the
                                // score to the row's right edge whatever the name length.
                                Text(
                                    rankItem.pkName ?: "",
                                    modifier = Modifier.weight(1f),
                                    color = colorGLBlack,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.W600
                                )
                                // As in the bottom bar, a null or empty score shows "-". The same
                                // Double parse and truncation applies.
                                Text(
                                    if (rankItem.score.isNullOrEmpty()) "-" else "${rankItem.score?.toDouble()?.toInt()}pt",
                                    color = colorGLBlack,
                                    fontSize = 14.sp,
                                    fontFamily = fontRoundedHeavy
                                )
                            }
                        }
                    }
                    item { 
                        Spacer(modifier = Modifier.height(22.dp))
                    }
                }
                // The whole bar is omitted while myRank is null. Inside, myRank is still read with
                // ?. because a property delegated with "by" cannot be smart-cast after the null
                // check.
                if (myRank != null) {
                    // navigationBarsPadding is applied inside the white background, so the white
                    // extends under the system navigation bar while the content stays above it.
                    Row(
                        modifier = Modifier
                            .background(Color.White)
                            .fillMaxWidth()
                            .padding(horizontal = 18.dp, vertical = 8.dp)
                            .navigationBarsPadding(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A null or empty rank means the viewer has no place, so a localized "not
                        // ranked" string replaces the prefixed number.
                        Text(
                            if (myRank?.rank.isNullOrEmpty()) stringResource(R.string.pk_not_ranked) else "N0${myRank?.rank}",
                            color = colorGLBlack,
                            fontSize = 12.sp,
                            fontFamily = fontRoundedHeavy
                        )
                        Spacer(modifier = Modifier.width(15.dp))
                        Box(contentAlignment = Alignment.TopStart) {
                            GLAvatar(
                                avatarUrl = myRank?.ownerAvatarUrl ?: "",
                                modifier = Modifier
                                    .size(37.dp)
                                    .border(2.dp, Color.White, CircleShape),
                            )
                            GLAvatar(
                                avatarUrl = myRank?.opponentAvatarUrl ?: "",
                                modifier = Modifier
                                    .padding(start = 21.dp)
                                    .size(37.dp)
                                    .border(2.dp, Color.White, CircleShape),
                            )
                        }
                        Spacer(modifier = Modifier.width(8.dp))
                        Column(
                            modifier = Modifier,
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                stringResource(R.string.pk_my_team),
                                color = colorGLBlack,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.W600,
                                lineHeight = 11.sp)
                            Text(
                                myRank?.pkName ?: "",
                                color = colorGLBlack,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                lineHeight = 12.sp)
                        }
                        // This weighted spacer takes all leftover width, so the score text always
                        // ends at the right edge of the bar.
                        Spacer(modifier = Modifier.weight(1f))
                        Text(
                            if (myRank?.score.isNullOrEmpty()) "-" else "${myRank?.score?.toDouble()?.toInt()}pt",
                            color = colorGLBlack,
                            fontSize = 14.sp,
                            fontFamily = fontRoundedHeavy
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one filled podium slot. Every size, colour and label is picked from rankItem.rank, not
 * from the slot position the caller chose. An item placed in the centre whose rank is "2"
 * therefore gets the smaller second-place styling. Ranks other than "1", "2" or "3" get the yellow
 * decor and an empty label.
 */
@Composable
fun TopRankItem(rankItem: PkRankItem, modifier: Modifier) {
    // Places 2 and 3 get white decor and avatar borders. Rank "1" and any other value get yellow.
    val decorColor = when (rankItem.rank) {
        "2", "3" -> Color(0xFFFFFFFF)
        else -> Color(0xFFFFE785)
    }
    val rankItemSize = when (rankItem.rank) {
        "1" -> 92.dp
        else -> 72.dp
    }
    val avatarSize = when (rankItem.rank) {
        "1" -> 56.dp
        else -> 45.dp
    }
    // This is the horizontal offset of the second decor and avatar pair. For rank "1", two 92dp
    // frames shifted by 34dp make the group 126dp wide. For other ranks, 72dp frames shifted by
    // 24dp make it 96dp wide.
    val secondItemPadding = when (rankItem.rank) {
        "1" -> 34.dp
        else -> 24.dp
    }
    val rankTxt = when (rankItem.rank) {
        "1" -> "NO1"
        "2" -> "NO2"
        "3" -> "NO3"
        else -> ""
    }
    val rankTxtColor = when (rankItem.rank) {
        "1" -> colorGLBlack
        else -> colorGLGrey
    }
    val rankTxtSize = when (rankItem.rank) {
        "1" -> 11.5.sp
        else -> 9.5.sp
    }
    val infoTxtSize = when (rankItem.rank) {
        "1" -> 14.sp
        else -> 11.sp
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Children stack in order: both decor frames, then both avatars, then the label. Each
        // avatar is centred inside a box the same size as its frame, so it sits inside that frame.
        // The later avatar draws over the earlier one where they overlap.
        Box(contentAlignment = Alignment.TopStart) {
            GLResImage(
                R.mipmap.ic_pk_avatar_decor_3,
                modifier = Modifier.size(rankItemSize), color = decorColor
            )
            GLResImage(
                R.mipmap.ic_pk_avatar_decor_3,
                modifier = Modifier.padding(start = secondItemPadding).size(rankItemSize),
                color = decorColor
            )
            Box(modifier = Modifier.size(rankItemSize), contentAlignment = Alignment.Center) {
                GLAvatar(
                    avatarUrl = rankItem.ownerAvatarUrl ?: "",
                    modifier = Modifier
                        .size(avatarSize)
                        .border(2.dp, decorColor, CircleShape),
                )
            }
            Box(modifier = Modifier.padding(start = secondItemPadding).size(rankItemSize), contentAlignment = Alignment.Center) {
                GLAvatar(
                    avatarUrl = rankItem.opponentAvatarUrl ?: "",
                    modifier = Modifier
                        .size(avatarSize)
                        .border(2.dp, decorColor, CircleShape),
                )
            }
            // BottomCenter aligns to the whole Box, whose width includes the offset pair. The
            // label therefore centres under both frames, not under the first one.
            Text(
                rankTxt,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = if (rankItem.rank == "1") 5.dp else 4.dp),
                color = rankTxtColor,
                fontSize = rankTxtSize,
                fontFamily = fontRoundedBold,
                lineHeight = rankTxtSize,
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        // The name and score use infoTxtSize, so the centre slot's text is 14sp against 11sp at
        // the sides.
        Text(
            rankItem.pkName ?: "",
            color = Color(0xFF573000),
            fontSize = infoTxtSize,
            fontWeight = FontWeight.W600,
            lineHeight = infoTxtSize,
        )
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            if (rankItem.score.isNullOrEmpty()) "-" else "${rankItem.score?.toDouble()?.toInt()}pt",
            color = colorGLOrange,
            fontSize = infoTxtSize,
            fontFamily = fontRoundedHeavy,
            lineHeight = infoTxtSize,
        )
    }
}

/**
 * Draws a vacant podium slot using the same frame sizes and offsets as TopRankItem, so the podium
 * keeps its shape when entries are missing. It draws only the two frames in a muted tint, with no
 * avatars, plus a rank label and fixed placeholder text. The caller passes the rank literally as
 * "1", "2" or "3".
 */
@Composable
fun TopRankEmptyItem(rank: String, modifier: Modifier) {
    val rankItemSize = when (rank) {
        "1" -> 92.dp
        else -> 72.dp
    }
    val secondItemPadding = when (rank) {
        "1" -> 34.dp
        else -> 24.dp
    }
    val rankTxt = when (rank) {
        "1" -> "NO1"
        "2" -> "NO2"
        "3" -> "NO3"
        else -> ""
    }
    val rankTxtSize = when (rank) {
        "1" -> 11.5.sp
        else -> 9.5.sp
    }
    val infoTxtSize = when (rank) {
        "1" -> 14.sp
        else -> 11.sp
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            GLResImage(
                R.mipmap.ic_pk_avatar_decor_3,
                modifier = Modifier.size(rankItemSize), color = Color(0xFFEFE9D9)
            )
            GLResImage(
                R.mipmap.ic_pk_avatar_decor_3,
                modifier = Modifier.padding(start = secondItemPadding).size(rankItemSize),
                color = Color(0xFFEFE9D9)
            )
            // Unlike the filled slot, the label gets a small rounded patch in the screen
            // background colour. The patch covers the decor behind it so the grey text stays
            // readable.
            Text(
                rankTxt,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .background(Color(0xFFFEF8E7), shape = RoundedCornerShape(3.dp))
                    .padding(horizontal = 3.dp, vertical = 2.dp),
                color = colorGLGrey,
                fontSize = rankTxtSize,
                fontFamily = fontRoundedBold,
                lineHeight = rankTxtSize,
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        // This text is fixed and does not depend on the rank. Only its size changes, through
        // infoTxtSize.
        Text(
            "\u865a\u4f4d\u4ee5\u5f85",
            color = Color(0xFFCAC19B),
            fontSize = infoTxtSize,
            fontWeight = FontWeight.W600,
            lineHeight = infoTxtSize,
        )
    }
}

/**
 * Full-device preview of the screen. Inside PkRankScreen, inspection mode switches to a local nav
 * controller and directly built view models, and forces the loading overlay off.
 */
@Preview(
    showBackground = true,
    name = "PkRankScreen",
    device = Devices.PHONE,
    showSystemUi = true,
)
@Composable
fun PkRankScreenPreview() {
    PkRankScreen()
}
