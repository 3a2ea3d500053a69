package emmo.golite.app.ui

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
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

/**
 * Each screen lambda is held once as a private val, so the same instance is passed on every
 * recomposition.
 */
object ComposableSingletonsGoLiteAppKt {

    /** 拍照页 */
    private val `lambda-1`: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { backStackEntry ->
            val mealType = decodeParams(backStackEntry.arguments?.getString("mealType")) ?: ""
            val date = backStackEntry.arguments?.getLong("date") ?: 0L
            FoodCameraScreen(MealUtils.getMealType(mealType), date)
        }

    /** 识别结果页 */
    private val `lambda-2`: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { backStackEntry ->
            val resultJson = decodeParams(backStackEntry.arguments?.getString("result"))
            var decoded: FoodRecognitionResult? = null
            if (!resultJson.isNullOrEmpty()) {
                // A malformed payload is swallowed and leaves decoded null, the same as an absent
                // or empty result, so the result screen must accept null.
                try {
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
    private val `lambda-3`: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { _ ->
            AmwayScreen()
        }

    /** 加入安利页 */
    private val `lambda-4`: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { _ ->
            AmwayJoinScreen()
        }

    /** 历史安利页 */
    private val `lambda-5`: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { _ ->
            AmwayHistoryScreen()
        }

    /** Scaffold 内容 */
    private val `lambda-6`: @Composable ((innerPadding: PaddingValues) -> Unit) = { innerPadding ->
        val navController = rememberNavController()
        val appConfig = AppConfigProvider.appConfig
        val initialized = F.isInitialized

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // 获取当前导航状态
            val backStackEntry by navController.currentBackStackEntryAsState()
            // Null until the back stack has an entry. This is the route pattern, not the filled-in
            // arguments.
            val currentRoute = backStackEntry?.destination?.route

            val view = LocalView.current
            // The host view's context must itself be an Activity; any other context type makes
            // this cast throw.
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
            // The same State backs both the pageIndex key below and the routeEffect call.
            val pageIndexState = pageIndexFlow.collectAsState()
            val pageIndex by pageIndexState

            // 监听 route 或 pageIndex 变化
            LaunchedEffect(currentRoute, pageIndex) {
                // Passes the State object rather than the value, so routeEffect can read the
                // latest page index while it runs. The effect is cancelled and restarted whenever
                // the route or page index changes.
                routeEffect(currentRoute, activity, pageIndexState)
            }

            // 提供全局配置和导航
            CompositionLocalProvider(
                LocalAppConfig provides appConfig
            ) {
                // Only the navigation graph sees LocalNavController. The dialog and toast hosts
                // below get the app config but not the nav controller.
                CompositionLocalProvider(
                    LocalNavController provides navController
                ) {
                    // 核心导航图
                    appNavGraph(navController, initialized)
                }

                // 全局弹窗宿主（放在最顶层，确保弹窗显示在上方）
                GlobalDialogHost()

                // 全局顶部 Toast
                GlobalTopToastHost()
            }
        }
    }

    /** Scaffold */
    private val `lambda-7`: @Composable (() -> Unit) = {
        Scaffold(modifier = Modifier.fillMaxSize(), content = `lambda-6`)
    }

    /** 首页 */
    private val `lambda-8`: @Composable (() -> Unit) = {
        HomeScreen()
    }
}
