package emmo.golite.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import emmo.golite.app.F
import emmo.golite.app.constant.MealType
import emmo.golite.app.ui.screen.coach.AIHistoryPage
import emmo.golite.app.ui.screen.coach.AIPreferenceScreen
import emmo.golite.app.ui.screen.common.ViewImageScreen
import emmo.golite.app.ui.screen.home.AllWeightScreen
import emmo.golite.app.ui.screen.home.CircumferenceScreen
import emmo.golite.app.ui.screen.home.FoodDetailScreen
import emmo.golite.app.ui.screen.home.HomeScreen
import emmo.golite.app.ui.screen.home.MealScreen
import emmo.golite.app.ui.screen.home.WaterRecordOptionsScreen
import emmo.golite.app.ui.screen.home.WaterScreen
import emmo.golite.app.ui.screen.home.WaterSetScreen
import emmo.golite.app.ui.screen.more.MyInfoScreen
import emmo.golite.app.ui.screen.more.PreferenceScreen
import emmo.golite.app.ui.screen.more.UnitScreen
import emmo.golite.app.utils.MealUtils
import emmo.golite.app.viewmodel.MealViewModel
import emmo.golite.app.viewmodel.MealViewModelFactory
import emmo.golite.app.viewmodel.WaterViewModel
import emmo.golite.app.viewmodel.WaterViewModelFactory

// Holds composable lambdas used as navigation destination content, each of which
// builds one screen.
object ComposableSingletons {
    /**
     * Each value here takes the back stack entry as its lambda parameter. Most screens ignore it,
     * and only those that read route arguments use it.
     */
    object GoLiteAppKt {
        val homeScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
            HomeScreen()
        }
        val preferenceScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
            { backStackEntry: NavBackStackEntry ->
                PreferenceScreen()
            }
        val aiPreferenceScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
            { backStackEntry: NavBackStackEntry ->
                AIPreferenceScreen()
            }
        val aiHistoryPage: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
            { backStackEntry: NavBackStackEntry ->
                AIHistoryPage()
            }
        val unitScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
            { backStackEntry: NavBackStackEntry ->
                UnitScreen()
            }
        val allWeightScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
            { backStackEntry: NavBackStackEntry ->
                AllWeightScreen()
            }
        /**
         * A missing "part" argument or a null bundle passes an empty string rather than null to
         * CircumferenceScreen.
         */
        val circumferenceScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
            { backStackEntry: NavBackStackEntry ->
                val part = backStackEntry.arguments?.getString("part") ?: ""
                CircumferenceScreen(part)
            }
        val myInfoScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
            { backStackEntry: NavBackStackEntry ->
                MyInfoScreen()
            }
        val viewImageScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
            { backStackEntry: NavBackStackEntry ->
                ViewImageScreen()
            }
        /**
         * Bundle.getLong returns 0 for a missing key, so the current-time fallback applies only
         * when the entry has no arguments bundle at all. The meal_type argument is parsed by
         * MealUtils.getMealType, and its fallback is the display name of BREAKFAST, so the route
         * carries the meal type in that display-name form.
         */
        val mealScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
            val viewModel: MealViewModel =
                viewModel(
                    factory =
                        MealViewModelFactory(
                            date = entry.arguments?.getLong("date") ?: System.currentTimeMillis(),
                            mealType =
                                MealUtils.getMealType(
                                    entry.arguments?.getString("meal_type")
                                        ?: MealUtils.getMealDisplayName(F.app, MealType.BREAKFAST),
                                ),
                            recordId = entry.arguments?.getLong("recordId") ?: 0L,
                        ),
                )
            MealScreen(mealViewModel = viewModel)
        }
        /**
         * This reads the same date and meal_type arguments as mealScreen, with the same fallbacks,
         * but does not read recordId from the route.
         */
        val foodDetailScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
            { entry ->
                val viewModel: MealViewModel =
                    viewModel(
                        factory =
                            MealViewModelFactory(
                                date = entry.arguments?.getLong("date") ?: System.currentTimeMillis(),
                                mealType =
                                    MealUtils.getMealType(
                                        entry.arguments?.getString("meal_type")
                                            ?: MealUtils.getMealDisplayName(F.app, MealType.BREAKFAST),
                                    ),
                            ),
                    )
                FoodDetailScreen(mealViewModel = viewModel)
            }
        /**
         * As with mealScreen, a missing "date" key yields 0 rather than the current time.
         * System.currentTimeMillis() is used only when the arguments bundle is null.
         */
        val waterScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
            val viewModel: WaterViewModel =
                viewModel(
                    factory =
                        WaterViewModelFactory(
                            date = entry.arguments?.getLong("date") ?: System.currentTimeMillis(),
                        ),
                )
            WaterScreen(waterViewModel = viewModel)
        }
        val waterSetScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
            { backStackEntry: NavBackStackEntry ->
                WaterSetScreen()
            }
        val waterRecordOptionsScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
            { backStackEntry: NavBackStackEntry ->
                WaterRecordOptionsScreen()
            }
    }
}
