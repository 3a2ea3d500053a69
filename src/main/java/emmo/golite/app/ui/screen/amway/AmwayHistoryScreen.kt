/*
 * Shows the user's submitted history records from AmwayViewModel inside a pull-to-refresh
 * container, under a title bar, with a bottom sheet for a chosen record. Records load once when
 * the screen enters composition and again on each pull. The view model's isLoadingHistory and
 * historyList decide which of three states is drawn: a spinner, an empty hint, or the list.
 * AmwayHistoryItem draws one record and reports taps back. The screen keeps the tapped record and
 * the sheet flag in local state, so the sheet can show AmwayTipSheetContent for that record.
 */
package emmo.golite.app.ui.screen.amway

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavHostController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.net.result.AmwayInfo
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.utils.GLUtil
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.viewmodel.AmwayViewModel
import emmo.golite.base.extensions.toYmdHm
import emmo.golite.base.view.CustomBottomSheet

/**
 * 安利记录列表页
 */
@Composable
fun AmwayHistoryScreen(
    model: AmwayViewModel = viewModel()
) {
    // In a preview LocalInspectionMode is true, so a local nav controller is remembered instead of
    // reading LocalNavController. Otherwise the screen uses the app's controller, whose
    // popBackStack closes this screen.
    val nav: NavHostController = if (LocalInspectionMode.current) {
        rememberNavController()
    } else {
        LocalNavController.current
    }
    // This is true only between a user pull and the end of the load it starts. The first load
    // never sets it, so that load shows the centred spinner rather than the pull indicator.
    var refreshing by remember { mutableStateOf(false) }
    var showTipSheet by remember { mutableStateOf(false) }
    // Holds the record whose sheet is open. The item click handler writes it together with
    // showTipSheet, and dismissing does not clear it, so it keeps the last tapped record.
    var selectedInfo by remember { mutableStateOf<AmwayInfo?>(null) }

    // Keyed on Unit, so the first load runs once per entry into composition and not on each
    // recomposition.
    LaunchedEffect(Unit) {
        model.loadHistory()
    }

    // A pull-to-refresh stays shown until the history load reports that it has finished.
    LaunchedEffect(model.isLoadingHistory) {
        if (!model.isLoadingHistory) refreshing = false
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color(0xFFFFFEF4))
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // onRefresh sets refreshing, and it goes back to false once isLoadingHistory turns
            // false, so the indicator stays while the reload runs.
            PullToRefreshBox(
                isRefreshing = refreshing,
                onRefresh = {
                    refreshing = true
                    model.loadHistory()
                },
                modifier = Modifier.fillMaxSize(),
                content = {
                    when {
                        // The spinner appears only while nothing is listed yet. A reload with
                        // items already present keeps the old list on screen while the pull
                        // indicator runs.
                        model.isLoadingHistory && model.historyList.isEmpty() -> {
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .size(36.dp)
                                    .align(Alignment.Center),
                                color = Color(0xFFEFAE4F),
                                strokeWidth = 3.dp
                            )
                        }
                        // Reached when loading is not running and the list is empty, which gives
                        // the empty image and hint.
                        model.historyList.isEmpty() -> {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(top = 80.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    GLResImage(
                                        R.mipmap.ic_empty,
                                        modifier = Modifier.size(120.dp)
                                    )
                                    Spacer(modifier = Modifier.height(16.dp))
                                    Text(
                                        text = stringResource(id = R.string.amway_empty_hint),
                                        fontSize = 16.sp,
                                        color = Color(0xFF8F8F8F)
                                    )
                                }
                            }
                        }
                        else -> {
                            // The 50dp top padding plus the status bar inset leaves room for the
                            // title bar, which is drawn over this list in the outer Box.
                            LazyColumn(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(top = 50.dp)
                                    .statusBarsPadding(),
                                contentPadding = PaddingValues(vertical = 4.dp)
                            ) {
                                // Keys come from operateActivitiesId. LazyColumn requires unique
                                // keys, so two records with the same id fail at runtime. Stable
                                // keys keep each item's state attached to its record across
                                // reloads.
                                itemsIndexed(
                                    model.historyList,
                                    key = { _, it -> it.operateActivitiesId }
                                ) { _, info ->
                                    AmwayHistoryItem(
                                        info = info,
                                        onClick = {
                                            // 审核中项不可点击
                                            if (info.reviewStatus == "1") return@AmwayHistoryItem
                                            GLUtil.vibratorAndSound(F.app)
                                            selectedInfo = info
                                            showTipSheet = true
                                        }
                                    )
                                    // Sits inside each item, so every card is followed by 12dp of
                                    // space, the last one included.
                                    Spacer(modifier = Modifier.height(12.dp))
                                }
                            }
                        }
                    }
                }
            )
        }

        // Drawn after the Column in the same Box, so it sits on top of the list. The close icon
        // pops the back stack.
        GLTitleBar(
            modifier = Modifier.statusBarsPadding(),
            style = BackIconStyle.Close,
            title = stringResource(id = R.string.amway_history_title),
            onBack = { nav.popBackStack() }
        )

        CustomBottomSheet(
            show = showTipSheet,
            onDismiss = { showTipSheet = false }
        ) {
            // The click handler assigns selectedInfo before setting showTipSheet, so when the
            // sheet is shown it holds the tapped record.
            AmwayTipSheetContent(selectedInfo!!, onDismiss = { showTipSheet = false })
        }
    }
}

