/*
 * Shows a full-screen, swipeable image viewer. A caller loads an activity-scoped
 * ViewImageViewModel through viewImage and then navigates to the ViewImage route, and
 * ViewImageScreen reads that same state back. Each pager page loads one image with Coil and, for
 * remote images, records the disk cache file so the share button can decode it later. Tapping the
 * image pops the screen unless a flag set by back stack lifecycle events says navigation is
 * already under way. Deletes go through a confirmation dialog that updates the view model and
 * calls the caller's callback.
 */
package emmo.golite.app.ui.screen.common

import android.graphics.BitmapFactory
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import coil3.SingletonImageLoader
import coil3.compose.AsyncImage
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import emmo.golite.app.R
import emmo.golite.app.expand.glClick
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.utils.ShareUtils
import emmo.golite.app.utils.UriUtils
import emmo.golite.app.view.GLCircleButton
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.dialog.GLContentDialog
import emmo.golite.app.viewmodel.ViewImageViewModel

/**
 * Every value is written into the view model before navigate, so the destination's first
 * composition already collects the new list, index and flags; the view model passed in must be the
 * activity-scoped one the screen looks up, or the screen will read different state.
 */
fun viewImage(
    navController: NavController, viewModel: ViewImageViewModel, imageList: List<String>, currentIndex: Int, isShowEdit: Boolean = false
    , isShowDelete: Boolean = false, onImageDelete: ((index: Int) -> Unit)? = null, onEdit: ((index: Int) -> Unit)? = null
) {
    viewModel.setImageList(imageList)
    viewModel.setCurrentImageIndex(currentIndex)
    viewModel.setShowEdit(isShowEdit)
    viewModel.setShowDelete(isShowDelete)
    // The callbacks are plain properties rather than flows, read only when a button is clicked;
    // omitting one stores null, which clears any callback left from an earlier viewImage call.
    viewModel.onImageDelete = onImageDelete
    viewModel.onEdit = onEdit
    navController.navigate(Screen.ViewImage.route)
}

