/*
 * Shows a check-in streak card that the user can save to the photo album or share as an image. Day
 * counts and a tip/image pair come from CheckInRecord, or from fixed sample values in preview. The
 * card is rendered inside a ComposeView hosted by AndroidView, and it is drawn into a bitmap held
 * in state once that view has a nonzero size. The save button checks storage permission and shows
 * an explanation dialog the first time, remembered through an MMKV flag. The share button passes
 * the same bitmap to ShareUtils, and showCheckInShareDialog wraps everything in a bottom sheet
 * through GlobalDialog.
 */
package emmo.golite.app.view.dialog

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.core.view.drawToBitmap
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.tencent.mmkv.MMKV
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.entity.db.CheckInRecord
import emmo.golite.app.entity.db.CheckInTipAndImage
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.fontRoundedBoldTypeface
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.ui.theme.fontRoundedHeavyTypeface
import emmo.golite.app.utils.ShareUtils
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.StrokeText
import emmo.golite.base.extensions.saveToAlbum
import emmo.golite.base.view.CustomBottomSheet
import io.github.vinceglb.confettikit.compose.ConfettiKit
import io.github.vinceglb.confettikit.core.Party
import io.github.vinceglb.confettikit.core.Position
import io.github.vinceglb.confettikit.core.emitter.Emitter
import io.github.vinceglb.confettikit.core.models.Size
import kotlin.time.Duration.Companion.seconds

/**
 * Places the scrollable card above a fixed footer of two buttons. Whether the card shows its tip
 * depends on mode. Both buttons read shareBitmap, which stays null until the card view has been
 * measured and captured.
 */
