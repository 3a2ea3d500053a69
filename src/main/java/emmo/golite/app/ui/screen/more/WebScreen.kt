/*
 * Shows a full-screen WebView under a title bar whose back action pops the navigation stack,
 * loading inline HTML, a bundled asset or a URL. Loading can be deferred: the show flag starts
 * true when loadDelay is zero or less, otherwise a LaunchedEffect sets it after the delay.
 * AndroidView's update block reads that flag, so setting it reruns update and starts the load.
 * loadedOnce guards both the factory and update, so the WebView loads only once while this state
 * is remembered.
 */
package emmo.golite.app.ui.screen.more

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.compose.rememberNavController

import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.view.GLTitleBar

import kotlinx.coroutines.delay

/**
 * WebView 容器，支持 HTML 文本、Asset 路径、URL
 * @param htmlString  HTML 文本，非空时优先加载
 * @param assetPath asset 下相对路径，htmlString 为空时使用
 * @param url 外链 URL，assetPath 为空时使用
 */
@Composable
fun WebScreen(
    htmlString: String? = "",
    assetPath: String? = "",
    url: String? = "",
    title: String? = "",
    isDarkMode: Boolean = false,
    loadDelay: Long = 0
) {
    // In inspection mode, a locally remembered controller is used instead of the one from
    // LocalNavController.
    val navController = if (LocalInspectionMode.current)
        rememberNavController()
    else
        LocalNavController.current

    // 通过 loadDelay 控制何时加载内容，小于等于 0 时立即加载，否则等待指定时间后加载
    val show = remember { mutableStateOf(loadDelay <= 0L) }
    // update runs on every recomposition, so this flag stops repeated loads; later changes to the
    // three source parameters are therefore ignored.
    var loadedOnce by remember { mutableStateOf(false) }

    // 当 loadDelay 大于 0 时，开启倒计时，等时间结束后再加载内容
    LaunchedEffect(loadDelay) {
        // With loadDelay = 300, the WebView is created blank and the content loads in update about
        // 300 ms later.
        if (loadDelay > 0) {
            delay(loadDelay)
            show.value = true
        }
    }

    // 页面根容器
    val container: @Composable (Modifier, @Composable () -> Unit) -> Unit = if (isDarkMode) {
        { modifier, content -> Box(modifier) { content() } }
    } else {
        { modifier, content -> Box(modifier) { content() } }
    }

    container(Modifier.fillMaxSize()) {
        // The 50 dp top padding plus the status bar inset keeps the page below the title bar,
        // which is drawn over the top of the same Box.
        val webModifier = Modifier
            .fillMaxSize()
            .padding(top = 50.dp)
            .statusBarsPadding()
            .navigationBarsPadding()

        AndroidView(
            modifier = webModifier,
            factory = { ctx ->
                WebView(ctx).apply {
                    webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(
                            view: WebView?,
                            request: WebResourceRequest?
                        ): Boolean {
                            // Every link inside the page opens in this same WebView; returning
                            // true tells the WebView the client has handled the navigation.
                            view?.loadUrl(request?.url.toString())
                            return true
                        }
                    }
                    settings.run {
                        javaScriptEnabled = true
                        builtInZoomControls = true
                        displayZoomControls = false
                        domStorageEnabled = true
                        // Wide viewport with overview mode fits the page to the screen width, and
                        // pinch zoom works without on-screen buttons.
                        useWideViewPort = true
                        loadWithOverviewMode = true
                        allowFileAccess = true
                    }
                    setBackgroundColor(0) // 透明背景

                    // 首次渲染时加载数据
                    if (show.value && !loadedOnce) {
                        // With no delay, show is already true, so the content loads as soon as the
                        // view is created.
                        loadWebData(this, htmlString, assetPath, url)
                        loadedOnce = true
                    }
                }
            },
            update = { webView ->
                // 首次渲染时加载数据，如果 show 标志由倒计时设置为 true 则在此处触发加载
                if (show.value && !loadedOnce) {
                    loadWebData(webView, htmlString, assetPath, url)
                    loadedOnce = true
                }
            }
        )

        // 标题栏
        GLTitleBar(
            modifier = Modifier.statusBarsPadding(),
            title = title ?: "",
            isDarkMode = isDarkMode,
            onBack = { navController.popBackStack() }
        )
    }
}

// 抽取数据加载逻辑
private fun loadWebData(
    webView: WebView,
    htmlString: String?,
    assetPath: String?,
    url: String?
) {
    when {
        !htmlString.isNullOrEmpty() -> {
            webView.loadDataWithBaseURL(
                null,
                htmlString,
                "text/html",
                "UTF-8",
                null
            )
        }

        !assetPath.isNullOrEmpty() -> {
            webView.loadUrl("file:///android_asset/$assetPath")
        }

        !url.isNullOrEmpty() -> {
            webView.loadUrl(url)
        }

    }
}
