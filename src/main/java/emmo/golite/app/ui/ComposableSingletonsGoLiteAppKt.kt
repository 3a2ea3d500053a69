package emmo.golite.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import emmo.golite.app.ui.screen.guide.GoScreen
import emmo.golite.app.ui.screen.guide.GuideScreen
import emmo.golite.app.ui.screen.guide.SetBirthdayScreen
import emmo.golite.app.ui.screen.guide.SetHeightScreen
import emmo.golite.app.ui.screen.guide.SetSexScreen
import emmo.golite.app.ui.screen.guide.SetWeightScreen
import emmo.golite.app.ui.screen.home.CaffeineRecordOptionsScreen
import emmo.golite.app.ui.screen.home.CaffeineScreen
import emmo.golite.app.ui.screen.home.CaffeineSetScreen
import emmo.golite.app.ui.screen.home.StickerScreen
import emmo.golite.app.ui.screen.home.WorkoutEditScreen
import emmo.golite.app.ui.screen.home.WorkoutPresetScreen
import emmo.golite.app.ui.screen.home.WorkoutScreen
import emmo.golite.app.viewmodel.CaffeineViewModel
import emmo.golite.app.viewmodel.CaffeineViewModelFactory
import emmo.golite.app.viewmodel.StickerViewModel
import emmo.golite.app.viewmodel.StickerViewModelFactory
import emmo.golite.app.viewmodel.WorkoutEditViewModel
import emmo.golite.app.viewmodel.WorkoutEditViewModelFactory
import emmo.golite.app.viewmodel.WorkoutViewModel
import emmo.golite.app.viewmodel.WorkoutViewModelFactory

// Singleton composable destinations used by the GoLiteApp navigation graph.
object `ComposableSingletons$GoLiteAppKt` {

    // Dated destinations take the day from the "date" argument, or the current time when there are no arguments.
    val caffeineDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        val date = entry.arguments?.getLong("date") ?: System.currentTimeMillis()
        val caffeineViewModel: CaffeineViewModel = viewModel(factory = CaffeineViewModelFactory(date))
        CaffeineScreen(caffeineViewModel)
    }

    /**
     * Undated destinations build their screen directly and read nothing from the back stack entry.
     */
    val caffeineSetDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        CaffeineSetScreen()
    }

    val caffeineRecordOptionsDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        CaffeineRecordOptionsScreen()
    }

    /**
     * Bundle.getLong returns 0L for a missing "date" key, so the current-time fallback applies
     * only when the entry has no arguments bundle at all. A bundle without "date" gives day 0.
     */
    val workoutDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        val date = entry.arguments?.getLong("date") ?: System.currentTimeMillis()
        val workoutViewModel: WorkoutViewModel = viewModel(factory = WorkoutViewModelFactory(date))
        WorkoutScreen(workoutViewModel)
    }

    /**
     * viewModel() uses the factory only when the current ViewModelStoreOwner has no
     * WorkoutEditViewModel yet. Later recompositions reuse that first instance, so the date it was
     * built with stays fixed.
     */
    val workoutEditDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        val date = entry.arguments?.getLong("date") ?: System.currentTimeMillis()
        val workoutEditViewModel: WorkoutEditViewModel = viewModel(factory = WorkoutEditViewModelFactory(date))
        WorkoutEditScreen(workoutEditViewModel)
    }

    val workoutPresetDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        WorkoutPresetScreen()
    }

    /**
     * The sticker day follows the same date rule as the caffeine and workout destinations,
     * including the 0L case for a bundle with no "date" key.
     */
    val stickerDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        val date = entry.arguments?.getLong("date") ?: System.currentTimeMillis()
        val stickerViewModel: StickerViewModel = viewModel(factory = StickerViewModelFactory(date))
        StickerScreen(stickerViewModel)
    }

    /**
     * The guide screens take no arguments from the entry and create no ViewModel here.
     */
    val guideDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        GuideScreen()
    }

    val setSexDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        SetSexScreen()
    }

    val setBirthdayDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        SetBirthdayScreen()
    }

    val setHeightDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        SetHeightScreen()
    }

    val setWeightDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        SetWeightScreen()
    }

    val goDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        GoScreen()
    }
}
