/*
 * Builds the app's navigation. Each property of the singleton object is a composable destination
 * body that reads its NavBackStackEntry arguments and renders one screen, sometimes after passing
 * them through decodeParams, fastjson parsing or a view-model factory. Content registers those
 * bodies in a NavHost with typed arguments and transitions, and passes the AnimatedContentScope
 * and the entry through explicitly. The Scaffold content lambda creates the NavController and
 * calls syncBarsAndBackup whenever the current route or HomeViewModel's page index changes. It
 * provides LocalAppConfig and LocalNavController around Content, and F.isInitialized, read there,
 * decides whether the graph starts at Home or at the guide screen.
 */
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
import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalView
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.alibaba.fastjson.JSON
import emmo.golite.app.F
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.ai.FoodRecognitionResult
import emmo.golite.app.ui.screen.amway.AmwayHistoryScreen
import emmo.golite.app.ui.screen.amway.AmwayJoinScreen
import emmo.golite.app.ui.screen.amway.AmwayScreen
import emmo.golite.app.ui.screen.home.FoodCameraResultScreen
import emmo.golite.app.ui.screen.home.FoodCameraScreen
import emmo.golite.app.ui.screen.home.HomeScreen
import emmo.golite.app.utils.MealUtils
import emmo.golite.app.view.GlobalTopToastHost
import emmo.golite.app.view.dialog.GlobalDialogHost
import emmo.golite.app.viewmodel.HomeViewModel
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import emmo.golite.app.constant.MealType
import emmo.golite.app.ui.screen.coach.AIHistoryPage
import emmo.golite.app.ui.screen.coach.AIPreferenceScreen
import emmo.golite.app.ui.screen.common.ViewImageScreen
import emmo.golite.app.ui.screen.home.AllWeightScreen
import emmo.golite.app.ui.screen.home.CircumferenceScreen
import emmo.golite.app.ui.screen.home.FoodDetailScreen
import emmo.golite.app.ui.screen.home.MealScreen
import emmo.golite.app.ui.screen.home.WaterRecordOptionsScreen
import emmo.golite.app.ui.screen.home.WaterScreen
import emmo.golite.app.ui.screen.home.WaterSetScreen
import emmo.golite.app.ui.screen.more.MyInfoScreen
import emmo.golite.app.ui.screen.more.PreferenceScreen
import emmo.golite.app.ui.screen.more.UnitScreen
import emmo.golite.app.viewmodel.MealViewModel
import emmo.golite.app.viewmodel.MealViewModelFactory
import emmo.golite.app.viewmodel.WaterViewModel
import emmo.golite.app.viewmodel.WaterViewModelFactory
import emmo.golite.app.entity.User
import emmo.golite.app.entity.net.result.PkHistoryItem
import emmo.golite.app.entity.net.result.PkRoom
import emmo.golite.app.network.ai.DataRange
import emmo.golite.app.ui.screen.coach.AIChatDetailScreen
import emmo.golite.app.ui.screen.coach.SelectCoachScreen
import emmo.golite.app.ui.screen.home.SelfTalkScreen
import emmo.golite.app.ui.screen.milestone.MilestoneEditScreen
import emmo.golite.app.ui.screen.milestone.MilestoneScreen
import emmo.golite.app.ui.screen.more.VipPromotionScreen
import emmo.golite.app.ui.screen.more.VipScreen
import emmo.golite.app.ui.screen.pk.CreatePkScreen
import emmo.golite.app.ui.screen.pk.JoinPkScreen
import emmo.golite.app.ui.screen.pk.PkDetailScreen
import emmo.golite.app.ui.screen.pk.PkHistoryScreen
import emmo.golite.app.ui.screen.pk.PkInProgressScreen
import emmo.golite.app.ui.screen.pk.PkRankScreen
import emmo.golite.app.ui.screen.pk.PkRulesScreen
import emmo.golite.app.ui.screen.pk.PkTalkScreen


/**
 * Every property has the NavHost destination-content shape, an AnimatedContentScope extension
 * taking the entry. Content invokes them as property(this, it), so the scope is handed over as the
 * receiver, and a lambda may ignore both the scope and the entry.
 */
