/*
 * Lays out the days of a date range as a horizontally swipeable row of weeks, with one page per
 * week. The first page is the week containing 1 January 1970, and the pages run for 10400 weeks.
 * generateAllWeekData builds that fixed list of week-start timestamps once for each week-start
 * setting. PkWeightPager opens on the week of the start date, or on the current week if there is
 * no start date, and scrolls to the week of selectedDate whenever it changes. Each page calls
 * generateWeekDayList to build seven PkDayData entries, and PkDayItem draws each one as a label
 * (flag icon or day number) above an avatar circle. All day arithmetic uses the default Calendar
 * time zone, so every week start and day is a local midnight.
 */
package emmo.golite.app.ui.screen.pk

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.R
import emmo.golite.app.constant.WeekStartType
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.net.result.PkRoomBothWeightItem
import emmo.golite.app.expand.glClick
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLOrange
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLImage
import emmo.golite.app.view.GLResImage

import java.util.Calendar
import java.util.Date

/**
 * 生成以当前周周几开始换一行的所有周数据
 * 从1970年1月1日所在周开始，共10400周
 */
fun generateAllWeekData(weekStartType: WeekStartType): List<PkWeekData> {
    val weekList = mutableListOf<PkWeekData>()
    val calendar = Calendar.getInstance()

    // 从1970年1月1日开始
    calendar.set(1970, Calendar.JANUARY, 1, 0, 0, 0)
    // Clearing milliseconds makes each week start an exact local midnight, which the exact
    // equality lookups in the find functions depend on.
    calendar.set(Calendar.MILLISECOND, 0)

    // 调整到第一周的开始（以周几为开始根据weekStartType）
    val weekStartDay = if (weekStartType == WeekStartType.SUNDAY) Calendar.SUNDAY else Calendar.MONDAY
    // Walks back at most six days. 1970-01-01 was a Thursday, so with a Monday start the first
    // entry is 1969-12-29, and with a Sunday start it is 1969-12-28.
    while (calendar.get(Calendar.DAY_OF_WEEK) != weekStartDay) {
        calendar.add(Calendar.DATE, -1)
    }

    // 生成10400周的数据
    for (i in 0 until 10400) {
        // 10400 weeks is 72800 days, about 199 years, so the last page falls around 2169. Adding
        // WEEK_OF_YEAR keeps local midnight across daylight-saving changes, where adding a fixed
        // 7×24 hours would not.
        val weekData = PkWeekData(calendar.timeInMillis)
        weekList.add(weekData)
        // 跳到下一周
        calendar.add(Calendar.WEEK_OF_YEAR, 1)
    }

    return weekList
}

/**
 * 生成单周的7天数据列表（从周日/周一开始）
 */
fun generateWeekDayList(
    weekStartTimestamp: Long,
    pkStartTimestamp: Long,
    pkEndTimestamp: Long,
    weightList: List<PkRoomBothWeightItem>
): List<PkDayData> {
    val datas = mutableListOf<PkDayData>()
    val calendar = Calendar.getInstance()
    // weekStartTimestamp is expected to be a week-start midnight from generateAllWeekData, so the
    // seven entries run from the first to the last weekday.
    calendar.time = Date(weekStartTimestamp)

    // 生成一周7天
    for (i in 0 until 7) {
        // The range check below adds one day (86400000 ms) to the end so the whole end day is
        // included. For example, with a start on day 1 and an end on day 3 (both at midnight),
        // days 1 to 3 get data and day 4 does not.
        val dayTimestamp = calendar.timeInMillis

        // 只在pk日期范围内的天生成数据
        if (dayTimestamp >= pkStartTimestamp && dayTimestamp < pkEndTimestamp + 86400000) {
            // Takes the first item whose weightDate (seconds, as a string) falls on this local
            // day. A missing or unparseable weightDate becomes epoch 0.
            val matchedItem = weightList.find {
                isSameDay(dayTimestamp, (it.weightDate?.toLongOrNull() ?: 0) * 1000)
            }
            // These compare calendar days rather than exact times, so start or end values not at
            // midnight still mark the right day. If start and end are the same day, both flags are
            // true.
            val isFirst = isSameDay(dayTimestamp, pkStartTimestamp)
            val isLast = isSameDay(dayTimestamp, pkEndTimestamp)
            datas.add(PkDayData(dayTimestamp, matchedItem, isFirst, isLast))
        } else {
            // Days outside the range carry only their timestamp, so they show a day number and no
            // avatar.
            datas.add(PkDayData(dayTimestamp))
        }

        // Adding DATE rather than 86400000 ms keeps each day at local midnight when a
        // daylight-saving shift falls inside the week.
        calendar.add(Calendar.DATE, 1)
    }

    return datas
}

/**
 * 找到当前周在allWeeks中的索引
 */
