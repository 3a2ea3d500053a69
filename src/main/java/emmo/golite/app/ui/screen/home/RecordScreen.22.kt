package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.core.graphics.toColorInt
import emmo.golite.app.R
import emmo.golite.app.constant.SelfTalkColor
import emmo.golite.app.entity.db.SelfTalkRecord
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack50
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.view.GLResImage
import emmo.golite.base.extensions.toSmartTimeText
import kotlinx.datetime.Clock
import kotlin.time.Duration.Companion.hours

/**
 * Preview-only sample data. `it or 1` sets the lowest bit, so the ages are odd hours: it = 0 and 1
 * both give 1h, 2 and 3 give 3h, 8 and 9 give 9h. The text grows with `it` so that the three-line
 * ellipsis gets exercised.
 */
private val mockRecords = mutableListOf<SelfTalkRecord>().apply {
    repeat(10) {
        add(
            SelfTalkRecord(
                id = it + 1,
                colorHex = SelfTalkColor.values().random().hex,
                text = "我没有钱我没有钱我没有钱我没有钱".repeat(it + 1),
                createdAt = Clock.System.now().minus((it or 1).hours).toEpochMilliseconds()
            )
        )
    }
}

@Composable
private fun SelfTalkCell(
    record: SelfTalkRecord?,
    onClick: () -> Unit
) {
    // No record gives a pale grey at 20% alpha. A record without a hex falls back to MistBlue. An
    // unparsable hex string makes toColorInt throw.
    val color = record?.let {
        Color((it.colorHex ?: SelfTalkColor.MistBlue.hex).toColorInt())
    } ?: Color(0xFFDDDDDD).copy(alpha = 0.2f)
    val picture = if (record == null) R.mipmap.ic_talk_default else R.mipmap.ic_talk_has_write
    // Clip comes before background and border so both follow the 30dp rounded corners. Padding is
    // applied last, which insets the content 16dp inside the border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(150f.dp)
            .glScaleClick { onClick() }
            .clip(RoundedCornerShape(30f.dp))
            .background(Color(0xFFFBFBFB))
            .border(3f.dp, Color.White, RoundedCornerShape(30f.dp))
            .padding(16f.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        ConstraintLayout(modifier = Modifier.fillMaxSize()) {
            // ivTalk has no constraints, so it sits at the parent's top-start corner.
            val (ivTalk, ivTalkFrame, tvTalk) = createRefs()
            Image(
                painter = painterResource(picture),
                contentDescription = null,
                modifier = Modifier
                    .size(71f.dp, 62f.dp)
                    .constrainAs(ivTalk) {

                    },
            )
            // The frame is sized entirely by its links. Its height is 62 − 11 = 51dp, from 11dp
            // below the image top down to the image bottom. Its width runs from 10dp past the
            // image to the parent end.
            GLResImage(
                res = R.mipmap.ic_talk_frame,
                modifier = Modifier.constrainAs(ivTalkFrame) {
                    top.linkTo(ivTalk.top, 11f.dp)
                    start.linkTo(ivTalk.end, 10f.dp)
                    end.linkTo(parent.end)
                    bottom.linkTo(ivTalk.bottom)
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                },
                colorFilter = color,
            )
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.constrainAs(tvTalk) {
                    // Text is inset 12dp on each side of the frame, and 12dp top / 6dp bottom
                    // below. That leaves 51 − 18 = 33dp of height.
                    linkTo(ivTalkFrame.start, ivTalkFrame.end, 12f.dp, 12f.dp, 0.5f, 0.5f)
                    linkTo(ivTalkFrame.top, ivTalkFrame.bottom, 12f.dp, 6f.dp, 0.5f, 0.5f)
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
            ) {
                // The empty state shows one centred hint instead of text and time.
                if (record == null) {
                    Text(
                        text = stringResource(R.string.selftalk_empty_desc),
                        modifier = Modifier.fillMaxWidth(),
                        style = TextStyle(
                            color = Color(0xFF393A3C).copy(alpha = 0.3f),
                            fontSize = 14f.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            lineHeight = 20f.sp
                        ),
                    )
                } else {
                    // weight(1f) gives the body whatever height remains after the spacer and time
                    // line, so the time stays visible when the text is long.
                    Text(
                        text = record.text ?: "",
                        modifier = Modifier.weight(1f),
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        style = TextStyle(
                            color = colorGLBlack,
                            fontSize = 15f.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = fontRoundedMedium,
                        )
                    )
                    Spacer(modifier = Modifier.height(4f.dp))
                    Text(
                        text = record.createdAt.toSmartTimeText(),
                        modifier = Modifier.align(Alignment.Start),
                        style = TextStyle(
                            color = colorGLBlack50,
                            fontSize = 11f.sp,
                            fontWeight = FontWeight.Medium,
                        ),
                    )
                }
            }
        }
    }

}

@Preview
@Composable
private fun SelfTalkCellPreview() {
    // Holds a nullable record so the buttons can switch between the empty and filled cell.
    var record by remember { mutableStateOf<SelfTalkRecord?>(mockRecords.first()) }
    Column {
        Spacer(modifier = Modifier.height(100f.dp))
        Row(
            modifier = Modifier
                .padding(horizontal = 20f.dp)
                .background(Color(0xFFF1F4FB)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Button(onClick = { record = null }) {
                Text("空数据")
            }
            Button(onClick = { record = mockRecords.random() }) {
                Text("有数据")
            }
        }
        Spacer(modifier = Modifier.height(30f.dp))
        SelfTalkCell(
            record = record,
            onClick = {}
        )
    }
}
