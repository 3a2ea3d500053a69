package emmo.golite.app.ui.screen.home

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import emmo.golite.app.F
import emmo.golite.app.ui.screen.coach.CoachScreen

object ComposableSingletonsHomeScreen {
    /**
     * On each top-level tab, back sends the whole task to the background instead of leaving the
     * tab; if F.activity is null, the press is still consumed and nothing happens.
     */
    internal val `lambda$-50437303`: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { BackHandler(onBack = { F.activity?.moveTaskToBack(true) }); RecordScreen(); }

    internal val `lambda$134361984`: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { BackHandler(onBack = { F.activity?.moveTaskToBack(true) }); FastingScreen(); }

    internal val `lambda$1276709569`: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { BackHandler(onBack = { F.activity?.moveTaskToBack(true) }); PkScreen(); }

    internal val `lambda$-1875910142`: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { BackHandler(onBack = { F.activity?.moveTaskToBack(true) }); CoachScreen(); }

    internal val `lambda$-733562557`: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { BackHandler(onBack = { F.activity?.moveTaskToBack(true) }); MoreScreen(); }
}
