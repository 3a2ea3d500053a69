/*
 * Shows a dated share card for one day and lets the user share an image of it. The card draws
 * itself through a GraphicsLayer via drawWithContent, so the layer holds its most recent
 * rendering. The share button hands that layer to shareScreenshot in a coroutine, together with
 * the screenshot and sheet-visibility states. The bottom sheet follows isShowShareDialog and
 * displays whatever bitmap screenShot holds.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.screen.home.component.WeightProgress
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.ui.theme.pageMargin
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLCircleButton
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.dialog.ShareBottomSheet
import emmo.golite.base.extensions.toYmdCN
import emmo.golite.base.view.CustomBottomSheet
import kotlinx.coroutines.launch

/**
 * Route share/{date}: the day's weight summary and stickers as a card. The share button captures
 * the card and opens the share sheet, which saves it to the album or shares it.
 */
@Composable
fun ShareScreen(date: Long) {
    val isPreview = LocalInspectionMode.current
    // Inspection mode uses a locally remembered controller instead of LocalNavController.
    val navController = if (isPreview) rememberNavController() else LocalNavController.current
    val scope = rememberCoroutineScope()
    val graphicsLayer = rememberGraphicsLayer()
    val screenShot = remember { mutableStateOf<ImageBitmap?>(null) }
    val isShowShareDialog = remember { mutableStateOf(false) }
    // The sticker list is read once per date and reused across recompositions. A missing record
    // gives an empty list, and the preview never queries DailyRecord.
    val stickers = remember(date) {
        if (isPreview) emptyList() else DailyRecord.getRecordByTime(date)?.getStickerIconList() ?: emptyList()
    }

    Box(modifier = Modifier.fillMaxSize()) {
        GLBackground(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.statusBarsPadding()) {
                GLTitleBar(
                    style = BackIconStyle.Close,
                    title = stringResource(R.string.share),
                    onBack = { navController.popBackStack() },
                    customRight = {
                        GLCircleButton(R.mipmap.ic_share) {
                            // The capture runs in the composition's scope, so it is cancelled if
                            // the screen leaves before it finishes.
                            scope.launch { shareScreenshot(graphicsLayer, screenShot, isShowShareDialog) }
                        }
                    }
                )
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // Only this card is recorded into the layer that the share button captures.
                    Column(
                        modifier = Modifier
                            .padding(horizontal = pageMargin, vertical = 10.dp)
                            .drawWithContent {
                                // Recording and then drawing the layer keeps the card visible on
                                // screen while the layer keeps a copy for capture. This modifier
                                // sits after the outer padding and before the background and inner
                                // padding. The captured image therefore includes the card's
                                // background and its vertical inner padding, but not the page
                                // margin around it.
                                graphicsLayer.record { this@drawWithContent.drawContent() }
                                drawLayer(graphicsLayer)
                            }
                            .background(GLColor.bg)
                            .padding(vertical = 16.dp)
                            .fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = date.toYmdCN(),
                            color = colorResource(R.color.gl_black),
                            fontSize = 20.sp,
                            fontFamily = fontRoundedHeavy
                        )
                        Spacer(Modifier.height(16.dp))
                        // WeightProgress gets the same date as the title.
                        WeightProgress(currentDay = date)
                        // The sticker row and its spacer appear only when the day has stickers, so
                        // the card is shorter otherwise.
                        if (stickers.isNotEmpty()) {
                            Spacer(Modifier.height(16.dp))
                            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                stickers.forEach { GLResImage(it, Modifier.size(44.dp)) }
                            }
                        }
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text = stringResource(R.string.app_share_des),
                            color = colorResource(R.color.gl_black_60),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.W600
                        )
                    }
                }
            }
        }

        // The sheet sits in the outer Box, outside the recorded card, so it never appears in the
        // capture. Dismissing it and closing the share sheet both just clear isShowShareDialog.
        CustomBottomSheet(show = isShowShareDialog.value, onDismiss = { isShowShareDialog.value = false }) {
            // shareContent shows the captured bitmap and renders nothing while screenShot is still
            // null.
            ShareBottomSheet(
                shareContent = { screenShot.value?.let { Image(it, null) } },
                onClose = { isShowShareDialog.value = false }
            )
        }
    }
}