/**
 * 单项记录
 */
@Composable
private fun AmwayHistoryItem(
    info: AmwayInfo,
    onClick: () -> Unit
) {
    val cardBg = Color(0xFFF8F5DF)
    // These strings are resolved in the composable body because stringResource cannot be called
    // inside the non-composable buildAnnotatedString builders below.
    val xiaohongshuWork = stringResource(id = R.string.amway_xiaohongshu_work)
    val douyinWork = stringResource(id = R.string.amway_douyin_work)
    val dateLabel = stringResource(id = R.string.amway_submit_time)
    val statusReviewing = stringResource(id = R.string.amway_reviewing)
    val statusApproved = stringResource(id = R.string.amway_approved)
    val statusRejected = stringResource(id = R.string.amway_rejected)
    val viewCode = stringResource(id = R.string.amway_view_code)
    val viewReason = stringResource(id = R.string.amway_view_reason)

    // Modifier order matters here. The outer horizontal padding lies outside the card. Clip comes
    // before clickable and background, so the ripple and the fill follow the 30dp rounded shape.
    // The inner padding then spaces the text. Clicks are disabled when reviewStatus is "1", which
    // matches the early return in the screen's handler.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(30.dp))
            .clickable(enabled = info.reviewStatus != "1") { onClick() }
            .background(cardBg)
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // 平台
        Text(
            text = if (info.platform == "1") xiaohongshuWork else douyinWork,
            fontSize = 16.sp,
            fontWeight = FontWeight.W600,
            color = Color(0xFF615C55),
            lineHeight = 16.sp
        )
        // 时间
        Text(
            text = info.gmtCreate.toLong().toYmdHm(),
            fontSize = 12.sp,
            fontWeight = FontWeight.W500,
            color = Color(0xFF847D73),
            lineHeight = 12.sp,
            modifier = Modifier.padding(top = 7.dp)
        )
        Spacer(modifier = Modifier.height(16.dp))
        // 状态行
        when (info.reviewStatus) {
            "1" -> {
                // Status "1" shows plain text only. A value other than "1", "2" or "3" matches no
                // branch, so the card ends after the spacer with no status row.
                Text(
                    text = statusReviewing,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600,
                    color = Color(0xFF615C55)
                )
            }
            "2" -> {
                // For "2", the approved label is followed by two spaces and an underlined green
                // segment.
                val ann = buildAnnotatedString {
                    append(statusApproved)
                    append("  ")
                    // The "action" annotation with value "code" covers only the viewCode text,
                    // because pop() closes it right after the styled append. It is stored in the
                    // AnnotatedString and can be looked up by character offset.
                    pushStringAnnotation("action", "code")
                    withStyle(
                        SpanStyle(
                            color = Color(0xFF97C97C),
                            textDecoration = TextDecoration.Underline
                        )
                    ) {
                        append(viewCode)
                    }
                    pop()
                }
                Text(
                    text = ann,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600,
                    color = Color(0xFF615C55)
                )
            }
            "3" -> {
                // Same layout as the "2" branch, but with the rejected label, an orange underlined
                // segment and the annotation value "reason".
                val ann = buildAnnotatedString {
                    append(statusRejected)
                    append("  ")
                    pushStringAnnotation("action", "reason")
                    withStyle(
                        SpanStyle(
                            color = Color(0xFFFCA943),
                            textDecoration = TextDecoration.Underline
                        )
                    ) {
                        append(viewReason)
                    }
                    pop()
                }
                Text(
                    text = ann,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600,
                    color = Color(0xFF615C55)
                )
            }
        }
    }
}

/**
 * In this preview LocalInspectionMode is true, so the screen creates its own nav controller
 * instead of needing the app's.
 */
@Preview
@Composable
fun AmwayHistoryScreenPreview() {
    GLBackground(
        modifier = Modifier.fillMaxSize()
    ) {
        AmwayHistoryScreen()
    }
}
