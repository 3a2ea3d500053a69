/*
 * Shows the user's stored original-intention text and its record time on a decorated card, with a
 * weekly reminder switch below it and a share action in the title bar. Text and time come from the
 * view model as state flows and are re-read on each emission. The card's box records its drawing
 * into a graphics layer on every draw, and the share button snapshots that layer into a bitmap
 * that the share bottom sheet then shows. The reminder switch keeps its on/off value in MMKV under
 * one key and schedules or cancels the reminder through GLReminderManager.
 */
package emmo.golite.app.ui.screen.more

import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.tencent.mmkv.MMKV
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.utils.alarm.GLReminderManager
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLCircleButton
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLSwitch
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.dialog.ShareBottomSheet
import emmo.golite.app.viewmodel.OriginViewModel
import emmo.golite.base.extensions.toYmdCN
import emmo.golite.base.view.CustomBottomSheet
import kotlinx.coroutines.launch

@Composable
fun OriginScreen() {
    // In inspection mode a fresh controller stands in for the composition local, so the screen can
    // render without a navigation host; back and edit navigation then go nowhere.
    val navController =
        if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    // Outside inspection mode the view model is scoped to the hosting activity, so any composable
    // asking for OriginViewModel with that activity gets this same instance. In inspection mode a
    // new instance is built directly.
    val viewModel =
        if (LocalInspectionMode.current) OriginViewModel() else viewModel<OriginViewModel>(
            LocalActivity.current as ComponentActivity
        )
    // The stored flag is read only when this state is first remembered, and it falls back to false
    // when the key is absent. Writes made elsewhere to the key are not seen until the screen
    // enters composition again.
    var isReminderOpen by remember {
        mutableStateOf(
            MMKV.defaultMMKV().decodeBool("origin_reminder_enabled", false)
        )
    }
    val context = LocalContext.current
    // This layer is filled by the drawWithContent block on the card box, and toImageBitmap at
    // share time returns whatever that block last recorded.
    val graphicsLayer = rememberGraphicsLayer()
    // Holds the latest share snapshot. It stays null until the first share, and until then the
    // sheet's content slot draws nothing.
    var bitmap by remember { mutableStateOf<ImageBitmap?>(null) }
    //截图
    val scope = rememberCoroutineScope()
    //原始意图文本、记录时间
    val originText by viewModel.originText.collectAsState()
    // A value of 0L is treated below as "no record yet" and hides the time line's text.
    val originTime by viewModel.originTime.collectAsState()
    //是否展开分享窗按钮
    var isShowShareDialog by remember { mutableStateOf(false) }
    //是否显示编辑按钮
    var isShowEditButton by remember { mutableStateOf(true) }

    Box(contentAlignment = Alignment.TopStart, modifier = Modifier.fillMaxSize()) {
        GLBackground(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .statusBarsPadding()
                    .navigationBarsPadding()
            ) {
                GLTitleBar(
                    title = stringResource(R.string.your_original_intention),
                    onBack = { navController.popBackStack() },
                    customRight = {
                        GLCircleButton(R.mipmap.ic_share, onClick = {
                            scope.launch {
                                // Hiding the icon removes it from composition, so the next
                                // recorded frame of the card lacks it; it is restored once the
                                // bitmap is taken.
                                isShowEditButton = false
                                // This waits two frames so the UI can recompose and redraw without
                                // the edit icon before capture. The capture reads whatever the
                                // layer last recorded, so capturing without this pause could still
                                // include the icon.
                                withFrameNanos { }
                                withFrameNanos { }
                                // The copy makes an immutable ARGB_8888 bitmap separate from the
                                // one returned by the layer, and the sheet then shows that copy.
                                bitmap =
                                    graphicsLayer
                                        .toImageBitmap()
                                        .asAndroidBitmap()
                                        .copy(Bitmap.Config.ARGB_8888, false)
                                        .asImageBitmap()
                                // The sheet is opened only after the bitmap is assigned, so its
                                // first composition already has the new image.
                                isShowShareDialog = true
                                // Restoring the icon here affects only the on-screen card, because
                                // the snapshot was taken before this line.
                                isShowEditButton = true
                            }
                        })
                    }
                )

                // The card area below takes weight 1f, so the reminder row and the bottom spacer
                // keep their fixed heights at the bottom, and the card is centred in whatever
                // height is left.
                Column(modifier = Modifier.fillMaxSize()) {
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier.weight(1f)
                    ) {
                        // Only this box is recorded, so the shared image covers the background
                        // art, the white card and the bottom mask, but not the title bar or the
                        // reminder row.
                        Box(
                            contentAlignment = Alignment.TopStart,
                            modifier = Modifier
                                .fillMaxWidth()
                                .drawWithContent {
                                    // The content is recorded into the layer and then drawn from
                                    // it, so the screen and the snapshot come from the same
                                    // recording. Without drawLayer the card would not appear on
                                    // screen at all.
                                    graphicsLayer.record {
                                        this@drawWithContent.drawContent()
                                    }
                                    drawLayer(graphicsLayer)
                                }
                        ) {
                            // Drawn first, so it sits behind the card. Its height is width / 2.48;
                            // for example, a 336dp wide image is about 135dp tall.
                            GLResImage(
                                R.mipmap.ic_origin_bg,
                                modifier = Modifier
                                    .padding(horizontal = 12.dp)
                                    .fillMaxWidth()
                                    .aspectRatio(2.48f)
                                    .align(Alignment.BottomCenter)
                            )

                            // The modifier order puts 20dp of side space and 39dp of bottom space
                            // outside the white background, then 20dp more inside it. The text
                            // therefore starts 40dp from the box edge, and the background art
                            // shows below the card.
                            Column(
                                modifier = Modifier
                                    .padding(horizontal = 20.dp)
                                    .padding(bottom = 39.dp)
                                    .fillMaxWidth()
                                    .background(Color.White, shape = RoundedCornerShape(20.dp))
                                    .padding(horizontal = 20.dp)
                            ) {
                                Spacer(modifier = Modifier.height(35.dp))

                                Text(
                                    stringResource(R.string.to_yourself),
                                    color = Color.Black,
                                    fontWeight = FontWeight.W600,
                                    fontSize = 18.sp,
                                )

                                Spacer(modifier = Modifier.height(40.dp))

                                // Empty text shows a hint in the 40% black colour, and saved text
                                // shows in plain black. The 120dp minimum keeps the card's height
                                // steady for short or empty text.
                                Text(
                                    text = originText.ifEmpty { stringResource(R.string.tap_edit_in_top_right) },
                                    color = if (originText.isEmpty()) colorResource(R.color.gl_black_40) else colorResource(
                                        R.color.black
                                    ),
                                    fontWeight = FontWeight.W400,
                                    fontSize = 16.sp,
                                    modifier = Modifier.heightIn(min = 120.dp)
                                )

                                Spacer(modifier = Modifier.height(20.dp))
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(2.dp)
                                        .background(Color(0xFFE4F2F0))
                                )
                                Spacer(modifier = Modifier.height(20.dp))

                                // The label and the formatted date are joined with no separator.
                                // When the time is 0L the Text still takes its line but shows
                                // nothing.
                                Text(
                                    text = if (originTime == 0L) "" else "${stringResource(R.string.recorded_at)}${originTime.toYmdCN()}",
                                    color = colorResource(R.color.gl_black_60),
                                    fontWeight = FontWeight.W400,
                                    modifier = Modifier.align(Alignment.End)
                                )

                                Spacer(modifier = Modifier.height(77.dp))
                            }

                            // Because the icon is left out of composition rather than made
                            // invisible, the share capture taken while the flag is false does not
                            // contain it.
                            if (isShowEditButton) {
                                // The padding is measured from the card box's top-right corner,
                                // and it places the icon over the white card level with the
                                // heading.
                                GLResImage(
                                    R.mipmap.ic_edit,
                                    modifier = Modifier
                                        .padding(top = 33.dp, end = 50.dp)
                                        .align(Alignment.TopEnd)
                                        .size(23.dp)
                                        .glScaleClick(onClick = {
                                            navController.navigate(Screen.OriginEdit.route)
                                        }),
                                    color = Color(0xFFDDDDDD)
                                )
                            }

                            // Drawn last, so it covers the bottom edge of the card and the
                            // background art. Its height is width / 4.55; for example, 336dp wide
                            // gives about 74dp.
                            GLResImage(
                                R.mipmap.ic_origin_mask,
                                modifier = Modifier
                                    .padding(horizontal = 12.dp)
                                    .fillMaxWidth()
                                    .aspectRatio(4.55f)
                                    .align(Alignment.BottomCenter)
                            )
                        }
                    }

                    // The white rounded background is applied before the inner 16dp padding and
                    // the 62dp height, so the pill is 62dp tall and its content is inset 16dp.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                        modifier = Modifier
                            .padding(horizontal = GLDimens.pageMargin)
                            .fillMaxWidth()
                            .background(Color.White, RoundedCornerShape(32.dp))
                            .padding(horizontal = 16.dp)
                            .height(62.dp)
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            GLResImage(R.mipmap.ic_ring)

                            Spacer(modifier = Modifier.width(3.dp))

                            Text(
                                stringResource(R.string.remind_once_a_week),
                                color = colorResource(R.color.gl_black),
                                fontWeight = FontWeight.W600,
                                fontSize = 15.sp
                            )
                        }

                        // Local state is set first so the switch flips at once. The value is then
                        // persisted under the same key that was read at start, and the reminder is
                        // scheduled or cancelled to match.
                        GLSwitch(checked = isReminderOpen, onCheckedChange = { isOpen ->
                            isReminderOpen = isOpen
                            MMKV.defaultMMKV()
                                .encode("origin_reminder_enabled", isOpen)
                            if (isOpen) {
                                // The context is the one captured from LocalContext when this
                                // composition ran.
                                GLReminderManager.setOriginReminder(context)
                            } else {
                                GLReminderManager.cancelOriginReminder(context)
                            }
                        })
                    }

                    Spacer(modifier = Modifier.height(30.dp))
                }
            }
        }

        //分享弹窗
        CustomBottomSheet(isShowShareDialog, onDismiss = {
            isShowShareDialog = false
        }) {
            // The sheet shows the last captured snapshot; if no snapshot exists yet, shareContent
            // draws nothing.
            ShareBottomSheet(
                shareContent = {
                    bitmap?.let {
                        // The image is given an empty content description.
                        Image(it, "")
                    }
                },
                onClose = {
                    isShowShareDialog = false
                }
            )
        }
    }
}

/**
 * Renders the full screen; under inspection mode OriginScreen swaps in its own nav controller and
 * a directly constructed view model.
 */
@Composable
fun OriginScreenPreview() {
    OriginScreen()
}
