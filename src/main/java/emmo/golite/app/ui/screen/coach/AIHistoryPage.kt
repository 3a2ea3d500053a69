/*
 * Lists past AI coach chat rooms and opens a chosen room's detail screen. AIHistoryPage loads the
 * rooms once and keeps only those that have messages. It then shows a count header and either an
 * empty state or a lazy list of cards. Each card runs its own effect to resolve the trainer, the
 * title and the last-message subtitle, and tapping it navigates with the room's uuid.
 */
package emmo.golite.app.ui.screen.coach

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.entity.db.AIChatMessage
import emmo.golite.app.entity.db.AIChatRoom
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLDarkBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar

/**
 * Colors shared by the header text, the empty-state caption and every history card.
 */
private val CardBg = Color(0xFF3A3A3A)
private val TitleColor = Color(0xFFDDDDDD)
private val SubtitleColor = Color(0xFF8F8F8F)

@Composable
fun AIHistoryPage() {
    // In inspection mode (previews) a controller is remembered locally instead of reading
    // LocalNavController, so the preview can render without a navigation host.
    val nav = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    // Starts empty, so until the effect below finishes, the header reads a count of 0 and the
    // empty state is shown.
    var rooms by remember { mutableStateOf<List<AIChatRoom>>(emptyList()) }

    // Only rooms that contain at least one message are listed
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the page enters composition. The filter
        // fetches every room's messages, so N rooms cost one room fetch plus N message fetches.
        rooms = AIChatRoom.fetchRooms().filter {
            AIChatMessage.fetchMessages(it).isNotEmpty()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(CoachColor.bg)
            .statusBarsPadding()
    ) {
        GLTitleBar(onBack = { nav.popBackStack() }, style = BackIconStyle.Back, isDarkMode = true)
        // The count is taken from the filtered list. For example, 5 stored rooms of which 2 have
        // no messages shows 3.
        Text(
            text = stringResource(R.string.ai_history_count, rooms.size),
            modifier = Modifier.padding(start = 18.dp, top = 6.dp),
            color = TitleColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(20.dp))

        if (rooms.isEmpty()) {
            EmptyState()
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Each card gets its own room, and its click builds the detail route from that
                // room's uuid.
                items(rooms) { room ->
                    AIHistoryCard(room = room, onClick = {
                        nav.navigate(Screen.AIChatDetail.createRoute(room.uuid))
                    })
                }
                // Trailing spacer keeps the last card clear of the bottom edge.
                item { Spacer(Modifier.height(24.dp)) }
            }
        }
    }
}

@Composable
private fun EmptyState() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            GLResImage(resId = R.mipmap.ic_empty, modifier = Modifier.size(120.dp))
            Spacer(Modifier.height(16.dp))
            Text(stringResource(R.string.ai_history_empty), color = SubtitleColor, fontSize = 16.sp)
        }
    }
}

@Composable
private fun AIHistoryCard(room: AIChatRoom, onClick: () -> Unit) {
    // Title and subtitle start blank and the trainer starts as TRIANGLE_MAN, so a card first draws
    // with defaults until its effect fills them in.
    var title by remember { mutableStateOf("") }
    var subtitle by remember { mutableStateOf("") }
    var trainer by remember { mutableStateOf(AITrainer.TRIANGLE_MAN) }

    // Unnamed rooms take their first message as title and are renamed with it
    LaunchedEffect(room) {
        trainer = AITrainer.fromRawValue(room.trainer)
        if (room.roomName.isNotEmpty()) {
            title = room.roomName
        } else {
            // If the room has no first message, the title stays blank. Otherwise renameRoom stores
            // that text, so the next load takes the roomName branch instead of fetching again.
            AIChatMessage.fetchFirstMessage(room)?.let {
                title = it.text
                AIChatRoom.renameRoom(room, it.text)
            }
        }
        // Subtitle is the latest message text, or blank when there is none.
        subtitle = AIChatMessage.fetchLastMessage(room)?.text ?: ""
    }

    // Fixed 70dp height and horizontal padding give every card the same size, and the ellipsized
    // single-line texts inside keep them that way.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .height(70.dp)
            .glScaleClick { onClick() }
            .clip(RoundedCornerShape(30.dp))
            .background(CardBg),
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            GLResImage(
                resId = trainer.smallImageRes,
                modifier = Modifier.size(46.dp),
                scale = ContentScale.Crop,
            )
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the text column only the width left after the avatar and spacer,
            // which lets long titles and subtitles truncate with an ellipsis instead of
            // overflowing.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Center) {
                Text(
                    text = title,
                    color = TitleColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 16.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = subtitle,
                    color = SubtitleColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W500,
                    lineHeight = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Preview
@Composable
fun AIHistoryPagePreview() {
    // Wraps the page in the dark background so the preview matches the screen's dark styling.
    GLDarkBackground(Modifier.fillMaxSize()) { AIHistoryPage() }
}