@Composable
fun ViewImageScreen() {
    // 为Preview做适配，在Preview模式下使用虚拟的NavController
    val isInPreview = LocalInspectionMode.current
    val context = LocalContext.current
    val navController = if (isInPreview) {
        // 在Preview模式下创建虚拟的NavController
        rememberNavController()
    } else {
        // 在实际应用中使用全局NavController
        LocalNavController.current
    }
    
    // Because this is state, the DisposableEffect below, keyed on it, is torn down and rerun
    // whenever the top entry changes, moving the observer onto whichever entry is now on top.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    
    // 获取ViewModel，在Preview模式下直接创建，否则使用Activity作用域的ViewModel
    val viewModel: ViewImageViewModel = if (isInPreview) {
        ViewImageViewModel()
    } else {
        // Scoping to the activity rather than to this back stack entry is what lets the state
        // written by viewImage, before this destination existed, reach this screen.
        viewModel(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    }
    val imageList by viewModel.imageList.collectAsState()
    val currentImageIndex by viewModel.currentImageIndex.collectAsState()
    val isShowEdit by viewModel.isShowEdit.collectAsState()
    val isShowDelete by viewModel.isShowDelete.collectAsState()
    // Pager 状态管理，获取当前选中的照片索引
    val pagerState = rememberPagerState(initialPage = currentImageIndex, pageCount = { imageList.size })

    var isShowDeleteDialog by remember {
        mutableStateOf(false)
    }
    
    // 页面切换状态管理
    var isTransitioning by remember {
        mutableStateOf(false)
    }
    
    // HTTP地址图片的本地缓存地址映射
    var imageLocalPathMap by remember {
        mutableStateOf(mutableMapOf<String, String>())
    }

    // 监听页面生命周期事件
    DisposableEffect(navBackStackEntry) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // ON_STOP arrives when another destination covers this entry or the app goes to
                // the background.
                Lifecycle.Event.ON_STOP -> {
                    // 页面即将切换，标记为正在过渡
                    isTransitioning = true
                }
                // Back from the background or another app. The entry beneath, observed once this
                // screen is popped, replays ON_START during the exit and must not clear the flag.
                Lifecycle.Event.ON_START -> {
                    if (navBackStackEntry?.destination?.route == Screen.ViewImage.route) {
                        isTransitioning = false
                    }
                }
                // A destroyed entry cannot be tapped any more, so the flag is reset for the next
                // time this screen is composed.
                Lifecycle.Event.ON_DESTROY -> {
                    // 页面销毁，完成切换
                    isTransitioning = false
                }
                else -> {
                    // 其他生命周期事件不需要处理
                }
            }
        }
        
        // A newly added lifecycle observer is sent the events up to the entry's current state,
        // which is why the ON_START check above compares routes; a null entry means no observer at
        // all.
        navBackStackEntry?.lifecycle?.addObserver(observer)
        
        onDispose {
            navBackStackEntry?.lifecycle?.removeObserver(observer)
        }
    }

    Box(
        modifier = Modifier.Companion.fillMaxSize()
    ) {
        HorizontalPager(state = pagerState) { page ->
            Box(
                modifier = Modifier.Companion.fillMaxSize()
            ) {
                // 创建图片请求并添加监听器获取缓存文件路径
                val imageRequest = ImageRequest.Builder(context)
                    .data(imageList[page])
                    .listener(object : ImageRequest.Listener {
                        override fun onStart(request: ImageRequest) {
                            // 图片开始加载时的回调
                        }
                        
                        // diskCacheKey is null when the result was not written to the disk cache;
                        // nothing is then recorded and sharing that remote image keeps showing the
                        // downloading message.
                        override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                            // 图片加载成功后，获取磁盘缓存key
                            val dataSource = result.dataSource // 使用SuccessResult的dataSource属性
                            val diskCacheKey = result.diskCacheKey
                            // The snapshot is closed by use right after its path is read, so only
                            // the path string is kept, not an open handle on the cache entry.
                            val file = diskCacheKey?.let { key ->
                                SingletonImageLoader.get(context).diskCache?.openSnapshot(key)
                                    ?.use { it.data.toFile() }
                            }
                            
                            // 将缓存文件路径保存到映射中
                            file?.let { cacheFile ->
                                imageLocalPathMap[imageList[page]] = cacheFile.absolutePath
                            }
                            // 仅在控制台输出日志，不显示Toast
                            val cacheInfo = "图片缓存来源: $dataSource"
                            // The source and path are only printed to standard output, with no
                            // effect on the UI.
                            println(cacheInfo)
                            val pathInfo = "图片本地路径: ${file?.absolutePath}"
                            println(pathInfo)
                        }
                        
                        override fun onError(request: ImageRequest, result: ErrorResult) {
                            // 加载失败的回调
                        }
                        
                        override fun onCancel(request: ImageRequest) {
                            // 取消加载的回调
                        }
                    })
                    .build()
                
                // The request carrying the listener is passed as the model, so the cache path is
                // recorded by the same load that draws the image.
                AsyncImage(
                    modifier = Modifier.Companion
                        .fillMaxSize()
                        .glClick(false) {
                            // 如果正在页面切换过程中，忽略点击事件
                            if (!isTransitioning) {
                                navController.popBackStack()
                            }
                        },
                    model = imageRequest,
                    contentDescription = null,
                    contentScale = ContentScale.Companion.Fit
                )

                // The button row sits inside each page, so every button captures its own page
                // index instead of reading the pager's current page.
                Row(
                    modifier = Modifier.Companion
                        .padding(bottom = 35.dp)
                        .navigationBarsPadding()
                        .align(Alignment.Companion.BottomCenter),
                    horizontalArrangement = Arrangement.spacedBy(40.dp),
                    verticalAlignment = Alignment.Companion.Top
                ) {
                    // 删除按钮（如果启用）
                    if (isShowDelete) {
                        // Only opens the confirmation dialog; the actual delete happens in
                        // onConfirm below.
                        GLCircleButton(R.mipmap.ic_delete) {
                            isShowDeleteDialog = true
                        }
                    }
                    
                    // 编辑按钮（如果启用）
                    if (isShowEdit) {
                        // The viewer is popped before onEdit runs, and the index passed refers to
                        // the view model's current list, which may be shorter than the caller's
                        // original list after deletes.
                        GLCircleButton(R.mipmap.ic_edit) {
                            navController.popBackStack()
                            viewModel.onEdit?.invoke(page)
                        }
                    }
                    
                    // 分享按钮
                    GLCircleButton(R.mipmap.ic_share, backgroundColor = Color(0xFFA0ACB6)) {
                        // 获取当前图片路径
                        val currentImagePath = imageList[page]
                        
                        // 检查是否为HTTP地址
                        if (currentImagePath.startsWith("http")) {
                            // HTTP地址：使用BitmapFactory解码现有缓存的图片进行分享
                            val cachedFilePath = imageLocalPathMap[currentImagePath]
                            // An empty or missing path means onSuccess has not yet stored a cache
                            // file for this URL, for example while the download is still running.
                            if (cachedFilePath.isNullOrEmpty()) {
                                // 缓存文件路径未准备好，提示用户
                                GlobalTopToast.showMessage(loadStringRes(R.string.image_downloading))
                            } else {
                                // 使用BitmapFactory从缓存文件解码Bitmap进行分享
                                val bitmap = BitmapFactory.decodeFile(cachedFilePath)
                                // decodeFile returns null when the cached file cannot be decoded
                                // as an image, which is reported with the load-failed message.
                                if (bitmap != null) {
                                    // 使用Bitmap进行分享
                                    ShareUtils.shareBitmap(context, bitmap)
                                } else {
                                    // 解码失败，提示用户
                                    GlobalTopToast.showMessage(loadStringRes(R.string.image_load_failed))
                                }
                            }
                        } else {
                            // 非HTTP地址：直接使用现有URI方式
                            UriUtils.getUriFromPath(context, imageList[page])?.let { uri ->
                                ShareUtils.shareFile(context, uri, "image/*")
                            }
                        }
                    }
                }
            }

        }

        // The dialog is drawn over the whole pager and acts on pagerState.currentPage, not on the
        // page whose button opened it.
        if (isShowDeleteDialog) {
            Dialog(onDismissRequest = {
                isShowDeleteDialog = false
            }) {
                GLContentDialog(
                    title = stringResource(R.string.confirm_delete),
                    content = stringResource(R.string.delete_photo_confirmation),
                    cancelText = stringResource(R.string.cancel),
                    confirmText = stringResource(R.string.delete),
                    confirmColor = colorResource(R.color.gl_red),
                    onCancel = {
                        isShowDeleteDialog = false
                    },
                    onConfirm = {
                        if (viewModel.imageList.value.size == 1) {
                            // With a single image left the screen is simply closed instead of
                            // emptying the list; the callback below still receives the index in
                            // both branches, for example 1 when confirming on the second of three
                            // images.
                            navController.popBackStack()
                        } else {
                            viewModel.deleteImage(pagerState.currentPage)
                        }
                        viewModel.onImageDelete?.invoke(pagerState.currentPage)
                        isShowDeleteDialog = false
                    }
                )
            }
        }
    }
}

@Composable
private fun BottomBar() {

}


@Composable
@Preview(name = "查看图片")
fun ViewImageScreenPreview() {
    // In preview the screen builds its own view model and nav controller, so it shows whatever
    // list a fresh ViewImageViewModel starts with.
    ViewImageScreen()
}
