package emmo.golite.app.ui.screen.pk

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.net.result.PkHistoryItem
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack50
import emmo.golite.app.ui.theme.colorGLGreen
import emmo.golite.app.ui.theme.colorGLGrey
import emmo.golite.app.ui.theme.colorGLOrange
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLAvatar
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.ScreenLoading
import emmo.golite.app.viewmodel.PkHistoryViewModel
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@Composable
fun PkHistoryScreen() {
    val isPreview = LocalInspectionMode.current
    val navController = if (isPreview) rememberNavController() else LocalNavController.current
    // Inspection mode has no navigation host or ViewModel store, so the preview builds its own
    // controller and a preview ViewModel directly.
    val viewModel: PkHistoryViewModel = if (isPreview) {
        PkHistoryViewModel(isPreview = true)
    } else {
        viewModel()
    }
    val historyData by viewModel.historyData.collectAsState()
    
    // Keyed on Unit, so the load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadPkHistory()
    }

    ScreenLoading(isLoading = viewModel.isLoading) {
        GLBackground(Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
            ) {
                GLTitleBar(
                    title = stringResource(R.string.pk_history_title),
                    style = BackIconStyle.Back,
                    onBack = { navController.popBackStack() }
                )
                
                // The empty image appears only once loading has finished. While loading, the empty
                // list branch renders under the loading overlay, so the empty image does not flash
                // before the first result.
                if (historyData.isEmpty() && !viewModel.isLoading) {
                    // 空状态
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        GLResImage(
                            resId = R.mipmap.ic_empty,
                            modifier = Modifier.width(120.dp)
                        )
                    }
                } else {
                    // 列表内容
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(top = 8.dp, bottom = 20.dp)
                    ) {
                        items(historyData) { item ->
                            PkHistoryItem(item) {
                                // Opening a finished PK marks its verdict as viewed.
                                viewModel.viewVerdict(item)
                                OpenInProgressAction(item, navController).invoke()
                            }
                        }
                        // A trailing spacer adds the navigation bar inset after the last card, on
                        // top of the 20.dp bottom content padding.
                        item {
                            Spacer(modifier = Modifier.navigationBarsPadding())
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun PkHistoryItem(item: PkHistoryItem, onItemClick: () -> Unit) {
    // 判断获胜者是否是当前用户
    val isWinner = (item.winnerUserId ?: "") == F.user.userId
    val navController = LocalNavController.current
    
    // Keyed on the raw value, so the date is parsed again only when that field changes.
    val startDateStr = remember(item.startDate) { formatYmd(item.startDate) }
    val endDateStr = remember(item.endDate) { formatYmd(item.endDate) }
    
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .fillMaxWidth()
            .glScaleClick { onItemClick() }
            .background(Color.White, RoundedCornerShape(26.dp))
            .padding(16.dp)
    ) {
        Column {
            // 标题行
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.Bottom) {
                        // 挑战名称
                        Text(
                            text = item.pkName ?: "",
                            fontSize = 18.sp,
                            fontWeight = FontWeight.W600,
                            color = colorGLBlack
                        )
                        
                        // The weighted spacer pushes the win/lose badge to the far right of the
                        // title row.
                        Spacer(modifier = Modifier.weight(1f))
                        
                        // 胜利/失败标签
                        GLResImage(
                            resId = if (isWinner) R.mipmap.ic_pk_win else R.mipmap.ic_pk_lose,
                            modifier = Modifier.size(38.dp, 18.dp),
                        )
                    }
                    
                    Spacer(modifier = Modifier.height(3.dp))
                    
                    // 发起人信息
                    Text(
                        text = "${item.ownerName}${stringResource(R.string.pk_history_initiated_by)}  $startDateStr-$endDateStr",
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W600,
                        color = colorGLBlack50
                    )
                }
            }
            
            Spacer(modifier = Modifier.height(9.dp))
            
            // PK双方信息
            Row(
                modifier = Modifier.fillMaxWidth()
            ) {
                // 获胜者信息
                PlayerPanel(
                    modifier = Modifier.weight(1f),
                    username = item.winnerUsername ?: "",
                    avatarUrl = item.winnerAvatarUrl ?: "",
                    clockinDays = item.winerClockinDays?.toIntOrNull() ?: 0,
                    score = item.winnerScore ?: "0",
                    weightStart = item.winnerWeightStart?.toDoubleOrNull() ?: 0.0,
                    weightEnd = item.winnerWeightEnd?.toDoubleOrNull() ?: 0.0,
                    themeColor = colorGLOrange
                )
                
                // Both panels take weight(1f), so they split the width equally around this fixed
                // gap.
                Spacer(modifier = Modifier.width(11.dp))
                
                // 失败者信息
                PlayerPanel(
                    modifier = Modifier.weight(1f),
                    username = item.loserUsername ?: "",
                    avatarUrl = item.loserAvatarUrl ?: "",
                    clockinDays = item.loserClockinDays?.toIntOrNull() ?: 0,
                    score = item.loserScore ?: "0",
                    weightStart = item.loserWeightStart?.toDoubleOrNull() ?: 0.0,
                    weightEnd = item.loserWeightEnd?.toDoubleOrNull() ?: 0.0,
                    themeColor = colorGLGreen
                )
            }
        }
    }
}

