package emmo.golite.app.ui

import android.app.Activity
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavHostController
import emmo.golite.app.entity.AppConfig
import emmo.golite.app.ui.theme.GoLiteTheme
import emmo.golite.base.extensions.barTextColorBlack
import emmo.golite.base.extensions.setStatusBar

/**
 * 动画时长定义
 */
val AnimationDuration = 400

// 导航控制器
val LocalNavController = staticCompositionLocalOf<NavHostController> {
    // Fails fast when read outside a provider, since there is no usable default controller.
    error("NavController not provided")
}

// 全局配置管理
val LocalAppConfig = staticCompositionLocalOf<AppConfig> {
    // Likewise throws if no AppConfig was provided above the reader.
    error("AppConfig not provided")
}

// 页面进入动画
fun enterTransition() = slideInHorizontally(
    initialOffsetX = { fullWidth -> fullWidth },
    animationSpec = tween(AnimationDuration)
)

// 页面退出动画
fun exitTransition() = slideOutHorizontally(
    targetOffsetX = { fullWidth -> -fullWidth },
    animationSpec = tween(AnimationDuration)
)

// 返回进入动画
fun popEnterTransition() = slideInHorizontally(
    initialOffsetX = { fullWidth -> -fullWidth },
    animationSpec = tween(AnimationDuration)
)

// 返回退出动画
fun popExitTransition() = slideOutHorizontally(
    targetOffsetX = { fullWidth -> fullWidth },
    animationSpec = tween(AnimationDuration)
)

// 页面进入动画（V）
fun enterVerticalTransition() = slideInVertically(
    initialOffsetY = { fullWidth -> fullWidth },
    animationSpec = tween(AnimationDuration)
)

// 页面退出动画（V）
fun exitVerticalTransition() = slideOutVertically(
    targetOffsetY = { fullWidth -> -fullWidth },
    animationSpec = tween(AnimationDuration)
)

// 返回进入动画（V）
fun popEnterVerticalTransition() = slideInVertically(
    initialOffsetY = { fullWidth -> -fullWidth },
    animationSpec = tween(AnimationDuration)
)

// 返回退出动画（V）
fun popExitVerticalTransition() = slideOutVertically(
    targetOffsetY = { fullWidth -> fullWidth },
    animationSpec = tween(AnimationDuration)
)

// 顶层Composable
@Composable
fun GoLiteApp() {
    val view = LocalView.current
    // Previews run in edit mode without a real Activity, so window setup is skipped there.
    if (!view.isInEditMode) {
        // Outside edit mode the view's context must be an Activity; the cast throws otherwise.
        val context = view.context as Activity
        // The Unit key runs this setup once when it enters composition, not on every
        // recomposition.
        DisposableEffect(Unit) {
            context.setStatusBar()
            // Black bar text is the starting state until a route needs white.
            context.barTextColorBlack()
            onDispose {
                // 当组件离开时的处理（可选）
            }
        }
    }
    GoLiteTheme {
        MainContent()
    }
}

// 主内容布局
@Composable
private fun MainContent() {
    // NavHost配置
}

@Preview
@Composable
fun MainContentPreview() {
    GoLiteTheme {
        MainContent()
    }
}