fun findCurrentWeekIndex(allWeeks: List<PkWeekData>, weekStartType: WeekStartType): Int {
    val currentTime = System.currentTimeMillis()
    val calendar = Calendar.getInstance()
    calendar.time = Date(currentTime)
    // Truncates to today's local midnight, then walks back to the week start so the result can
    // match a generated week start exactly.
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)

    // 找到本周的开始
    val weekStartDay = if (weekStartType == WeekStartType.SUNDAY) Calendar.SUNDAY else Calendar.MONDAY
    while (calendar.get(Calendar.DAY_OF_WEEK) != weekStartDay) {
        calendar.add(Calendar.DATE, -1)
    }
    val currentWeekStart = calendar.timeInMillis

    // 找到在allWeeks中的索引
    val index = allWeeks.indexOfFirst { it.weekStartTimestamp == currentWeekStart }
    // Returns 0, the 1970 week, when no generated week matches.
    return if (index >= 0) index else 0
}

/**
 * 找到PK开始日期所在周在allWeeks中的索引
 */
fun findPkStartWeekIndex(allWeeks: List<PkWeekData>, pkStartTimestamp: Long, weekStartType: WeekStartType): Int {
    val calendar = Calendar.getInstance()
    // Same lookup as findCurrentWeekIndex, but for any timestamp. For example, a Wednesday 15:30
    // with a Monday start resolves to that Monday at 00:00.
    calendar.time = Date(pkStartTimestamp)
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)

    // 找到该日期所在周的开始
    val weekStartDay = if (weekStartType == WeekStartType.SUNDAY) Calendar.SUNDAY else Calendar.MONDAY
    while (calendar.get(Calendar.DAY_OF_WEEK) != weekStartDay) {
        calendar.add(Calendar.DATE, -1)
    }
    val pkWeekStart = calendar.timeInMillis

    // 找到在allWeeks中的索引
    val index = allWeeks.indexOfFirst { it.weekStartTimestamp == pkWeekStart }
    return if (index >= 0) index else 0
}

/**
 * PK日历选择器，支持滑动查看其他周的日期
 * 
 * @param startDate 起始日
 * @param endDate 结束日
 * @param weightList 每天的得分
 * @param selectedDate 选中的日期
 * @param onDateClick 点击日期回调
 */
@Composable
fun PkWeightPager(
    startDate: String,
    endDate: String,
    weightList: List<PkRoomBothWeightItem>,
    selectedDate: Long?,
    onDateClick: (PkDayData) -> Unit,
) {
    // startDate and endDate are seconds as strings. An empty or unparseable value becomes 0, and
    // multiplying by 1000 gives milliseconds.
    val startTimestamp = (startDate.toLongOrNull() ?: 0) * 1000
    val endTimestamp = (endDate.toLongOrNull() ?: 0) * 1000
    val weekStartType = AppConfigProvider.appConfig.weekStartType

    // 生成所有周数据（根据周开始类型）
    val allWeekData = remember(weekStartType) {
        generateAllWeekData(weekStartType)
    }

    // 找到起始日期所在周的索引
    val pkStartPageIndex = remember(startTimestamp, allWeekData) {
        // A zero start means no usable start date, so the pager opens on the current week instead.
        if (startTimestamp > 0) {
            findPkStartWeekIndex(allWeekData, startTimestamp, weekStartType)
        } else {
            findCurrentWeekIndex(allWeekData, weekStartType)
        }
    }

    // initialPage only applies when the pager state is first created. After that, the page moves
    // only by swiping or through the effect below.
    val pagerState = rememberPagerState(
        initialPage = pkStartPageIndex,
        pageCount = { allWeekData.size }
    )

    // 当 selectedDate 或周开始类型改变时，自动定位到对应的周
    LaunchedEffect(selectedDate, weekStartType) {
        // Runs on first composition as well, so a non-null selectedDate takes precedence over the
        // start-week page. It scrolls only when the target differs from the current page.
        if (selectedDate != null) {
            val targetPageIndex = findPkStartWeekIndex(allWeekData, selectedDate, weekStartType)
            if (targetPageIndex >= 0 && targetPageIndex != pagerState.currentPage) {
                pagerState.animateScrollToPage(targetPageIndex)
            }
        }
    }

    HorizontalPager(
        state = pagerState,
        modifier = Modifier.fillMaxWidth(),
        pageSpacing = 0.dp
    ) { page ->
        val weekData = allWeekData[page]
        // A page's days are rebuilt only when its week, the range bounds or weightList change.
        // weightList is compared by equality.
        val datas = remember(weekData.weekStartTimestamp, startTimestamp, endTimestamp, weightList) {
            generateWeekDayList(weekData.weekStartTimestamp, startTimestamp, endTimestamp, weightList)
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // isInPkRange repeats the same inclusive-end-day bounds used in generateWeekDayList.
            datas.forEach { data ->
                val isInPkRange = data.timestamp >= startTimestamp &&
                    data.timestamp < endTimestamp + 86400000
                PkDayItem(
                    data = data,
                    isAnchor = selectedDate != null && isSameDay(selectedDate, data.timestamp),
                    isInPkRange = isInPkRange,
                    onClick = {
                        onDateClick(data)
                    }
                )
            }
        }
    }
}