@Composable
fun CheckInShareDialog(
    showTip: Boolean,
    mode: CheckInShareDialogMode = CheckInShareDialogMode.Share,
    specifiedContinuousCheckInDays: Int? = null,
    onClose: () -> Unit
) {
    // True under the tooling preview, where CheckInRecord is not read and sample values are used
    // instead.
    val isInEditMode = LocalInspectionMode.current
    val context = LocalContext.current
    // Set once by CardContent's onViewCreated callback. While it is null, saving does nothing and
    // sharing is skipped.
    var shareBitmap by remember { mutableStateOf<Bitmap?>(null) }
    // Fraction of the available height given to the whole sheet through fillMaxHeight.
    val dialogContentHeight = 0.85f
    // Raised only when saving without permission while the MMKV flag is still true. It is cleared
    // by dismiss, cancel or confirm.
    var showStoragePermissionDialog by remember { mutableStateOf(false) }
    // Keyed on the argument, so passing a new streak recomputes the value. A null argument falls
    // back to CheckInRecord.continuousCheckInDays; for example, streak = 5 gives 5 whatever the
    // record holds.
    val continuousCheckInDays = remember(specifiedContinuousCheckInDays) {
        if (isInEditMode) {
            // 预览模式使用示例数据 - 显示第一天的签到
            1
        } else {
            // 正常模式使用实际的连续签到天数
            specifiedContinuousCheckInDays ?: CheckInRecord.continuousCheckInDays
        }
    }
    // Has no key, so the value is read once while this composable stays in composition. Later
    // changes to CheckInRecord are not shown until the dialog is reopened.
    val maxCheckInDays = remember {
        if (isInEditMode) {
            1  // 预览模式使用示例数据
        } else {
            CheckInRecord.maxCheckInDays
        }
    }
    // Read outside remember because stringResource is composable and cannot be called inside
    // remember's calculation lambda.
    val previewTip = stringResource(R.string.check_in_tip_1)
    // Keyed on the day count, so the tip and image follow the streak value chosen above.
    val checkInTipAndImage = remember(continuousCheckInDays) {
        if (isInEditMode) {
            // 预览模式使用第一天的示例数据
            CheckInTipAndImage(previewTip, R.mipmap.ic_sign_81_100)
        } else {
            CheckInRecord.getCheckInTipAndImage(continuousCheckInDays)
        }
    }

    // Requests WRITE_EXTERNAL_STORAGE through XXPermissions on F.activity. If F.activity is null,
    // nothing happens. The bitmap saved on grant is the one passed in when the request started,
    // not any value captured later.
    fun requestStoragePermission(shareBitmap: Bitmap?) {
        F.activity?.let { activity ->
            XXPermissions.with(activity)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                        saveBitmap(activity, shareBitmap)
                    }

                    // A denial changes no state. Once the MMKV flag has been cleared, the next
                    // save tap goes straight back to the system request.
                    override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                    }
                })
        }
    }
    // The outer column stacks a weighted content area over the footer row, so the footer keeps its
    // 55dp height plus padding at the bottom.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(dialogContentHeight)
            .background(GLColor.bg)
            .padding(top = 10.dp)
    ) {
        // weight(1f) gives this box all the height the footer leaves, so the confetti overlay
        // covers exactly the title bar and card area.
        Box(
            modifier = Modifier.weight(1f)
        ) {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // top bar
                GLTitleBar(
                    title = stringResource(R.string.share),
                    style = BackIconStyle.Close,
                    onBack = { onClose() },
                )
                // content
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                ) {
                    // Horizontal padding sits outside verticalScroll, while the bottom padding
                    // sits inside it. This adds 100dp of extra scrollable space after the card
                    // instead of shrinking the viewport.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = 25.dp
                            )
                            .verticalScroll(rememberScrollState())
                            .padding(
                                bottom = 100.dp
                            ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Spacer(modifier = Modifier.height(10.dp))
                        // Tip visibility is tied to Success mode. The callback draws the
                        // ComposeView into a new bitmap and stores it, which recomposes the
                        // buttons with a non-null value.
                        CardContent(
                            continuousCheckInDays = continuousCheckInDays,
                            maxCheckInDays = maxCheckInDays,
                            checkInTipAndImageId = checkInTipAndImage.imageResId,
                            checkInTip = checkInTipAndImage.tip,
                            showTip = mode == CheckInShareDialogMode.Success,
                            onViewCreated = { view ->
                                shareBitmap = view.drawToBitmap()
                            }
                        )
                    }
                }
            }
            // Declared after the column inside the same Box, so the confetti draws on top of the
            // card, and only in Success mode.
            if (mode == CheckInShareDialogMode.Success) {
                ConfettiKit(
                    modifier = Modifier.fillMaxSize(),
                    parties = parade(),
                )
            }
        }
        // footer
        Row(
            modifier = Modifier
                .padding(horizontal = 14.dp, vertical = 20.dp)
                .navigationBarsPadding()
                .fillMaxWidth()
                .height(55.dp)
            ,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // If permission is already granted, the image is saved and the click lambda returns
            // early. Otherwise the explanation dialog is shown the first time, and on later taps
            // the system request is made directly.
            GLScaleClickable(
                modifier = Modifier.weight(1f),
                onClick = {
                    F.activity?.let { activity ->
                        if (XXPermissions.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            saveBitmap(activity, shareBitmap)
                            return@GLScaleClickable
                        }
                        // Defaults to true, so the explanation appears until the user confirms it
                        // once. Cancelling leaves the flag true.
                        val isNeedShowDialog = MMKV.defaultMMKV().getBoolean(IS_NEED_SHOW_STORAGE_DIALOG, true)
                        if (isNeedShowDialog) {
                            // show dialog
                            showStoragePermissionDialog = true
                        } else {
                            requestStoragePermission(shareBitmap)
                        }
                    }
                }
            ) {
                StrokeText(
                    text = loadStringRes(R.string.save_image),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W500,
                    color = Color.White,
                    strokeColor = colorGLBlack,
                    modifier = Modifier
                        .fillMaxSize()
                )
                GLResImage(
                    R.mipmap.ic_save,
                    modifier = Modifier
                        .fillMaxSize()
                )
            }
            Spacer(modifier = Modifier.width(16.dp))
            // Does nothing until the card bitmap exists or while no activity is available.
            GLScaleClickable(
                modifier = Modifier.weight(1f),
                onClick = {
                    shareBitmap?.let { bitmap ->
                        F.activity?.let { activity ->
                            ShareUtils.shareBitmap(activity, bitmap)
                        }
                    }
                }
            ) {
                StrokeText(
                    text = loadStringRes(R.string.share_to),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W500,
                    color = Color.White,
                    strokeColor = colorGLBlack,
                    modifier = Modifier
                        .fillMaxSize()
                )
                GLResImage(
                    R.mipmap.ic_upload,
                    modifier = Modifier
                        .fillMaxSize()
                )
            }
        }
    }
    // Composed outside the sheet's column as its own window. Confirm stores false before
    // requesting, so the explanation never returns, even if the permission is then denied.
    if (showStoragePermissionDialog) {
        Dialog(onDismissRequest = { showStoragePermissionDialog = false }) {
            Surface(
                shape = MaterialTheme.shapes.medium,
                tonalElevation = 8.dp
            ) {
                GLContentDialog(
                    title = stringResource(R.string.request_permission),
                    content = stringResource(R.string.request_storage_permission),
                    onCancel = { showStoragePermissionDialog = false },
                    onConfirm = {
                        MMKV.defaultMMKV().encode(IS_NEED_SHOW_STORAGE_DIALOG, false)
                        requestStoragePermission(shareBitmap)
                        showStoragePermissionDialog = false
                    }
                )
            }
        }
    }
}

