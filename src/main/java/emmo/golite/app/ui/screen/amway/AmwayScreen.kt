/*
 * Builds a promotional page: a vertically scrolling column of two full-width images, with a title
 * bar and a row of two action buttons drawn over it. The history icon and the join button both
 * check F.isLogin(). When it is false they go to the login route; otherwise each opens its own
 * screen. The copy button puts a fixed hashtag string on the clipboard and confirms with a toast.
 * A preview function renders the screen inside GLBackground.
 */
package emmo.golite.app.ui.screen.amway

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.utils.GLUtil
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.BottomActionButton
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast

/**
 * 安利 - 页面
 */
@Composable
fun AmwayScreen() {
    val context = LocalContext.current
    // In inspection (preview) mode a locally remembered controller is used instead of the one from
    // LocalNavController, so the back and navigate calls still have a controller while the screen
    // renders in a preview.
    val navController = if (LocalInspectionMode.current)
        rememberNavController()
    else
        LocalNavController.current
    val clipboard = LocalClipboardManager.current
    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0xFFFFFCF4)),
        contentAlignment = Alignment.TopStart
    ) {
        // Children are drawn in declaration order, so the title bar and the bottom button row are
        // laid over the scrolling column; moving the column after them would cover them.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // 内容
            Column(
                Modifier
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState())
                    .background(Color(0xFFFFFCF4))
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 150.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The column's 150dp bottom padding lets the end of the second image scroll up
                // above the button row overlaid at the bottom of the box.
                GLResImage(
                    R.mipmap.ic_amway_img01,
                    Modifier.fillMaxWidth(),
                )
                GLResImage(
                    R.mipmap.ic_amway_img02,
                    Modifier.fillMaxWidth(),
                )
            }
            // 标题
            GLTitleBar(
                Modifier.statusBarsPadding(),
                style = BackIconStyle.Back,
                onBack = {
                    navController.popBackStack()
                },
                customRight = {
                    GLScaleImageButton(
                        R.mipmap.ic_amway_history,
                        Modifier.size(40.dp),
                    ) {
                        // The history screen opens only for a logged-in user; otherwise the tap
                        // goes to the login route, the same rule the join button uses.
                        if (F.isLogin()) {
                            navController.navigate(Screen.AmwayHistory.route)
                        } else {
                            navController.navigate(Screen.Login.route)
                        }
                    }
                }
            )
            // 底部按钮
            Row(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                BottomActionButton(
                    text = stringResource(R.string.amway_copy_topic)
                ) {
                    // Order on tap: feedback through GLUtil first, then the clipboard write, then
                    // the toast.
                    GLUtil.vibratorAndSound(F.app)
                    clipboard.setText(AnnotatedString("#宝藏app  #体重日记  #体重管理 #体重记录 #减肥日记 #记录体重 #体重管理 "))
                    // The toast text comes from loadStringRes because stringResource is a
                    // composable call and cannot be made inside this click lambda.
                    GlobalTopToast.showMessage(loadStringRes(R.string.amway_topic_copied))
                }
                // This spacer adds to the row's 10dp spacedBy gaps, so the two buttons end up 30dp
                // apart: a 10dp gap, the 10dp spacer, then another 10dp gap.
                Spacer(Modifier.width(10.dp))
                BottomActionButton(
                    text = stringResource(R.string.amway_join_now)
                ) {
                    if (F.isLogin()) {
                        navController.navigate(Screen.AmwayJoin.route)
                    } else {
                        navController.navigate(Screen.Login.route)
                    }
                }
            }
        }
    }
}

/**
 * The preview shows the screen on GLBackground, and its navigation uses the remembered controller
 * chosen in inspection mode.
 */
@Preview
@Composable
fun AmwayScreenPreview() {
    GLBackground(
        Modifier.fillMaxSize()
    ) {
        AmwayScreen()
    }
}