object ComposableSingletonsGoLiteAppKt {
    // Holds composable lambdas used as navigation destination content, each of which
    // builds one screen.
    val homeScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        HomeScreen()
    }
    /**
     * Renders its screen without reading any route argument. The aiPreference, aiHistory, unit,
     * allWeight and myInfo properties below follow the same shape, and each maps to a route that
     * Content registers with the four standard transitions.
     */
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
     * Content declares no navArgument for this route, so "part" is whatever string the route
     * pattern carries. An absent key or a missing bundle gives an empty string, and
     * CircumferenceScreen receives that empty string.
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
    /**
     * Content registers ViewImage with no argument list and no transitions, so this screen takes
     * everything it needs from elsewhere and animates with the NavHost defaults.
     */
    val viewImageScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry: NavBackStackEntry ->
            ViewImageScreen()
        }
    /**
     * Bundle.getLong returns 0 for a missing key, so the current-time fallback applies only
     * when the entry has no arguments bundle at all. The meal_type argument is the db name that
     * every writer puts in the route (MealUtils.getMealDbName), as MealUtils.getMealType parses.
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
                                    ?: MealUtils.getMealDbName(MealType.BREAKFAST),
                            ),
                        recordId = entry.arguments?.getLong("recordId") ?: 0L,
                    ),
            )
        MealScreen(mealViewModel = viewModel)
    }
    /**
     * Builds MealViewModel the same way as mealScreen except that recordId is not passed, so the
     * factory's own default for it applies. Inside a NavHost destination, viewModel() is scoped to
     * this back-stack entry. The factory therefore runs only when the entry first creates the view
     * model, and later recompositions reuse that instance rather than reading the arguments again.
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
                                        ?: MealUtils.getMealDbName(MealType.BREAKFAST),
                                ),
                        ),
                )
            FoodDetailScreen(mealViewModel = viewModel)
        }
    /**
     * Content declares date as a LongType without a default for Water, so the route supplies it.
     * The WaterViewModel is keyed to this back-stack entry, so two Water entries on the stack with
     * different dates each hold their own view model.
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
    /**
     * Takes no argument. Its route, like WaterRecordOptions below, is registered with the four
     * standard transitions.
     */
    val waterSetScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry: NavBackStackEntry ->
            WaterSetScreen()
        }
    val waterRecordOptionsScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry: NavBackStackEntry ->
            WaterRecordOptionsScreen()
        }

    // This part of the object holds the composable lambdas that the navigation graph
    // uses for the VIP, PK, milestone, self talk, coach and AI chat screens.
    internal val vipScreenLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { VipScreen() }

    /**
     * VIP promotion, PK rules, create-PK and join-PK screens take no route arguments. Content
     * gives all four the vertical enter and pop-exit transitions.
     */
    internal val vipPromotionLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { VipPromotionScreen() }

    internal val pkRulesLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { PkRulesScreen() }

    internal val createPkLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { CreatePkScreen() }

    internal val joinPkLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { JoinPkScreen() }

    /**
     * pkRoom is declared in Content without a default, so it must be present. Its decoded JSON
     * must parse to a PkRoom, because room!! below throws when the parse yields null. The mode
     * string is matched exactly: "CREATE_PREVIEW" and "JOIN_PREVIEW" select their modes, and
     * anything else, including the "VIEW_ONLY" default or a lower-case "join_preview", ends in
     * VIEW_ONLY.
     */
    internal val pkDetailLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { it ->
            val pkRoomJson = it.arguments?.getString("pkRoom") ?: ""
            val modeStr = it.arguments?.getString("mode") ?: "VIEW_ONLY"

            val ownerUserInfoJson = it.arguments?.getString("ownerUserInfo") ?: ""

            val room = JSON.parseObject(
                decodeParams(pkRoomJson),
                PkRoom::class.java
            )

            val mode = when (modeStr) {
                "CREATE_PREVIEW" -> emmo.golite.app.ui.screen.pk.PkDetailMode.CREATE_PREVIEW
                "JOIN_PREVIEW" -> emmo.golite.app.ui.screen.pk.PkDetailMode.JOIN_PREVIEW
                else -> emmo.golite.app.ui.screen.pk.PkDetailMode.VIEW_ONLY
            }

            // 解析其他用户信息
            val otherUser = if (ownerUserInfoJson.isNotEmpty()) {
                // Parse failures for the owner's user info are caught and turned into null, so a
                // malformed value falls back to F.user. The pkRoom parse above has no such guard.
                try {
                    // Runs the same decodeParams step as pkRoom before handing the text to
                    // fastjson.
                    JSON.parseObject(decodeParams(ownerUserInfoJson), User::class.java)
                } catch (e: Exception) {
                    null
                }
            } else {
                // Content declares ownerUserInfo with an empty-string default, so an omitted
                // argument lands here and the screen is shown for F.user.
                null
            }

            // 没有其他用户信息时使用当前用户
            val user = otherUser ?: F.user

            PkDetailScreen(
                room!!,
                mode,
                user
            )
        }

    /**
     * Has the same content as selfTalkLambda2. Content registers this one for Screen.SelfTalk.
     */
    internal val selfTalkLambda1: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { SelfTalkScreen() }

    /**
     * Milestone, PK rank and PK history screens read no arguments. Content gives them the
     * horizontal enter and pop-exit transitions, and a pop-enter that returns null.
     */
    internal val milestoneLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { MilestoneScreen() }

    internal val pkRankLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { PkRankScreen() }

    internal val pkHistoryLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { PkHistoryScreen() }

    /**
     * fromHistory is declared as a BoolType defaulting to false. decodeParams takes the nullable
     * getString result and returns a non-null string, which is why isNotEmpty can be called
     * without a null check. An item that decodes to an empty string, such as the declared ""
     * default, gives a null historyItem.
     */
    internal val pkInProgressLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { it ->
            val fromHistory = it.arguments?.getBoolean("fromHistory") ?: false
            val itemStr = decodeParams(it.arguments?.getString("item"))
            val historyItem = if (itemStr.isNotEmpty()) {
                // The parse is not wrapped in try, so a non-empty item that fastjson cannot read
                // as a PkHistoryItem throws during composition.
                JSON.parseObject(
                    itemStr,
                    PkHistoryItem::class.java
                )
            } else {
                // A null here tells PkInProgressScreen that no history record was passed in the
                // route.
                null
            }
            PkInProgressScreen(fromHistory = fromHistory, historyItem = historyItem)
        }

    /**
     * pkRoomId is required in Content and passes through decodeParams before use. The readOnly
     * argument, which defaults to false, is held in the local showAll and passed on unchanged as
     * readOnly.
     */
    internal val pkTalkLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { it ->
            val pkRoomIdEnc = it.arguments?.getString("pkRoomId") ?: ""
            val pkRoomId = decodeParams(pkRoomIdEnc)
            val showAll = it.arguments?.getBoolean("readOnly") ?: false
            PkTalkScreen(pkRoomId = pkRoomId, readOnly = showAll)
        }

    /**
     * Has the same content as selfTalkLambda1.
     */
    internal val selfTalkLambda2: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { SelfTalkScreen() }

    /**
     * isFromChatHome is a BoolType defaulting to false in Content, so the elvis fallback is
     * reached only when the entry has no bundle.
     */
    internal val selectCoachLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        {
            val isFromChatHome = it.arguments?.getBoolean("isFromChatHome") ?: false
            SelectCoachScreen(isFromChatHome = isFromChatHome)
        }

    /**
     * roomUuid is required, while title and dataRange are nullable and default to null in Content.
     * All three pass through decodeParams. dataRange is matched against enum names exactly and
     * case-sensitively. For example, "DAY" matches DataRange.DAY, while "day", an empty string or
     * an unknown name finds nothing and also falls back to DAY.
     */
    internal val aiChatDetailLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        {
            val roomUuid = decodeParams(it.arguments?.getString("roomUuid"))
            val title = decodeParams(it.arguments?.getString("title"))
            val range = decodeParams(it.arguments?.getString("dataRange"))
            val dataRange = DataRange.entries.find { dr -> dr.name == range } ?: DataRange.DAY
            AIChatDetailScreen(roomUuid, title, dataRange)
        }

    /**
     * uuid is nullable and defaults to null in Content. It is passed as it stands, so
     * MilestoneEditScreen receives null when the route carries no uuid.
     */
    internal val milestoneEditLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { MilestoneEditScreen(uuid = it.arguments?.getString("uuid")) }

    // Singleton composable destinations used by the GoLiteApp navigation graph.

    // Dated destinations take the day from the "date" argument, or the current time when there are no arguments.
    val caffeineDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        val date = entry.arguments?.getLong("date") ?: System.currentTimeMillis()
        val caffeineViewModel: CaffeineViewModel = viewModel(factory = CaffeineViewModelFactory(date))
        CaffeineScreen(caffeineViewModel)
    }

    /**
     * Caffeine settings and record options read no arguments. Their routes set enter and pop-exit
     * transitions, while exit falls back to the NavHost default.
     */
    val caffeineSetDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        CaffeineSetScreen()
    }

    val caffeineRecordOptionsDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        CaffeineRecordOptionsScreen()
    }

    /**
     * date is a required LongType for Workout. viewModel() is entry-scoped, so
     * WorkoutViewModelFactory(date) is used only when this entry first creates its
     * WorkoutViewModel.
     */
    val workoutDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        val date = entry.arguments?.getLong("date") ?: System.currentTimeMillis()
        val workoutViewModel: WorkoutViewModel = viewModel(factory = WorkoutViewModelFactory(date))
        WorkoutScreen(workoutViewModel)
    }

    /**
     * Works like workoutDestination but builds a separate WorkoutEditViewModel on the WorkoutEdit
     * entry. Edits made here are therefore held in a view model distinct from the Workout
     * screen's.
     */
    val workoutEditDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        val date = entry.arguments?.getLong("date") ?: System.currentTimeMillis()
        val workoutEditViewModel: WorkoutEditViewModel = viewModel(factory = WorkoutEditViewModelFactory(date))
        WorkoutEditScreen(workoutEditViewModel)
    }

    /**
     * The entry parameter is named but not read, and the preset screen gets no arguments.
     */
    val workoutPresetDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        WorkoutPresetScreen()
    }

    /**
     * The Sticker route declares date as a required LongType and sets no transitions, so every
     * animation for this screen comes from the NavHost defaults.
     */
    val stickerDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        val date = entry.arguments?.getLong("date") ?: System.currentTimeMillis()
        val stickerViewModel: StickerViewModel = viewModel(factory = StickerViewModelFactory(date))
        StickerScreen(stickerViewModel)
    }

    /**
     * GuideScreen is the start destination whenever Content is called with showHome false. SetSex,
     * SetBirthday, SetHeight, SetWeight and Go follow the same argument-free shape.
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

    /**
     * Go is the last of these argument-free screens, and its route is registered with the four
     * standard transitions.
     */
    val goDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        GoScreen()
    }


    /** 拍照页 */
    internal val `lambda-1`: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { backStackEntry ->
            val mealType = decodeParams(backStackEntry.arguments?.getString("mealType")) ?: ""
            val date = backStackEntry.arguments?.getLong("date") ?: 0L
            FoodCameraScreen(MealUtils.getMealType(mealType), date)
        }

    /** 识别结果页 */
    internal val `lambda-2`: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { backStackEntry ->
            val resultJson = decodeParams(backStackEntry.arguments?.getString("result"))
            var decoded: FoodRecognitionResult? = null
            if (!resultJson.isNullOrEmpty()) {
                // result is nullable with an empty-string default. isNullOrEmpty therefore skips
                // parsing for an omitted result, and FoodCameraResultScreen receives decoded as
                // null.
                try {
                    // The empty catch leaves decoded null when the JSON cannot be read as a
                    // FoodRecognitionResult, so a bad result and a missing one reach the screen in
                    // the same way.
                    decoded = JSON.parseObject(resultJson, FoodRecognitionResult::class.java)
                } catch (e: Exception) {
                }
            }
            val mealType = decodeParams(backStackEntry.arguments?.getString("mealType")) ?: ""
            val recordId = backStackEntry.arguments?.getLong("recordId") ?: 0L
            val date = backStackEntry.arguments?.getLong("date") ?: 0L
            FoodCameraResultScreen(decoded, MealUtils.getMealType(mealType), recordId, date)
        }

    /** 安利页 */
    internal val `lambda-3`: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { _ ->
            AmwayScreen()
        }

    /** 加入安利页 */
    internal val `lambda-4`: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { _ ->
            AmwayJoinScreen()
        }

    /** 历史安利页 */
    internal val `lambda-5`: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { _ ->
            AmwayHistoryScreen()
        }

    /** Scaffold 内容 */
    internal val `lambda-6`: @Composable ((innerPadding: PaddingValues) -> Unit) = { innerPadding ->
        val navController = rememberNavController()
        val appConfig = AppConfigProvider.appConfig
        val initialized = F.isInitialized

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // 获取当前导航状态
            val backStackEntry by navController.currentBackStackEntryAsState()
            // destination.route is the registered pattern with its placeholders, not the filled-in
            // route. Two entries of the same destination with different arguments therefore give
            // the same currentRoute and do not restart the effect below.
            val currentRoute = backStackEntry?.destination?.route

            // The view's context is the source of the Activity that is handed to
            // syncBarsAndBackup.
            val view = LocalView.current
            // activity is captured once per composition and is used only inside the LaunchedEffect
            // below.
            val activity = view.context as Activity

            // 直接从 HomeViewModel 获取分页状态
            val homeViewModel: HomeViewModel =
                if (LocalInspectionMode.current) {
                    // 预览模式：创建模拟的 HomeViewModel
                    HomeViewModel()
                } else {
                    // 真实环境：从 Activity 获取 HomeViewModel 实例
                    viewModel(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
                }

            // 获取当前页码，用于驱动 LaunchedEffect
            val pageIndexFlow = homeViewModel.pageIndex
            // Both the State object and its delegated value are kept. The value is a
            // LaunchedEffect key, while the State itself is passed to syncBarsAndBackup, which can
            // read the page index as it stands at the time of the call. In preview the view model
            // is created fresh, and otherwise it is scoped to the activity, so its page index
            // survives navigation between destinations.
            val pageIndexState = pageIndexFlow.collectAsState()
            // Reading through the delegate subscribes this Box content to recompose whenever
            // HomeViewModel.pageIndex emits.
            val pageIndex by pageIndexState

            // 监听 route 或 pageIndex 变化
            LaunchedEffect(currentRoute, pageIndex) {
                // A change in either key cancels the running effect and starts a new one. For
                // example, moving the home pager from page 0 to page 1 while the route stays the
                // same still calls syncBarsAndBackup again.
                syncBarsAndBackup(currentRoute, activity, pageIndexState)
            }

            // 提供全局配置和导航
            CompositionLocalProvider(
                LocalAppConfig provides appConfig
            ) {
                // LocalNavController is provided only around Content. GlobalDialogHost and
                // GlobalTopToastHost sit outside this inner provider, so they see LocalAppConfig
                // but not this NavController through LocalNavController. Being later children of
                // the Box, they are drawn above the navigation graph.
                CompositionLocalProvider(
                    LocalNavController provides navController
                ) {
                    // 核心导航图
                    Content(navController, initialized)
                }

                // 全局弹窗宿主（放在最顶层，确保弹窗显示在上方）
                GlobalDialogHost()

                // 全局顶部 Toast
                GlobalTopToastHost()
            }
        }
    }

    /** Scaffold */
    internal val `lambda-7`: @Composable (() -> Unit) = {
        Scaffold(modifier = Modifier.fillMaxSize(), content = `lambda-6`)
    }

    /** 首页 */
    internal val `lambda-8`: @Composable (() -> Unit) = {
        HomeScreen()
    }
}

