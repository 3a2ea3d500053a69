package emmo.golite.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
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
 * Each value has the signature of a navigation destination's content, so a screen can read its
 * route arguments from the back stack entry.
 */
private val fastingGuideLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    FastingGuideScreen()
}

private val setFastingLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    SetFastingScreen()
}

private val fastingListLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    FastingListScreen()
}

/**
 * The route's "id" is passed on as createdAt. It is 0 only when there is no arguments bundle or
 * the key is unset.
 */
private val fastingDetailLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { backStackEntry ->
    val id = backStackEntry.arguments?.getLong("id") ?: 0L
    FastingDetailScreen(createdAt = id)
}

/**
 * A missing bundle or key gives 0 as the initial date.
 */
private val calendarLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { backStackEntry ->
    val initDate = backStackEntry.arguments?.getLong("date") ?: 0L
    CalendarScreen(initDate)
}

private val chartLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    ChartScreen()
}

private val galleryLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    GalleryScreen()
}

private val originLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    OriginScreen()
}

private val originEditLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    OriginEditScreen()
}

private val remindLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    RemindScreen()
}

/**
 * A missing bundle or "id" key gives 0.
 */
private val remindEditLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    val id = it.arguments?.getLong("id") ?: 0L
    RemindEditScreen(id = id)
}

private val mainConfigLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    MainConfigScreen()
}

/**
 * Without an arguments bundle, every string argument reaches decodeParams as null, dark mode is
 * off and the load delay is 0.
 */
private val webLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    WebScreen(
        title = decodeParams(it.arguments?.getString("title")),
        url = decodeParams(it.arguments?.getString("url")),
        htmlString = decodeParams(it.arguments?.getString("htmlString")),
        assetPath = decodeParams(it.arguments?.getString("assetPath")),
        isDarkMode = it.arguments?.getBoolean("darkMode") ?: false,
        loadDelay = it.arguments?.getLong("loadDelay") ?: 0L
    )
}

private val loginLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    LoginScreen()
}

/**
 * Bundle.getLong returns 0 for a missing key, so the current time is the fallback only when the
 * entry has no arguments bundle at all, not when "date" alone is absent.
 */
private val shareLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    ShareScreen(
        date = it.arguments?.getLong("date") ?: System.currentTimeMillis(),
    )
}

private val backupLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    BackupScreen()
}

private val widgetLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    WidgetScreen()
}

private val checkInLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
    CheckInScreen()
}
