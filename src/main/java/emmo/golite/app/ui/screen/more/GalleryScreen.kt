/*
 * Renders a photo gallery with a month switcher, a Body/Diet tab bar and a category menu whose
 * options depend on the active tab. Every user choice (month, tab, category) goes to a setter on
 * GalleryViewModel. The screen then recomposes from that view model's state flows, including the
 * imageList it shows in the grid. Tapping a photo passes the whole current list and the tapped
 * index to viewImage, together with an activity-scoped ViewImageViewModel. In inspection (preview)
 * mode the nav controller and both view models are built directly instead of being taken from
 * composition locals.
 */
package emmo.golite.app.ui.screen.more

import android.annotation.SuppressLint
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.screen.common.viewImage
import emmo.golite.app.utils.L
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLImage
import emmo.golite.app.view.GLMenu
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLSegmented
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.TitleBarMonth
import emmo.golite.app.view.dialog.DateType
import emmo.golite.app.view.dialog.WheelDateDialog
import emmo.golite.app.viewmodel.GalleryViewModel
import emmo.golite.app.viewmodel.ViewImageViewModel
import emmo.golite.base.view.CustomBottomSheet
import emmo.golite.base.view.wheelpicker.utils.DateUtils

/**
 * 相册页面
 */
@SuppressLint("MutableCollectionMutableState")
@Composable
fun GalleryScreen() {
    // In preview a throwaway controller is remembered; at runtime the app's shared controller is
    // used, and the back button pops its back stack.
    val navController = if (LocalInspectionMode.current) {
        rememberNavController()
    } else {
        LocalNavController.current
    }

    // Scoped to the hosting activity rather than the nearest owner, so the instance handed to
    // viewImage outlives this screen. The cast assumes the host is a ComponentActivity.
    val viewImageViewModel = if (LocalInspectionMode.current) {
        ViewImageViewModel()
    } else {
        viewModel<ViewImageViewModel>(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    }

    // Scoped to the nearest ViewModelStoreOwner; composition fails with IllegalStateException if
    // none is provided.
    val viewModel : GalleryViewModel = if (LocalInspectionMode.current) {
        GalleryViewModel()
    } else {
        viewModel<GalleryViewModel>(
            viewModelStoreOwner = LocalViewModelStoreOwner.current ?: throw IllegalStateException(
                "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
            )
        )
    }
    // Each collected flow triggers recomposition when its value changes, so view model setters are
    // the only way the UI state moves.
    val currentDate = viewModel.currentDate.collectAsState()
    val tabIndex = viewModel.currentTabIndex.collectAsState()
    val bodyIndex = viewModel.currentBodyType.collectAsState()
    val launchIndex = viewModel.currentLaunchType.collectAsState()

    val imageList = viewModel.imageList.collectAsState()

    // Resolves which menu entry is highlighted: tab 0 shows the body type, any other tab shows the
    // launch type. For example, tab 1 with launch type 2 gives 2, which is lunch in list2. The
    // remember key list rebuilds the derived state whenever any of the three inputs changes.
    val currentIndex = remember(tabIndex.value, bodyIndex.value, launchIndex.value) {
        derivedStateOf {
            if (tabIndex.value == 0) {
                bodyIndex.value
            } else {
                launchIndex.value
            }
        }
    }

    //菜单选项
    val list1 = listOf(
        stringResource(R.string.all),
        stringResource(R.string.front),
        stringResource(R.string.side)
    )
    // Indices here are 0 all, 1 breakfast, 2 lunch, 3 dinner, 4 other; the menu index is passed
    // unchanged to setCurrentLaunchType.
    val list2 = listOf(
        stringResource(R.string.all),
        stringResource(R.string.breakfast),
        stringResource(R.string.lunch),
        stringResource(R.string.dinner),
        stringResource(R.string.other)
    )
    // The menu shows the options for the active tab, and currentIndex indexes into this same list,
    // so both must follow the same tabIndex rule.
    val list = if (tabIndex.value == 0) {
        list1
    } else {
        list2
    }

    //日期选择
    val visibleDate = remember { mutableStateOf(false) }

    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        GLBackground(
            modifier = Modifier.fillMaxSize()
        ) { //背景
            Column(
                modifier = Modifier
                    .statusBarsPadding()
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) { //布局

                // The arrows move one month back or forward from the current timestamp; tapping
                // the date opens the month picker sheet below.
                GLTitleBar(onBack = {
                    navController.popBackStack()
                }, customCenter = {
                    TitleBarMonth(
                        timestamp = currentDate.value,
                        onDateClick = {
                            visibleDate.value = true
                        },
                        onPreClick = {
                            viewModel.setCurrentDate(
                                date = DateUtils.getMonthWithOffset(currentDate.value, -1)
                            )
                        },
                        onNextClick = {
                            viewModel.setCurrentDate(
                                date = DateUtils.getMonthWithOffset(currentDate.value, 1)
                            )
                        }
                    )
                })

                Spacer(
                    modifier = Modifier
                        .height(5.dp)
                )

                Row(
                    modifier = Modifier
                        .padding(horizontal = GLDimens.pageMargin)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Segment 0 is body and segment 1 is diet, which matches the tabIndex == 0
                    // checks used for the menu.
                    GLSegmented(
                        items = listOf(
                            stringResource(R.string.body),
                            stringResource(R.string.diet)
                        ),
                        selectedIndex = tabIndex.value,
                        unselectedBgColor = Color(0xFFEDEDED),
                        onSelected = {
                            viewModel.setCurrentTabIndex(it)
                        }
                    )
                    // The choice is stored in the setter for the active tab, so each tab keeps its
                    // own selection when the user switches back and forth.
                    GLMenu(menuList = list, selectedIndex = currentIndex.value, onMenuSelect = {
                        if (tabIndex.value == 0) {
                            viewModel.setCurrentBodyType(it)
                        } else {
                            viewModel.setCurrentLaunchType(it)
                        }
                    })
                }

                Spacer(
                    modifier = Modifier
                        .height(12.dp)
                )

                // With no images, only a centered placeholder is drawn and the grid is not built.
                if (imageList.value.isEmpty()) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                    ) {
                        GLResImage(
                            R.mipmap.ic_empty,
                            modifier = Modifier
                                .align(Alignment.Center)
                                .size(120.dp)
                        )
                    }
                } else {
                    // Three fixed columns; weight(1f) gives the grid the rest of the column's
                    // height so it scrolls inside that area instead of growing past the screen.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        modifier = Modifier
                            .weight(1f)
                            .navigationBarsPadding()
                            .padding(horizontal = GLDimens.pageMargin)
                    ) {
                        // One grid item is added per image, and each item captures its own index.
                        // L.d logs every URL each time the grid content is rebuilt.
                        imageList.value.forEachIndexed { index, item ->
                            L.d("URL:${item}")
                            item {
                                GLImage(
                                    item,
                                    modifier = Modifier
                                        .aspectRatio(1f)
                                        .clip(RoundedCornerShape(5.dp))
                                        .glScaleClick {
                                            // The viewer gets the full list as read at click time,
                                            // so it can page from the tapped position.
                                            viewImage(navController, viewImageViewModel, imageList.value, index)
                                        }
                                        )
                            }
                        }
                    }
                }
            }
        }

        // The sheet is composed only while visibleDate is true; dismissing, closing or picking a
        // date all reset the flag to false.
        if (visibleDate.value) {
            CustomBottomSheet(
                show = visibleDate.value,
                onDismiss = {
                    visibleDate.value = false
                }
            ) {
                // Month-only wheel; the selected value goes straight to setCurrentDate, and the
                // title bar then shows it on the next recomposition.
                WheelDateDialog(
                    type = DateType.Month,
                    onClose = {
                        visibleDate.value = false
                    },
                    onSelectDate = {
                        viewModel.setCurrentDate(it)
                        visibleDate.value = false
                    }
                )
            }
        }

    }
}

/**
 * The preview uses the inspection-mode branches, so no navigation host or activity-scoped store is
 * needed.
 */
@Preview(
    showSystemUi = true,
    showBackground = true
)
@Composable
fun GalleryScreenPreview() {
    GalleryScreen()
}