/**
 * Builds the navigation graph. Each composable call pairs a Screen route with optional typed
 * arguments and transitions, and forwards the AnimatedContentScope and entry to a destination
 * body. showHome is read when the NavHost is built and only decides which route the graph starts
 * on.
 */
@Composable
fun Content(navController: NavHostController, showHome: Boolean) {
    // startDestination is Screen.Home.route when showHome is true and Screen.GuideScreen.route
    // otherwise. The same NavController is the one provided as LocalNavController, so screens
    // navigate within this graph.
    NavHost(
        navController = navController,
        startDestination = if (showHome) Screen.Home.route else Screen.GuideScreen.route,
    ) {
        // Home sets all four transitions to None, so Home itself neither slides nor fades. The
        // partner destination's own transitions still run when moving to or from Home.
        composable(
            Screen.Home.route,
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { ExitTransition.None },
        ) {
            // this is the AnimatedContentScope of the destination content, and it is passed
            // explicitly as the receiver of homeScreen.
            ComposableSingletonsGoLiteAppKt.homeScreen(this, it)
        }
        // Preference and the screens down to MyInfo all use the four transition helpers, so
        // forward and back navigation animate symmetrically. None of them declares route
        // arguments.
        composable(
            Screen.Preference.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            ComposableSingletonsGoLiteAppKt.preferenceScreen(this, it)
        }
        composable(
            Screen.AIPreference.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            ComposableSingletonsGoLiteAppKt.aiPreferenceScreen(this, it)
        }
        composable(
            Screen.AIHistory.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            // AI history, like AI preference above, takes no arguments.
            ComposableSingletonsGoLiteAppKt.aiHistoryPage(this, it)
        }

        composable(
            Screen.Unit.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            ComposableSingletonsGoLiteAppKt.unitScreen(this, it)
        }

        composable(
            Screen.AllWeight.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            // AllWeight uses the same standard transitions as Unit and reads no route arguments.
            ComposableSingletonsGoLiteAppKt.allWeightScreen(this, it)
        }

        composable(
            Screen.Circumference.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            // No navArgument list is given, so Navigation treats any "part" placeholder in this
            // route as a string, matching circumferenceScreen's getString call.
            ComposableSingletonsGoLiteAppKt.circumferenceScreen(this, it)
        }

        composable(
            Screen.MyInfo.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            ComposableSingletonsGoLiteAppKt.myInfoScreen(this, it)
        }

        // With no transition lambdas, enter, exit and both pop transitions for ViewImage fall back
        // to the NavHost defaults.
        composable(Screen.ViewImage.route) {
            ComposableSingletonsGoLiteAppKt.viewImageScreen(this, it)
        }

        // date and meal_type have no default, so the navigating route must supply them. A
        // pop-enter lambda returning null defers to the NavHost-level pop-enter transition, and
        // because this NavHost sets none, the Navigation default applies. Exit is also unset here,
        // so it uses the NavHost default as well.
        composable(
            Screen.Meal.route,
            arguments = listOf(
                navArgument("date") { type = NavType.LongType },
                navArgument("meal_type") { type = NavType.StringType },
                navArgument("recordId") {
                    type = NavType.LongType
                    // 0L matches mealScreen's own fallback, so an absent recordId reaches
                    // MealViewModelFactory as 0 whether or not a bundle exists.
                    defaultValue = 0L
                }
            ),
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // The vertical enter and pop-exit pair makes Meal enter and leave vertically, unlike
            // the horizontal screens registered above.
            ComposableSingletonsGoLiteAppKt.mealScreen(this, it)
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
            // FoodDetail declares the same date and meal_type arguments as Meal but no recordId,
            // matching foodDetailScreen, which does not read one.
            ComposableSingletonsGoLiteAppKt.foodDetailScreen(this, it)
        }

        composable(
            Screen.Water.route,
            arguments = listOf(navArgument("date") { type = NavType.LongType }),
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            // Water is the only dated destination here that sets all four standard transitions,
            // including exit and pop-enter.
            ComposableSingletonsGoLiteAppKt.waterScreen(this, it)
        }

        composable(
            Screen.WaterSet.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            ComposableSingletonsGoLiteAppKt.waterSetScreen(this, it)
        }

        composable(
            Screen.WaterRecordOptions.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            ComposableSingletonsGoLiteAppKt.waterRecordOptionsScreen(this, it)
        }

        // Caffeine declares a required date and leaves exit unset, so navigating forward from it
        // uses the NavHost default exit.
        composable(
            Screen.Caffeine.route,
            arguments = listOf(navArgument("date") { type = NavType.LongType }),
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            ComposableSingletonsGoLiteAppKt.caffeineDestination(this, it)
        }
        
        composable(
            Screen.CaffeineSet.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            ComposableSingletonsGoLiteAppKt.caffeineSetDestination(this, it)
        }
        
        composable(
            Screen.CaffeineRecordOptions.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            ComposableSingletonsGoLiteAppKt.caffeineRecordOptionsDestination(this, it)
        }

        // Workout uses horizontal transitions, while WorkoutEdit and WorkoutPreset below use
        // vertical ones.
        composable(
            Screen.Workout.route,
            arguments = listOf(navArgument("date") { type = NavType.LongType }),
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            ComposableSingletonsGoLiteAppKt.workoutDestination(this, it)
        }

        composable(
            Screen.WorkoutEdit.route,
            arguments = listOf(navArgument("date") { type = NavType.LongType }),
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // WorkoutEdit also requires date, which workoutEditDestination hands to its own
            // view-model factory.
            ComposableSingletonsGoLiteAppKt.workoutEditDestination(this, it)
        }

        composable(
            Screen.WorkoutPreset.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // WorkoutPreset declares no arguments, so workoutPresetDestination reads nothing from
            // the entry.
            ComposableSingletonsGoLiteAppKt.workoutPresetDestination(this, it)
        }

        composable(
            Screen.Sticker.route,
            arguments = listOf(navArgument("date") { type = NavType.LongType })
        ) {
            // Sticker passes only a date argument and sets no transitions.
            ComposableSingletonsGoLiteAppKt.stickerDestination(this, it)
        }

        composable(Screen.GuideScreen.route) {
            // GuideScreen sets no transitions, so when it is the start destination the NavHost
            // defaults apply to it.
            ComposableSingletonsGoLiteAppKt.guideDestination(this, it)
        }

        composable(
            Screen.SetSex.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            // The profile-setup steps from SetSex to Go each use the four standard transitions and
            // carry no arguments.
            ComposableSingletonsGoLiteAppKt.setSexDestination(this, it)
        }

        composable(
            Screen.SetBirthday.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            ComposableSingletonsGoLiteAppKt.setBirthdayDestination(this, it)
        }

        composable(
            Screen.SetHeight.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            ComposableSingletonsGoLiteAppKt.setHeightDestination(this, it)
        }

        composable(
            Screen.SetWeight.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            ComposableSingletonsGoLiteAppKt.setWeightDestination(this, it)
        }

        composable(
            Screen.Go.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            // Go is the final profile-setup route, with the same four standard transitions.
            ComposableSingletonsGoLiteAppKt.goDestination(this, it)
        }
        
        composable(
            Screen.FastingGuide.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            // fastingGuideLambda is called with only the back-stack entry, not with the
            // AnimatedContentScope receiver that the object's lambdas take. The same one-argument
            // call is used for the fasting, calendar, chart, gallery, origin, remind, config, web,
            // login, share, backup, widget and check-in routes.
            fastingGuideLambda(it)
        }
        
        composable(Screen.SetFasting.route) {
            // SetFasting declares no arguments and no transitions, so it uses the NavHost defaults
            // throughout.
            setFastingLambda(it)
        }
        
        composable(
            Screen.FastingList.route,
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            // FastingList uses the four standard transitions and takes no arguments.
            fastingListLambda(it)
        }
        
        composable(
            Screen.FastingDetail.route,
            arguments = listOf(navArgument("id") { type = NavType.LongType }),
            enterTransition = { enterTransition() },
            exitTransition = { exitTransition() },
            popEnterTransition = { popEnterTransition() },
            popExitTransition = { popExitTransition() }
        ) {
            // id is a required LongType for FastingDetail, so the route must carry a numeric id.
            fastingDetailLambda(it)
        }

        composable(
            Screen.Calendar.route,
            arguments = listOf(navArgument("date") { type = NavType.LongType }),
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // Calendar requires a LongType date and uses the vertical pair.
            calendarLambda(it)
        }
        composable(
            Screen.Chart.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // Chart takes no arguments and opens with the vertical transitions.
            chartLambda(it)
        }
        composable(
            Screen.Gallery.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            // Gallery uses the horizontal enter and pop-exit transitions without route arguments.
            galleryLambda(it)
        }
        composable(
            Screen.Origin.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            originLambda(it)
        }
        composable(
            Screen.OriginEdit.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // OriginEdit animates vertically, like the other edit screens in this graph.
            originEditLambda(it)
        }
        composable(
            Screen.Remind.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            remindLambda(it)
        }
        composable(
            Screen.RemindEdit.route,
            arguments = listOf(navArgument("id") { type = NavType.LongType }),
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // RemindEdit requires a LongType id, in the same way as FastingDetail.
            remindEditLambda(it)
        }
        composable(
            Screen.MainConfig.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // MainConfig takes no arguments and opens with the vertical transitions.
            mainConfigLambda(it)
        }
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
            // All four string arguments are nullable but default to empty strings, so an omitted
            // title, url, htmlString or assetPath arrives as "" rather than null. darkMode
            // defaults to false and loadDelay to 0L.
            webLambda(it)
        }
        composable(
            Screen.Login.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // Login takes no arguments and opens with the vertical transitions.
            loginLambda(it)
        }
        composable(
            Screen.ShareScreen.route,
            arguments = listOf(navArgument("date") { type = NavType.LongType }),
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // ShareScreen requires a LongType date and uses the vertical pair.
            shareLambda(it)
        }
        composable(
            Screen.Backup.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            // Backup, Widget and CheckIn share the horizontal enter and pop-exit setup without
            // arguments.
            backupLambda(it)
        }
        composable(
            Screen.Widget.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            widgetLambda(it)
        }
        composable(
            Screen.CheckIn.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            // CheckIn is the last of the routes that call an external one-argument lambda.
            checkInLambda(it)
        }
        composable(
            Screen.Vip.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // VIP, VIP promotion and the PK rules, create and join screens all open vertically and
            // take no arguments.
            ComposableSingletonsGoLiteAppKt.vipScreenLambda(this, it)
        }
        
        composable(
            Screen.VipPromotion.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            ComposableSingletonsGoLiteAppKt.vipPromotionLambda(this, it)
        }

        composable(
            Screen.PkRules.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            ComposableSingletonsGoLiteAppKt.pkRulesLambda(this, it)
        }

        composable(
            Screen.CreatePk.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            ComposableSingletonsGoLiteAppKt.createPkLambda(this, it)
        }

        composable(
            Screen.JoinPk.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // JoinPk takes no arguments and shares the vertical pair with CreatePk.
            ComposableSingletonsGoLiteAppKt.joinPkLambda(this, it)
        }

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
            // mode defaults to "VIEW_ONLY", which pkDetailLambda maps to VIEW_ONLY through its
            // else branch. ownerUserInfo defaults to "", which makes the screen use F.user. pkRoom
            // has no default and must be supplied.
            ComposableSingletonsGoLiteAppKt.pkDetailLambda(this, it)
        }

        composable(
            Screen.SelfTalk.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            // SelfTalk is the only one of the two identical self-talk lambdas that this graph
            // registers.
            ComposableSingletonsGoLiteAppKt.selfTalkLambda1(this, it)
        }

        composable(
            Screen.Milestone.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            // Milestone takes no arguments and uses the horizontal enter and pop-exit transitions.
            ComposableSingletonsGoLiteAppKt.milestoneLambda(this, it)
        }

        composable(
            Screen.MilestoneEdit.route,
            arguments = listOf(navArgument("uuid") {
                type = NavType.StringType
                nullable = true
                // A null default means an omitted uuid reaches MilestoneEditScreen as null rather
                // than as an empty string.
                defaultValue = null
            }),
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            ComposableSingletonsGoLiteAppKt.milestoneEditLambda(this, it)
        }

        // PK 排行榜页面
        composable(
            Screen.PkRank.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            // PkRank takes no arguments and uses horizontal transitions.
            ComposableSingletonsGoLiteAppKt.pkRankLambda(this, it)
        }

        // PK 历史记录页面
        composable(
            Screen.PkHistory.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            // PkHistory takes no arguments and uses horizontal transitions.
            ComposableSingletonsGoLiteAppKt.pkHistoryLambda(this, it)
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
            // fromHistory defaults to false and item to "", which pkInProgressLambda turns into a
            // null history item. A plain route with no query arguments therefore opens the
            // in-progress view without a history record.
            ComposableSingletonsGoLiteAppKt.pkInProgressLambda(this, it)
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
            // pkRoomId is required, while readOnly defaults to false and is passed through to
            // PkTalkScreen unchanged.
            ComposableSingletonsGoLiteAppKt.pkTalkLambda(this, it)
        }

        // 自由聊天页面

        // 选择教练页面
        composable(
            Screen.SelectCoach.route,
            arguments = listOf(navArgument("isFromChatHome") { type = NavType.BoolType; defaultValue = false }),
            enterTransition = { enterTransition() },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { popExitTransition() }
        ) {
            // With exit set to None and pop-enter set to None, SelectCoach stays still when
            // another screen opens over it and when it is returned to. Only its own entry and
            // pop-exit animate.
            ComposableSingletonsGoLiteAppKt.selectCoachLambda(this, it)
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
            // roomUuid is required, while title and dataRange default to null. A null dataRange
            // ends as DataRange.DAY through the name lookup in aiChatDetailLambda.
            ComposableSingletonsGoLiteAppKt.aiChatDetailLambda(this, it)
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
            // mealType defaults to the literal "breakfast" and date to 0L, and lambda-1 uses the
            // same 0L fallback. An omitted date therefore reaches FoodCameraScreen as 0, not as
            // the current time used by the dated destinations above.
            ComposableSingletonsGoLiteAppKt.`lambda-1`(this, it)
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
            // result defaults to "", so lambda-2 skips parsing and passes a null result. recordId
            // and date both default to 0L, matching the lambda's own fallbacks.
            ComposableSingletonsGoLiteAppKt.`lambda-2`(this, it)
        }
        
        // 推荐页面
        composable(
            Screen.Amway.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            // The Amway screens read no arguments. Amway and AmwayHistory use horizontal
            // transitions.
            ComposableSingletonsGoLiteAppKt.`lambda-3`(this, it)
        }
        
        // 加入推荐页面
        composable(
            Screen.AmwayJoin.route,
            enterTransition = { enterVerticalTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitVerticalTransition() }
        ) {
            // AmwayJoin opens vertically, like the other join and create screens.
            ComposableSingletonsGoLiteAppKt.`lambda-4`(this, it)
        }
        
        // 推荐历史页面
        composable(
            Screen.AmwayHistory.route,
            enterTransition = { enterTransition() },
            popEnterTransition = { null },
            popExitTransition = { popExitTransition() }
        ) {
            // AmwayHistory is the last destination registered, and it uses the horizontal enter
            // and pop-exit pair.
            ComposableSingletonsGoLiteAppKt.`lambda-5`(this, it)
        }
    }
}