/**
 * Renders the card in a separate ComposeView so that it can be drawn to a bitmap through the View
 * API. onViewCreated is called once, and only after the view has a positive width and height.
 */
@Composable
private fun CardContent(
    continuousCheckInDays: Int,
    maxCheckInDays: Int,
    @DrawableRes checkInTipAndImageId: Int,
    checkInTip: String,
    showTip: Boolean,
    onViewCreated: (ComposeView) -> Unit
) {
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = Color(0xFFEFEFE8),
                shape = RoundedCornerShape(30.dp)
            )
            .background(Color.Transparent, RoundedCornerShape(30.dp))
            .padding(12.dp),  // 设置间距
        contentAlignment = Alignment.TopStart
    ) {

        // There is no update block, so the inner setContent keeps the argument values captured
        // when the factory ran. Later recompositions of CardContent do not change the drawn card.
        AndroidView(
            modifier = Modifier.fillMaxWidth(),
            factory = {
                ComposeView(context).apply {
                    setContent {
                        Column(
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // The fixed 380dp height makes the captured bitmap's height constant,
                            // while its width follows the available width.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(20.dp))  // 圆角
                                    .border(
                                        width = 2.dp,
                                        color = Color.White,
                                        shape = RoundedCornerShape(20.dp)
                                    )
                                    .height(380.dp)
                                    .background(GLColor.bg)
                            ) {
                                // Drawn first, so the dot grid lies under the text. Its 20dp
                                // padding insets the grid from the rounded border.
                                DotGridBackground(
                                    modifier = Modifier.padding(20.dp)
                                )
                                Column(
                                    modifier = Modifier
                                        .padding(25.dp)
                                ) {
                                    StrokeText(
                                        text = stringResource(R.string.continuous_check_in),
                                        fontSize = 18.sp,
                                        fontWeight = FontWeight.Bold,
                                        strokeColor = colorGLBlack
                                    )

                                    // The tip and its 10dp spacer appear only when showTip is true
                                    // and the tip is non-empty. Otherwise the title goes straight
                                    // to the 20dp spacer.
                                    if (showTip && checkInTip.isNotEmpty()) {
                                        Spacer(modifier = Modifier.height(10.dp))
                                        StrokeText(
                                            text = checkInTip,
                                            fontSize = 13.sp,
                                            fontWeight = FontWeight.W500,
                                            strokeColor = colorGLBlack
                                        )
                                    }
                                    Spacer(modifier = Modifier.height(20.dp))
                                    // Bottom alignment plus the 12dp bottom padding lifts " days"
                                    // to sit near the base of the 80sp number.
                                    Row(
                                        verticalAlignment = Alignment.Bottom
                                    ) {
                                        StrokeText(
                                            text = "$continuousCheckInDays",
                                            fontSize = 80.sp,
                                            typeface = fontRoundedHeavyTypeface,
                                            strokeColor = colorGLBlack
                                        )
                                        StrokeText(
                                            text = " days",
                                            fontSize = 24.sp,
                                            typeface = fontRoundedHeavyTypeface,
                                            strokeColor = colorGLBlack,
                                            modifier = Modifier.padding(bottom = 12.dp)
                                        )
                                    }
                                    Spacer(modifier = Modifier.height(20.dp))
                                    // Shows the longest streak with a prefix; for example,
                                    // maxCheckInDays = 12 renders "D+12".
                                    StrokeText(
                                        text = "D+$maxCheckInDays",
                                        fontSize = 20.sp,
                                        typeface = fontRoundedBoldTypeface,
                                        strokeColor = colorGLBlack
                                    )
                                    StrokeText(
                                        text = stringResource(R.string.max_check_in_days_hint),
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Bold,
                                        strokeColor = colorGLBlack
                                    )
                                }
                                // Aligned to the bottom-left of the same 380dp box, drawn over the
                                // dot grid. The 120dp streak image is pinned to the opposite
                                // corner.
                                Row(
                                    modifier = Modifier
                                        .align(Alignment.BottomStart)
                                        .padding(start = 25.dp, bottom = 25.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    GLResImage(
                                        R.mipmap.ic_share_logo,
                                        modifier = Modifier.size(36.dp)
                                    )
                                    Spacer(modifier = Modifier.width(8.dp))
                                    Column {
                                        Text(
                                            text = "GoLite",
                                            fontSize = 14.sp,
                                            color = colorGLBlack,
                                            fontFamily = fontRoundedHeavy,
                                            lineHeight = 14.sp
                                        )
                                        Spacer(modifier = Modifier.height(5.dp))
                                        Text(
                                            text = stringResource(R.string.app_share_des),
                                            fontSize = 10.sp,
                                            fontWeight = FontWeight.W500,
                                            color = colorGLBlack,
                                            lineHeight = 10.sp,
                                        )
                                    }
                                }
                                // 底部图片装饰 - 右下角
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.BottomEnd)
                                        .padding(end = 15.dp, bottom = 10.dp)
                                ) {
                                    Row(
                                        verticalAlignment = Alignment.Bottom
                                    ) {
                                        GLResImage(
                                            checkInTipAndImageId,
                                            modifier = Modifier.size(120.dp)
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // 确保在布局完成后再获取尺寸
                    post {
                        // 一定要加 post 。否则长宽都为 0
                        val callback = object : View.OnLayoutChangeListener {
                            // Uses the view's own width and height rather than the listener's
                            // coordinate arguments to decide when the size is valid.
                            override fun onLayoutChange(
                                v: View?,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                // 尺寸有效后移除监听并回调
                                if (this@apply.width > 0 && this@apply.height > 0) {
                                    // The listener removes itself before calling back, so a later
                                    // re-layout cannot capture the bitmap a second time.
                                    this@apply.removeOnLayoutChangeListener(this)
                                    onViewCreated(this@apply)
                                }
                            }
                        }
                        // Runs on the next main-thread pass after the factory. If the view is
                        // already laid out with a size, the capture happens at once; otherwise it
                        // waits for the first layout change with positive dimensions.
                        if (isLaidOut && width > 0 && height > 0) {
                            // 再加一层 check，避免偶发复测收集到错误的尺寸
                            onViewCreated(this)
                        } else {
                            // 如果当前尺寸为 0，添加布局监听器
                            addOnLayoutChangeListener(callback)
                        }
                    }

                }
            }
        )
    }
}

/**
 * Builds two mirrored confetti bursts. Each emits 20 pieces per second for 2 seconds, about 40 per
 * side, starting at 30% of the height. The copy moves to the right edge and turns its angle from
 * -45 to -135, which is symmetric to -45 around -90.
 */
private fun parade(): List<Party> {
    val party = Party(
        speed = 10f,
        maxSpeed = 30f,
        damping = 0.9f,
        angle = -45,
        spread = 30,
        size = listOf(Size.LARGE),
        emitter = Emitter(duration = 2.seconds).perSecond(20),
        position = Position.Relative(0.0, 0.3),
        colors = listOf(0xfce18a, 0xff726d, 0xf4306d, 0xb48def)
    )
    // 绘制两边的礼花
    return listOf(
        party,
        party.copy(
            angle = party.angle - 90,  // flip angle from left to right
            position = Position.Relative(1.0, 0.3)
        )
    )
}

/**
 * Draws white dots on a 15dp grid. cols is floor(width / spacing), and the ranges are inclusive,
 * so each row has cols + 1 dots starting at 0. For example, width 300px with spacing 45px gives
 * cols 6 and dots at 0, 45, … 270.
 */
@Composable
private fun DotGridBackground(
    modifier: Modifier
) {
    Canvas(
        modifier = modifier
            .fillMaxSize()
    ) {
        // Used as the circle radius, so each dot is 3dp across.
        val dotSize = 1.5.dp.toPx()
        val spacing = 15.dp.toPx()
        val dotColor = Color.White

        val cols = (size.width / spacing).toInt()
        val rows = (size.height / spacing).toInt()

        for (y in 0..rows) {
            for (x in 0..cols) {
                drawCircle(
                    color = dotColor,
                    radius = dotSize,
                    center = Offset(x * spacing, y * spacing)
                )
            }
        }
    }
}

/**
 * A null bitmap returns silently, so a tap before capture shows no toast. The millisecond
 * timestamp keeps names distinct between separate saves. The toast is shown once saveToAlbum
 * returns.
 */
private fun saveBitmap(activity: Activity, shareBitmap: Bitmap?) {
    if (shareBitmap != null) {
        val fileName = "checkin_share_${System.currentTimeMillis()}.jpg"
        shareBitmap.saveToAlbum(activity, fileName)
        GlobalTopToast.showMessage(loadStringRes(R.string.image_saved))
    }
}

/**
 * Success mode turns on the confetti and the tip line. Inspection mode supplies sample day counts
 * and the tip/image pair.
 */
@Preview
@Composable
fun PreviewCheckInShareDialog() {
    // 预览 mock 数据
    CheckInShareDialog(
        showTip = true,
        mode = CheckInShareDialogMode.Success
    ) { }
}

/**
 * Opens the share sheet through GlobalDialog. The sheet's dismiss and the dialog's close button
 * both dismiss the same item. streak, when given, overrides the stored continuous day count.
 */
fun showCheckInShareDialog(
    mode: CheckInShareDialogMode = CheckInShareDialogMode.Share,
    streak: Int? = null
) {
    // Declared before assignment so the lambdas can refer to it. They read it later, after
    // GlobalDialog.show has returned and the variable holds the item.
    var dialogItem: GlobalDialogItem? = null
    // The lambda's argument is passed both as the sheet's show flag and as showTip.
    dialogItem = GlobalDialog.show { dismiss ->
        CustomBottomSheet(show = dismiss, onDismiss = {
            GlobalDialog.dismiss(dialogItem)
        }) {
            CheckInShareDialog(
                showTip = dismiss,
                mode = mode,
                specifiedContinuousCheckInDays = streak
            ) {
                GlobalDialog.dismiss(dialogItem)
            }
        }
    }
}

/**
 * MMKV key whose stored false value stops the storage explanation dialog from showing again, and
 * it persists across launches.
 */
private const val IS_NEED_SHOW_STORAGE_DIALOG = "is_need_show_storage_dialog"

/**
 * Share shows a plain card. Success adds the confetti and allows the tip line on the card.
 */
enum class CheckInShareDialogMode {
    Share,
    Success
}
