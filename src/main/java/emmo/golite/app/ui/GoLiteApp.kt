/*
 * Sets up app-wide Compose plumbing: composition locals for the nav controller and app config, 400
 * ms slide transitions, the root composable, and one content lambda per destination. GoLiteApp
 * styles the status bar once on first composition, then wraps MainContent in GoLiteTheme. Each
 * destination lambda has the content signature used by navigation-compose destinations. It reads
 * its arguments from the NavBackStackEntry bundle, falls back to defaults when they are absent,
 * and passes them to a screen composable. The web lambda runs its string arguments through
 * decodeParams from Screen.kt.
 */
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
import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import emmo.golite.app.ui.screen.fasting.FastingDetailScreen
import emmo.golite.app.ui.screen.fasting.FastingGuideScreen
import emmo.golite.app.ui.screen.fasting.FastingListScreen
import emmo.golite.app.ui.screen.fasting.SetFastingScreen
import emmo.golite.app.ui.screen.home.CalendarScreen
import emmo.golite.app.ui.screen.home.ChartScreen
import emmo.golite.app.ui.screen.home.MainConfigScreen
import emmo.golite.app.ui.screen.home.ShareScreen
import emmo.golite.app.ui.screen.more.BackupScreen
import emmo.golite.app.ui.screen.more.CheckInScreen
import emmo.golite.app.ui.screen.more.GalleryScreen
import emmo.golite.app.ui.screen.more.LoginScreen
import emmo.golite.app.ui.screen.more.OriginEditScreen
import emmo.golite.app.ui.screen.more.OriginScreen
import emmo.golite.app.ui.screen.more.RemindEditScreen
import emmo.golite.app.ui.screen.more.RemindScreen
import emmo.golite.app.ui.screen.more.WebScreen
import emmo.golite.app.ui.screen.more.WidgetScreen

/**
 * 动画时长定义
 */
val AnimationDuration = 400

// 导航控制器
val LocalNavController = staticCompositionLocalOf<NavHostController> {
    // The default factory throws, so reading LocalNavController.current anywhere not under a
    // CompositionLocalProvider fails at runtime. Because the local is static, providing a new
    // value recomposes the whole subtree beneath the provider.
    error("NavController not provided")
}

// 全局配置管理
val LocalAppConfig = staticCompositionLocalOf<AppConfig> {
    // Same rule as the nav controller local: reading it without a provider throws, and replacing
    // the provided value recomposes everything below it.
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
    // In layout preview and other tooling, isInEditMode is true and the view's context is not an
    // Activity, so the bar setup is skipped there.
    if (!view.isInEditMode) {
        // The "as" cast throws ClassCastException if the view's context is anything but an
        // Activity, for example a ContextWrapper.
        val context = view.context as Activity
        // Keyed on Unit, the effect runs once when GoLiteApp enters composition and not on
        // recomposition. onDispose is empty, so the bar style is not restored when it leaves.
        DisposableEffect(Unit) {
            // setStatusBar runs before the text colour is set, and black text is only the starting
            // state. syncBarsAndBackup later switches between white and black per route.
            context.setStatusBar()
            context.barTextColorBlack()
            onDispose {
                // 当组件离开时的处理（可选）
            }
        }
    }
    // The theme wraps MainContent, so every screen reached from it inherits GoLiteTheme.
    GoLiteTheme {
        MainContent()
    }
}

// 主内容布局
@Composable
private fun MainContent() {
    // NavHost配置
    ComposableSingletonsGoLiteAppKt.`lambda-7`()
}

/**
 * The preview calls MainContent directly and so bypasses GoLiteApp's status-bar effect entirely.
 */
@Preview
@Composable
fun MainContentPreview() {
    GoLiteTheme {
        MainContent()
    }
}

/**
 * Argument-free destination: it ignores the back-stack entry.
 */
internal val fastingGuideLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    FastingGuideScreen()
}

internal val setFastingLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    SetFastingScreen()
}

internal val fastingListLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    FastingListScreen()
}

/**
 * The route's "id" is the FastingRecord id. It is 0 only when there is no arguments bundle or the
 * key is unset.
 */
internal val fastingDetailLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { backStackEntry ->
    val id = backStackEntry.arguments?.getLong("id") ?: 0L
    FastingDetailScreen(id = id)
}

/**
 * The date falls back to 0L when the arguments bundle is null. Bundle.getLong also returns 0 when
 * the "date" key is unset, so CalendarScreen receives 0 in both cases.
 */
internal val calendarLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { backStackEntry ->
    val initDate = backStackEntry.arguments?.getLong("date") ?: 0L
    CalendarScreen(initDate)
}

internal val chartLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    ChartScreen()
}

internal val galleryLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    GalleryScreen()
}

internal val originLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    OriginScreen()
}

internal val originEditLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    OriginEditScreen()
}

internal val remindLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    RemindScreen()
}

/**
 * Same argument handling as the fasting detail lambda. A missing bundle or missing "id" key both
 * yield 0, which RemindEditScreen receives as the id.
 */
internal val remindEditLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    val id = it.arguments?.getLong("id") ?: 0L
    RemindEditScreen(id = id)
}

internal val mainConfigLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    MainConfigScreen()
}

/**
 * Each string argument goes through decodeParams, which turns a null into "". For example, a route
 * built with only a title gives url, htmlString and assetPath as empty strings. darkMode falls
 * back to false and loadDelay to 0.
 */
internal val webLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    WebScreen(
        title = decodeParams(it.arguments?.getString("title")),
        url = decodeParams(it.arguments?.getString("url")),
        htmlString = decodeParams(it.arguments?.getString("htmlString")),
        assetPath = decodeParams(it.arguments?.getString("assetPath")),
        isDarkMode = it.arguments?.getBoolean("darkMode") ?: false,
        loadDelay = it.arguments?.getLong("loadDelay") ?: 0L
    )
}

internal val loginLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    LoginScreen()
}

/**
 * The current time is used only when the whole bundle is null. If the bundle exists but lacks
 * "date", Bundle.getLong returns 0 instead.
 */
internal val shareLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    ShareScreen(
        date = it.arguments?.getLong("date") ?: System.currentTimeMillis(),
    )
}

internal val backupLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    BackupScreen()
}

internal val widgetLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    WidgetScreen()
}

internal val checkInLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    CheckInScreen()
}
