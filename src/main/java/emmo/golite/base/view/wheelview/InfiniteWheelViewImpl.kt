/*
 * Renders a wheel picker as a LazyColumn of fixed-height rows, with countPerSide rows above and
 * below a middle selection row, and can repeat the items endlessly. The list's scroll state drives
 * the rest. When scrolling stops, the list snaps to a row and the real item index under the middle
 * row is sent to onFocusItem. One effect watches the layout and vibrates when the centered row
 * changes, and another plays haptic feedback on changes of the first visible row. Each row is
 * tilted around the X axis by its distance from the middle row, and an optional selection overlay
 * covers the list.
 */
package emmo.golite.base.view.wheelview

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.DpSize
import emmo.golite.base.utils.VibrateHelp
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

@Composable
fun InfiniteWheelViewImpl(
    modifier: Modifier,
    size: DpSize,
    startIndex: Int,
    itemCount: Int,
    visibleCount: Int,
    isEndless: Boolean,
    onFocusItem: (Int) -> Unit,
    selectorOption: SelectorOptions,
    userScrollEnabled: Boolean = true,
    state: LazyListState? = null,
    content: @Composable LazyItemScope.(index: Int) -> Unit,
) {

    val scope = rememberCoroutineScope()
    val hapticOwner = LocalHapticFeedback.current

    //可视item数量，范围：1-4
    //显示的化会有： 第一行隐藏、选中、显示最后一行
    val countPerSide = max(1, min(visibleCount, 4))
    //有效item数 = 可视数 * 2（上下） + 1（中间选中item）
    //选中： middleIndex
    val validCount = countPerSide * 2 + 1
    //实际个数： 无限滚动则取原来真实个数，否则前后各扩展countPerSide个
    val actualCount = if (isEndless) itemCount else (itemCount + countPerSide * 2)
    //初始滚动位置：无限则从中间区域某index开始，反之则直接使用startIndex
    val infiniteInitialIndex = startIndex + itemCount * 1000 - countPerSide
    // Without endless mode, the countPerSide blank rows in front mean that top row startIndex
    // already centers item startIndex.
    val initialIndex = if (isEndless) infiniteInitialIndex else startIndex
    val listState = state ?: rememberLazyListState(initialIndex)

    //首次进行时跳过，避免内部被初始赋值为选中值，避免不必要的回调
    val firstShowState = remember { mutableStateOf(true) }

    //初始滚动到某位置 re-register
    val startScope = rememberCoroutineScope()

    LaunchedEffect(initialIndex) {
        startScope.launch {
            listState.scrollToItem(initialIndex)
        }
    }

    //整个滚轮的尺寸：高度为单个item高度 * 有效item数
    val wheelSize = DpSize(size.width, size.height * validCount)
    // Reading this flag during composition recomposes on each scroll start and stop, which
    // relaunches the effect keyed on it.
    val isScrollInProgress = listState.isScrollInProgress
    val currentMiddleIndex =
        remember { derivedStateOf { listState.firstVisibleItemIndex + countPerSide } }

    //item个数变化时重新滚动到初始位置
    LaunchedEffect(itemCount) {
        scope.launch {
            listState.scrollToItem(initialIndex)
        }
    }

    //滚动停止，自动滑动至居中位置
    LaunchedEffect(isScrollInProgress) {
        if (firstShowState.value) {
            firstShowState.value = false
        } else {
            if (!isScrollInProgress) {
                //滚动停止，自动居中
                val indexToSnap = calculateIndexToFocus(listState)
                //跳转到列表中的居中index，只回调GROUP中的实际真实选中的index
                if (isEndless) {
                    // indexToSnap is the top row, so adding countPerSide gives the middle row,
                    // which is then reduced to a real item. Example: itemCount 10, countPerSide 2
                    // and snap 10000 give 10002 % 10 = 2.
                    onFocusItem(
                        (countPerSide + indexToSnap) % itemCount
                    ) //infinite: itemIndex ~ [0, itemCount]
                } else {
                    // Subtracting countPerSide removes the leading blank rows. Example: itemCount
                    // 10, countPerSide 2, actualCount 14 and snap 5 give 7 % 14 - 2 = 5.
                    onFocusItem(
                        (countPerSide + indexToSnap) % actualCount - countPerSide
                    ) //general: itemIndex ~ [-countPerSide, itemCount]
                }
                //偏移量仅居中后为0
                if (listState.firstVisibleItemScrollOffset != 0) {
                    // This animation starts and stops a scroll of its own, so the effect runs
                    // again and reports the same index once more. The offset is then 0, so no
                    // further animation is launched.
                    scope.launch {
                        listState.animateScrollToItem(indexToSnap) // 平滑滚动到该索引，保证吸附体验
                    }
                }
            }
        }
    }

    //记录上次选中的item，避免重复选中时多余震动
    val lastSelectedIndexState = remember { mutableStateOf(initialIndex) }
    val isFirstShowVibrateState = remember { mutableStateOf(true) }
    val context = LocalContext.current

    //居中的item变化时震动；初次进入或仍为上次选中的item时不震动
    LaunchedEffect(listState) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo }
            .collectLatest { visibleItems ->
                val layoutInfo = listState.layoutInfo
                val viewportHeight = layoutInfo.viewportSize.height
                if (visibleItems.isEmpty() || viewportHeight == 0) return@collectLatest

                val beforeContentPadding = layoutInfo.beforeContentPadding
                val viewportCenter = viewportHeight / 2f

                // 找到距离中心最近的item（处理 padding + contentPadding 或居中吸附）
                // 这里用 item.offset（全局 y）、item.size、contentPadding 来计算中心
                val centeredItem = visibleItems.minByOrNull { item ->
                    val itemCenterInContent = item.offset + item.size / 2f + beforeContentPadding
                    abs(itemCenterInContent - viewportCenter)
                }

                centeredItem?.let { item ->
                    val index = item.index
                    // lastSelectedIndexState starts at initialIndex, the top row, so the first
                    // centered row found usually differs from it, and isFirstShowVibrateState
                    // absorbs that first change without vibrating.
                    if (index != lastSelectedIndexState.value) {
                        lastSelectedIndexState.value = index
                        //初次进入列表不需要震动
                        if (isFirstShowVibrateState.value) {
                            isFirstShowVibrateState.value = false
                        } else VibrateHelp.vSimple(context, 38)
                    }
                }
            }
    }

    LaunchedEffect(listState){
        // snapshotFlow also emits the current index when collection starts, so with
        // selectEffectEnabled one haptic event fires at first composition and then one per change
        // of the top row.
        snapshotFlow { listState.firstVisibleItemIndex }
            .collect {
                if(selectorOption.selectEffectEnabled)
                    hapticOwner.performHapticFeedback(HapticFeedbackType.LongPress)
            }
    }

    Box(
        modifier = modifier.height(size.height * validCount).fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier.height(size.height * validCount).fillMaxWidth(),
            state = listState,
            userScrollEnabled = userScrollEnabled,
        ) {
            items(if (isEndless) Int.MAX_VALUE else actualCount) { index ->
                val rotation = calculateIndexRotation(currentMiddleIndex.value, index, visibleCount)
                Box(
                    modifier = Modifier
                        .height(wheelSize.height / validCount)
                        .fillMaxWidth()
                        .graphicsLayer {
                            rotationX = rotation
                        }, contentAlignment = Alignment.Center
                ) {
                    if (isEndless) {
                        // Endless mode declares Int.MAX_VALUE rows and maps each one back onto the
                        // real items by the remainder.
                        content(index % itemCount)
                    } else {
                        //非无限时前后为空白占位，只在真实范围内显示内容
                        if (index >= countPerSide && index < (countPerSide + itemCount)) {
                            content((index - countPerSide) % itemCount)
                        }
                    }
                }
            }

        }
        // Declared after the LazyColumn, the overlay is drawn on top of the rows at the same
        // height.
        if (selectorOption.enabled) {
            SelectionView(
                modifier = Modifier.height(size.height * validCount).fillMaxWidth(),
                options = selectorOption,
                visibleCount = visibleCount
            )
        }
    }
}

/**
 * Picks the snap row from the offset of the first visible row, which is zero or negative while
 * that row is partly above the top. Once more than 3/10 of its height is hidden, the next row is
 * chosen; otherwise the row itself is kept. Example: size 100 gives a limit of -30, so offset -40
 * snaps to index + 1 and offset -20 stays. With no visible items it returns 0.
 */
private fun calculateIndexToFocus(listState: LazyListState): Int {

    return listState.layoutInfo.visibleItemsInfo.firstOrNull()?.let {
        //此时： it.index: 往上(上一个)， +1往下（下一个）
        //it.offset == 0 合理滚动至此， 或外部控制滚动至0的位置，那么索引吸附 index不变
        if (it.offset == 0) {
            1 * it.index //默认原地不动
        } else if (it.offset <= (-it.size * 3 / 10)) {
            it.index + 1 //选3/10的界限
        } else {
            it.index
        }
    } ?: 0
}

//构建立体环绕效果，仅绕X轴旋转
@Composable
private fun calculateIndexRotation(middleIndex:Int, index: Int, visibleCount: Int):Float{
    //偏移的层级数 * 每级角度
    return (visibleCount * 6 + 1) * (middleIndex - index - 0f)
}