@Composable
fun PlayerPanel(
    modifier: Modifier,
    username: String,
    avatarUrl: String,
    clockinDays: Int,
    score: String,
    weightStart: Double,
    weightEnd: Double,
    themeColor: Color
) {
    // A missing or non-numeric weight arrives as 0.0 and gives no change, so a panel never shows a
    // whole body weight as the change. With both present, 70.0 to 68.5 gives -1.5 kg before unit
    // conversion.
    val weightChange = if (weightStart > 0 && weightEnd > 0) weightEnd - weightStart else 0.0
    
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(Color(0xFFF8F8F8))
            .padding(12.dp)
    ) {
        // 用户信息行
        Row(verticalAlignment = Alignment.CenterVertically) {
            GLAvatar(
                avatarUrl = avatarUrl,
                modifier = Modifier.size(32.dp)
            )
            
            Spacer(modifier = Modifier.width(5.dp))
            
            Column {
                // Limited to one line with an ellipsis, so a long name cannot grow the panel's
                // height and misalign the two panels.
                Text(
                    text = username,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W800,
                    color = colorGLBlack,
                    lineHeight = 16.sp,
                    maxLines = 1,
                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
                )
                
                Spacer(modifier = Modifier.height(2.dp))
                
                Text(
                    text = stringResource(R.string.pk_history_clockin_days, clockinDays),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600,
                    color = colorGLGrey,
                    lineHeight = 14.sp
                )
            }
        }
        
        Spacer(modifier = Modifier.height(9.dp))
        
        // 统计数据行
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            // 成绩
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = score,
                    fontSize = 16.sp,
                    fontFamily = fontRoundedHeavy,
                    color = colorGLBlack
                )
                Text(
                    text = stringResource(R.string.pk_history_score),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600,
                    color = colorGLGrey,
                    lineHeight = 14.sp
                )
            }
            
            // 体重变化
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = (weightChange).kg2Unit().glDecimalString(),
                    fontSize = 16.sp,
                    fontFamily = fontRoundedHeavy,
                    color = themeColor
                )
                Text(
                    text = stringResource(R.string.pk_history_weight_change),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.W600,
                    color = colorGLBlack50,
                    lineHeight = 13.sp
                )
            }
        }
    }
}

/**
 * 格式化时间戳为 yyyy.MM.dd 格式
 */
private fun formatYmd(timestamp: String?): String {
    // Null or empty timestamps give an empty string, leaving just the "-" between the two dates.
    if (timestamp.isNullOrEmpty()) return ""
    
    return try {
        // The timestamp is read as whole seconds and scaled to milliseconds, e.g. "90" becomes
        // 90000 ms. A value that is not a plain integer makes toLong() throw, and the catch turns
        // that into an empty string instead of crashing the list.
        val instant = Instant.ofEpochMilli(timestamp.toLong() * 1000)
        // The day is taken in the device's time zone, so one timestamp can show a different date
        // on devices in other zones.
        val localDateTime = LocalDateTime.ofInstant(instant, ZoneId.systemDefault())
        localDateTime.format(DateTimeFormatter.ofPattern("yyyy.MM.dd"))
    } catch (e: Exception) {
        ""
    }
}

@Preview(showSystemUi = true, showBackground = true, device = "id:pixel")
@Composable
fun PkHistoryScreenPreview() {
    PkHistoryScreen()
}
