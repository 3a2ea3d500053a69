/*
 * Shows the first-run screen: a muted, looping video fills the screen, with a logo, two taglines
 * and two navigation buttons stacked over its bottom edge. A privacy sheet sits on top until the
 * user either accepts or closes it. Accepting stores the agreement in the default MMKV instance,
 * and closing finishes the activity. RawVideoPlayer owns one remembered VideoView and ties its
 * play and pause to the screen's lifecycle through an observer registered in a DisposableEffect.
 */
package emmo.golite.app.ui.screen.guide

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.activity.compose.LocalActivity
import com.tencent.mmkv.MMKV
import emmo.golite.app.constant.Keys
import emmo.golite.app.view.dialog.PrivacyPolicyDialog
import emmo.golite.base.view.CustomBottomSheet
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import emmo.golite.app.R
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLOrange

/**
 * First-run guide: the looping intro video behind the app's promise, then on to profile set-up
 * or to login.
 */
@Composable
fun GuideScreen() {
    val navController = LocalNavController.current
    // LocalActivity can be null; the privacy sheet's close action then does nothing.
    val activity = LocalActivity.current
    // The privacy policy is agreed to once, before anything else on a fresh install.
    var showPrivacy by remember { mutableStateOf(!MMKV.defaultMMKV().decodeBool(Keys.IS_AGREE_PRIVACY, false)) }
    Box(Modifier.fillMaxSize()) {
        // Drawn first in the Box, so the video lies beneath the column of content that follows it.
        RawVideoPlayer(R.raw.guide, Modifier.fillMaxSize())
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 24.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(painterResource(R.mipmap.ic_guide_logo), null, Modifier.size(72.dp))
            Spacer(Modifier.height(16.dp))
            Text(
                stringResource(R.string.record_weight_simple_and_fast),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.control_weight_and_burn_calories), fontSize = 15.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(32.dp))
            Button(
                onClick = { navController.navigate(Screen.SetSex.route) },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(26.dp),
                colors = ButtonDefaults.buttonColors(containerColor = colorGLOrange, contentColor = Color.White)
            ) {
                Text(stringResource(R.string.log_weight), fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }
            TextButton(onClick = { navController.navigate(Screen.Login.route) }) {
                Text(stringResource(R.string.go_to_login), color = colorGLOrange)
            }
        }
        // Dismissing does nothing and dragClose is false. The sheet goes away only through
        // onConfirm, which clears showPrivacy, or through onClose, which ends the activity.
        CustomBottomSheet(show = showPrivacy, onDismiss = {}, dragClose = false) {
            // On confirm the flag is written before the sheet is hidden, so every later launch
            // reads true and starts with showPrivacy false.
            PrivacyPolicyDialog(
                onClose = { activity?.finish() },
                onConfirm = {
                    MMKV.defaultMMKV().encode(Keys.IS_AGREE_PRIVACY, true)
                    showPrivacy = false
                }
            )
        }
    }
}

/**
 * Plays a raw video without sound, looping; it pauses while the screen is stopped and resumes
 * with it.
 */
@Composable
private fun RawVideoPlayer(rawId: Int, modifier: Modifier) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Remembered so that recomposition reuses one VideoView. AndroidView's factory below only
    // hands this instance over and never builds another one.
    val videoView = remember {
        VideoView(context).apply {
            // The android.resource URI addresses the raw resource by its id inside this app's own
            // package.
            setVideoURI(Uri.parse("android.resource://${context.packageName}/$rawId"))
            // Looping and zero volume are set on the MediaPlayer once it is prepared, and then
            // playback starts. The listener runs again whenever the view prepares the video anew.
            setOnPreparedListener { player ->
                player.isLooping = true
                player.setVolume(0f, 0f)
                start()
            }
        }
    }
    // Keyed on the lifecycle owner. If the owner changes, this effect is disposed and a fresh
    // observer is added to the new owner's lifecycle.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // ON_RESUME starts playback and ON_PAUSE halts it; every other lifecycle event is
                // ignored.
                Lifecycle.Event.ON_RESUME -> videoView.start()
                Lifecycle.Event.ON_PAUSE -> videoView.pause()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The block's last value is the effect's dispose result, built from the owner and the
        // observer just added.
        RawVideoPlayerDisposeResult(lifecycleOwner, observer)
    }
    AndroidView(factory = { videoView }, modifier = modifier)
}
