package emmo.golite.app.ui.screen.pk

import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.entity.net.result.PkTalkRecord
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLGrey
import emmo.golite.app.view.GLAvatar
import emmo.golite.app.view.GLResImage
import emmo.golite.base.extensions.toSmartTimeText

// Talk cell of the PK in-progress screen: draws the title, a tappable card with
// the message icon and avatar, and either the talk's content or an empty-state hint.
@Composable
fun PkTalkCell(record: PkTalkRecord?, onClick: () -> Unit) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.pk_talk_title),
            modifier = Modifier
                .padding(start = 16.dp)
                .align(Alignment.Start),
            color = Color(0xFF7F7F7F),
            fontSize = 15.sp,
            fontWeight = FontWeight.W600
        )
        //spacer
        Spacer(Modifier.height(8.dp))
        // The whole 150dp card is the tap target, whether or not a record exists. Its children
        // overlap in one Box, so the content area's 74dp end padding keeps it clear of the avatar:
        // 56dp avatar plus 12dp end padding is 68dp, leaving a 6dp gap.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp)
                .glScaleClick { onClick() }
                .background(
                    color = Color(0xFFFBFBFB),
                    shape = RoundedCornerShape(30.dp)
                )
                .border(3.dp, Color.White, RoundedCornerShape(30.dp))
        ) {
            //talk message
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 16.dp, end = 16.dp)
                    .width(42.dp)
                    .height(32.dp)
                    .background(
                        color = Color(0xFF89ADBE),
                        shape = RoundedCornerShape(16.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The 28dp icon sits centred in the 42x32dp pill.
                GLResImage(R.mipmap.ic_talk_message, modifier = Modifier.size(28.dp))
            }
            //talk avatar
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 12.dp, bottom = 16.dp)
                    .size(56.dp)
            ) {
                // TextUtils.isEmpty treats a null record, a null avatarUrl and an empty string
                // alike, so all three fall back to the default talk image.
                if (!TextUtils.isEmpty(record?.avatarUrl)) {
                    // The elvis fallback only satisfies the non-null parameter, because the check
                    // above has already ruled out null and empty.
                    GLAvatar(record?.avatarUrl ?: "", modifier = Modifier.fillMaxSize())
                } else {
                    GLResImage(R.mipmap.ic_talk_default, modifier = Modifier.fillMaxSize())
                }
            }
            //talk content
            Box(
                Modifier
                    .fillMaxHeight()
                    .padding(start = 16.dp, top = 16.dp, end = 74.dp, bottom = 16.dp)
            ) {
                // A null record and a record with empty content both show the empty hint, so the
                // time is shown only alongside real content. Inside this branch record is
                // smart-cast to non-null.
                if (record != null && record.content.isNotEmpty()) {
                    Box(
                        Modifier.fillMaxSize()
                            .background(
                                color = Color(0xFFF1F7F7),
                                shape = RoundedCornerShape(20.dp)
                            )
                            .padding(12.dp)
                    ) {
                        // SpaceBetween pins the content to the top and the time to the bottom of
                        // the bubble.
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.SpaceBetween,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Three lines with an ellipsis keep long talk text inside the
                            // fixed-height card.
                            Text(
                                text = record.content,
                                color = colorGLBlack,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W600,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 3,
                            )
                            // A single line keeps the time from pushing the content out of the
                            // bubble.
                            Text(
                                text = toSmartTimeText(record.createTime),
                                color = colorGLGrey,
                                fontSize = 12.sp,
                                maxLines = 1
                            )
                        }
                    }

                } else {
                    Box(
                        Modifier.fillMaxSize()
                            .background(
                                color = Color(0xFFDDDDDD).copy(alpha = 0.2f),
                                shape = RoundedCornerShape(20.dp)
                            ), contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(
                                R.string.pk_talk_empty_tips
                            ),
                            color = Color(0xFF393A3C).copy(alpha = 0.3f),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W600,
                            textAlign = TextAlign.Center,
                            lineHeight = 20.sp
                        )
                    }
                }
            }
        }
    }
}
