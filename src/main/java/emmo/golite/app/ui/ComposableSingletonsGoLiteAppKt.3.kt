package emmo.golite.app.ui

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

/**
 * Builds the whole navigation graph on the given controller; every screen is reached by its Screen
 * route, and a route must be registered here before navigate() can reach it.
 */
@Composable
fun Content(navController: NavHostController, showHome: Boolean) {
    // showHome only picks the first destination: Home when true, the guide when false. Whichever
    // is chosen sits at the bottom of the back stack.
    NavHost(
        navController = navController,
        startDestination = if (showHome) Screen.Home.route else Screen.GuideScreen.route,
    ) {
        // Home switches with no animation in every direction, so going to or returning from it is
        // instant, unlike the other screens.
        composable(
            Screen.Home.route,
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { ExitTransition.None },
        ) {
            Home(navController)
        }
        composable(
            Screen.Preference.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            Preference(navController)
        }
        composable(
            Screen.AIPreference.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            AIPreference(navController)
        }
        composable(
            Screen.AIHistory.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            AIHistory(navController)
        }

        composable(
            Screen.Unit.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            UnitListScreen(onNavigateBack = { navController.popBackStack() })
        }

        composable(
            Screen.AllWeight.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            AllWeightScreen(onNavigateBack = { navController.popBackStack() })
        }

        composable(
            Screen.Circumference.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            CircumferenceScreen(navController = navController, onNavigateBack = { navController.popBackStack() })
        }

        composable(
            Screen.MyInfo.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            MyInfo(navController)
        }

        composable(Screen.ViewImage.route) {
            ViewImage(navController, url = "", title = "")
        }

        // date and meal_type have no default, so a Meal route must carry both; recordId may be
        // left out. Where a popEnterTransition lambda returns null, as here, the choice falls to
        // the NavHost-level transition. This NavHost sets none, so its default fade applies.
        // Screens that give no exitTransition take the same default when something is pushed over
        // them.
        composable(
            Screen.Meal.route,
            arguments = listOf(
                navArgument("date") { type = NavType.LongType },
                navArgument("meal_type") { type = NavType.StringType },
                navArgument("recordId") {
                    // The default makes recordId optional; leaving it out yields 0.
                    type = NavType.LongType
                    defaultValue = 0L
                }
            ),
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // The elvis fallbacks apply only when the arguments bundle itself is null; the
            // declared types already decide what a present value looks like.
            val date = it.arguments?.getLong("date") ?: 0L
            val mealType = it.arguments?.getString("meal_type") ?: ""
            val recordId = it.arguments?.getLong("recordId") ?: 0L
            Meal(navController, date = date, mealType = mealType, recordId = recordId)
        }

        composable(
            Screen.FoodDetail.route,
            arguments = listOf(
                navArgument("date") { type = NavType.LongType },
                navArgument("meal_type") { type = NavType.StringType }
            ),
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // Same argument names as Meal ("meal_type", not "mealType"), so one date/meal pair can
            // be forwarded between the two routes unchanged.
            val date = it.arguments?.getLong("date") ?: 0L
            val mealType = it.arguments?.getString("meal_type") ?: ""
            FoodDetail(navController, date = date, mealType = mealType)
        }

        // date is declared as a Long so the route only matches a numeric value, but it is not
        // passed to Water here. The same holds for Caffeine, Workout, WorkoutEdit and Sticker.
        composable(
            Screen.Water.route,
            arguments = listOf(navArgument("date") { type = NavType.LongType }),
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            Water(navController)
        }

        composable(
            Screen.WaterSet.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            WaterSet(navController)
        }

        composable(
            Screen.WaterRecordOptions.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            WaterRecordOptions(navController)
        }

        composable(
            Screen.Caffeine.route,
            arguments = listOf(navArgument("date") { type = NavType.LongType }),
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            Caffeine(navController)
        }
        
        composable(
            Screen.CaffeineSet.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            CaffeineSet(navController)
        }
        
        composable(
            Screen.CaffeineRecordOptions.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            CaffeineRecordOptions(navController)
        }

        composable(
            Screen.Workout.route,
            arguments = listOf(navArgument("date") { type = NavType.LongType }),
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {

            Workout(navController)
        }

        composable(
            Screen.WorkoutEdit.route,
            arguments = listOf(navArgument("date") { type = NavType.LongType }),
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            WorkoutEdit(navController)
        }

        composable(
            Screen.WorkoutPreset.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            WorkoutPreset(navController)
        }

        // No transitions are given, so this route and the guide use the NavHost default fade both
        // ways.
        composable(
            Screen.Sticker.route,
            arguments = listOf(navArgument("date") { type = NavType.LongType })
        ) {
            Sticker(navController)
        }

        composable(Screen.GuideScreen.route) {
            GoLiteGuide(navController)
        }

        composable(
            Screen.SetSex.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            SetSex(navController)
        }

        composable(
            Screen.SetBirthday.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            SetBirthday(navController)
        }

        composable(
            Screen.SetHeight.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            SetHeight(navController)
        }

        composable(
            Screen.SetWeight.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            SetWeight(navController)
        }

        composable(
            Screen.Go.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            Go(navController)
        }
        
        composable(
            Screen.FastingGuide.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            FastingGuide(navController)
        }
        
        composable(Screen.SetFasting.route) {
            SetFasting(navController)
        }
        
        composable(
            Screen.FastingList.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            FastingList(navController)
        }
        
        // id is required by the route; a missing bundle falls back to plan id 0.
        composable(
            Screen.FastingDetail.route,
            arguments = listOf(navArgument("id") { type = NavType.LongType }),
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) { backStackEntry ->
            val fastingPlanId = backStackEntry.arguments?.getLong("id") ?: 0L
            FastingDetail(navController, fastingPlanId = fastingPlanId)
        }

        composable(
            Screen.Calendar.route,
            arguments = listOf(navArgument("date") { type = NavType.LongType }),
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) { backStackEntry ->
            val date = backStackEntry.arguments?.getLong("date") ?: 0L
            // Only Calendar and ShareScreen receive date as a parameter; the other date routes
            // just declare it.
            Calendar(navController, date = date)
        }
        composable(
            Screen.Chart.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            Chart(navController)
        }
        composable(
            Screen.Gallery.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            Gallery(navController)
        }
        composable(
            Screen.Origin.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            Origin(navController)
        }
        composable(
            Screen.OriginEdit.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            OriginEdit(navController)
        }
        composable(
            Screen.Remind.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            Remind(navController)
        }
        composable(
            Screen.RemindEdit.route,
            arguments = listOf(navArgument("id") { type = NavType.LongType }),
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) { backStackEntry ->
            val id = backStackEntry.arguments?.getLong("id") ?: 0L
            RemindEdit(navController, id = id)
        }
        composable(
            Screen.MainConfig.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            MainConfig(navController)
        }
        // Every argument has a default, so any subset of title, url, htmlString, assetPath,
        // darkMode and loadDelay may be supplied. Omitted strings arrive as "", darkMode as false
        // and loadDelay as 0. Nullable string arguments can also carry an explicit null.
        composable(
            Screen.Web.route,
            arguments = listOf(
                navArgument("title") { type = NavType.StringType; nullable = true; defaultValue = "" },
                navArgument("url") { type = NavType.StringType; nullable = true; defaultValue = "" },
                navArgument("htmlString") { type = NavType.StringType; nullable = true; defaultValue = "" },
                navArgument("assetPath") { type = NavType.StringType; nullable = true; defaultValue = "" },
                navArgument("darkMode") { type = NavType.BoolType; defaultValue = false },
                navArgument("loadDelay") { type = NavType.LongType; defaultValue = 0L }
            ),
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            Web(navController)
        }
        composable(
            Screen.Login.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            Login(navController)
        }
        composable(
            Screen.ShareScreen.route,
            arguments = listOf(navArgument("date") { type = NavType.LongType }),
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) { backStackEntry ->
            val date = backStackEntry.arguments?.getLong("date") ?: 0L
            ShareScreen(navController, date = date)
        }
        composable(
            Screen.Backup.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            Backup(navController)
        }
        composable(
            Screen.Widget.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            WidgetSettingScreen(navController)
        }
        composable(
            Screen.CheckIn.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            CheckIn(navController)
        }
        composable(
            Screen.Vip.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // Vertical enter is paired with the vertical pop exit, so the screen leaves the way it
            // came in. Every route using enterVerticalTransition keeps this pairing.
            VipScreen(navController)
        }
        
        composable(
            Screen.VipPromotion.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            VipPromotionScreen(navController)
        }

        composable(
            Screen.PkRules.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            PkRulesScreen(navController)
        }

        composable(
            Screen.CreatePk.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            CreatePkForm(navController)
        }

        composable(
            Screen.JoinPk.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            JoinPkForm(navController)
        }

        // pkRoom is required; mode falls back to "VIEW_ONLY" and ownerUserInfo to "" when left
        // out.
        composable(
            Screen.PkDetail.route,
            arguments = listOf(
                navArgument("pkRoom") { type = NavType.StringType },
                navArgument("mode") { type = NavType.StringType; defaultValue = "VIEW_ONLY" },
                navArgument("ownerUserInfo") { type = NavType.StringType; defaultValue = "" }
            ),
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            PkDetail(navController)
        }

        composable(
            Screen.SelfTalk.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            SelfTalk(navController)
        }

        composable(
            Screen.Milestone.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            Milestone(navController)
        }

        // uuid is nullable with a null default, so the route also matches without it.
        composable(
            Screen.MilestoneEdit.route,
            arguments = listOf(navArgument("uuid") {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }),
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) { backStackEntry ->
            val uuid = backStackEntry.arguments?.getString("uuid")
            // uuid is passed through as-is, so the screen receives null whenever the route carried
            // no uuid.
            MilestoneEditScreen(
                onBack = { navController.popBackStack() },
                uuid = uuid
            )
        }

        // PK 排行榜页面
        composable(
            Screen.PkRank.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            PkRankScreen()
        }

        // PK 历史记录页面
        composable(
            Screen.PkHistory.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            PkHistoryScreen()
        }

        // PK 进行中页面
        composable(
            Screen.PkInProgress.route,
            arguments = listOf(
                navArgument("fromHistory") { type = NavType.BoolType; defaultValue = false },
                navArgument("item") { type = NavType.StringType; defaultValue = "" }
            ),
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            // fromHistory defaults to false and item to "", so the route matches with neither
            // supplied.
            PkInProgressScreen()
        }

        // PK 聊天页面
        composable(
            Screen.PkTalk.route,
            arguments = listOf(
                navArgument("pkRoomId") { type = NavType.StringType },
                navArgument("readOnly") { type = NavType.BoolType; defaultValue = false }
            ),
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            // pkRoomId is required; readOnly is false unless given.
            PkTalkPage(navController)
        }

        // 自由聊天页面
        composable(
            Screen.SelfTalk.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            SelfTalkPage(navController)
        }

        // 选择教练页面
        composable(
            Screen.SelectCoach.route,
            arguments = listOf(navArgument("isFromChatHome") { type = NavType.BoolType; defaultValue = false }),
            enterTransition = { enterTransition() },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { popExitTransition() }
        ) {
            // exitTransition and popEnterTransition are None, so this screen stays still when
            // something opens over it and when it is uncovered again. Only its own entry and
            // back-exit animate.
            SelectCoachPage(navController)
        }

        // AI 聊天详情页面
        composable(
            Screen.AIChatDetail.route,
            arguments = listOf(
                navArgument("roomUuid") { type = NavType.StringType },
                navArgument("title") { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("dataRange") { type = NavType.StringType; nullable = true; defaultValue = null }
            ),
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            // roomUuid is required; title and dataRange are nullable and arrive as null when
            // omitted.
            AIChatDetailScreen(navController)
        }
        
        // 食物拍摄页面
        composable(
            Screen.FoodCamera.route,
            arguments = listOf(
                navArgument("mealType") { type = NavType.StringType; defaultValue = "breakfast" },
                navArgument("date") { type = NavType.LongType; defaultValue = 0L }
            ),
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // This route names its meal argument "mealType", while Meal and FoodDetail use
            // "meal_type", so values copied between them need the key renamed. Omitted values
            // become "breakfast" and date 0.
            FoodCameraScreen(navController)
        }
        
        // 相机识别结果页面
        composable(
            Screen.FoodCameraResult.route,
            arguments = listOf(
                navArgument("result") { type = NavType.StringType; nullable = true; defaultValue = "" },
                navArgument("mealType") { type = NavType.StringType; defaultValue = "breakfast" },
                navArgument("recordId") { type = NavType.LongType; defaultValue = 0L },
                navArgument("date") { type = NavType.LongType; defaultValue = 0L }
            ),
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // result is nullable but defaults to "", so an omitted result arrives as "" and only
            // an explicit null arrives as null. recordId and date default to 0, mealType to
            // "breakfast".
            CameraResultScreen(navController)
        }
        
        // 推荐页面
        composable(
            Screen.Amway.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            AmwayScreen(navController)
        }
        
        // 加入推荐页面
        composable(
            Screen.AmwayJoin.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            AmwayJoinScreen(navController)
        }
        
        // 推荐历史页面
        composable(
            Screen.AmwayHistory.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            AmwayHistoryScreen(navController)
        }
    }
}