@Composable
private fun PkDayItem(
    data: PkDayData,
    isAnchor: Boolean,
    isInPkRange: Boolean,
    onClick: () -> Unit,
) {
    val primaryColor = colorResource(R.color.gl_orange)
    val primaryColor80 = colorResource(R.color.gl_orange_80)
    val primaryColor30 = colorResource(R.color.gl_orange_30)

    // Day-of-month label in the local time zone, for example "7".
    val dayText = remember(data.timestamp) {
        val calendar = Calendar.getInstance()
        calendar.time = Date(data.timestamp)
        calendar.get(Calendar.DAY_OF_MONTH).toString()
    }
    // isToday is evaluated once for each timestamp while this item stays in the composition.
    val isToday = remember(data.timestamp) {
        isSameDay(System.currentTimeMillis(), data.timestamp)
    }

    // 双方都有数据时显示得分较高一方的头像
    val weight = data.weightItem?.let {
        // If only one side has an entry, that entry is used. If both are missing, weight is null
        // and no avatar is drawn.
        if (it.myselfWeight == null || it.opponentWeight == null) return@let it.myselfWeight ?: it.opponentWeight
        // Scores are parsed as doubles, with missing or unparseable values counted as 0.0, and
        // ties go to myselfWeight. For example, "72.5" against "80" picks the opponent.
        if ((it.myselfWeight?.weightScore?.toDoubleOrNull() ?: 0.0) >= (it.opponentWeight?.weightScore?.toDoubleOrNull() ?: 0.0))
            it.myselfWeight else it.opponentWeight
    }

    Column(
        modifier = Modifier
            .glClick(false) { onClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A 34×20 pill that gets a background only for the selected day: solid orange when it is
        // also today, 30% orange otherwise.
        Box(
            modifier = Modifier
                .width(34.dp)
                .height(20.dp)
                .alpha(1f)
                .then(if (isAnchor) {
                    Modifier.background(
                        color = if (isToday) colorGLOrange else primaryColor30,
                        shape = RoundedCornerShape(20.dp)
                    )
                } else Modifier),
            contentAlignment = Alignment.Center
        ) {
            // The start flag takes precedence over the end flag, and both take precedence over the
            // day number, so a one-day range shows only the start flag.
            when {
                data.isFirst -> {
                    // 起始日：显示起始图标
                    GLResImage(
                        resId = R.mipmap.ic_pk_flag_start,
                        modifier = Modifier.size(16.dp),
                        color = if (isAnchor) {
                            if (isToday) Color.White else primaryColor
                        } else colorGLBlack
                    )
                }

                data.isLast -> {
                    // 结束日：显示结束图标
                    GLResImage(
                        resId = R.mipmap.ic_pk_flag_end,
                        modifier = Modifier.size(18.dp),
                        color = if (isAnchor) {
                            if (isToday) Color.White else primaryColor
                        } else colorGLBlack
                    )
                }

                else -> {
                    // 普通日期：显示日期数字
                    BasicText(
                        text = dayText,
                        style = TextStyle(
                            color = if (isAnchor) {
                                // A selected day shows white text when it is today and 80% orange
                                // otherwise. An unselected today is orange, and other days are
                                // black.
                                if (isToday) Color.White else primaryColor80
                            } else {
                                if (isToday) primaryColor else colorGLBlack
                            },
                            fontSize = 16.sp,
                            fontFamily = fontRoundedHeavy,
                            lineHeight = 16.sp
                        ),
                        autoSize = TextAutoSize.StepBased(maxFontSize = 16.sp, minFontSize = 10.sp)
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))

        // A grey circle acts as the avatar placeholder. The selected day adds a 2 dp orange ring.
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(CircleShape)
                .background(color = Color(0xFFEAEAEA))
                .then(
                    if (isAnchor) {
                        Modifier.border(
                            width = 2.dp,
                            color = primaryColor,
                            shape = CircleShape
                        )
                    } else Modifier
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // The avatar is cropped to fill the circle only when a weight entry was chosen above.
            weight?.let {
                GLImage(
                    res = "${it.avatarUrl}",
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape),
                    scale = ContentScale.Crop,
                )
            }
        }
    }
}

/**
 * 判断两个时间戳是否是同一天
 */
private fun isSameDay(timestamp1: Long, timestamp2: Long): Boolean {
    // Two timestamps count as the same day when year, month and day of month all match in the
    // default time zone.
    val calendar1 = Calendar.getInstance()
    calendar1.time = Date(timestamp1)
    val calendar2 = Calendar.getInstance()
    calendar2.time = Date(timestamp2)
    return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
            calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
            calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH)
}

@Preview(showSystemUi = true)
@Composable
fun PkWeightPagerPreview() {
    // The preview renders only an empty padded background.
    GLBackground(modifier = Modifier.padding(vertical = 20.dp)) {

    }
}
