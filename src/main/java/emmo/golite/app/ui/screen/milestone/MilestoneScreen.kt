/*
 * Builds the milestone (stage goal) screen from stored MilestoneRecord rows and the user's weight
 * data. fetchMilestonesGrouped compares each record's start and end dates with the current time
 * and splits the records into ongoing, upcoming and completed groups. MilestoneScreen keeps those
 * groups in remembered state and refetches them after a delete. MilestoneScreenContent and
 * MilestoneScreenContentBody draw a title bar, then either a pulsing empty state or a LazyColumn
 * of section headers and rows, with a "new goal" button pinned over the bottom. The two card
 * composables show kilogram values through WeightValueText and WeightDiffText, which convert with
 * kg2Unit and label with the unit from the app config, and they get a 0..1 fraction from
 * calculateMilestoneProgress; editing and creating goals lead to the VIP screen unless F.isVip()
 * is true.
 */
package emmo.golite.app.ui.screen.milestone

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.WeightUnit
import emmo.golite.app.entity.AppConfig
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.MilestoneRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.getPreferWeight
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.navigateToVip
import emmo.golite.app.ui.LocalAppConfig
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack40
import emmo.golite.app.ui.theme.colorGLGreen
import emmo.golite.app.ui.theme.colorGLGrey
import emmo.golite.app.ui.theme.colorGLOrange2
import emmo.golite.app.ui.theme.colorGLOrange3
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.view.BottomActionButton
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.RoundedCircularProgressIndicator
import emmo.golite.app.view.RoundedProgressBar
import emmo.golite.app.view.SectionTitle
import emmo.golite.base.extensions.toYmdCN
import emmo.golite.base.view.wheelpicker.utils.DateUtils
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max

/**
 * 数据获取逻辑
 */
private fun fetchMilestonesGrouped(): List<MilestoneListItem> {
    //当前时间戳
    val now = System.currentTimeMillis()
    // `now` is read once, so all three filters below judge every record against the same instant.
    // A record whose start or end equals `now` counts as ongoing, not as upcoming or completed.
    val allData = MilestoneRecord.getAll()

    //进行中阶段
    val ongoing = allData.filter { it.startDate <= now && it.endDate >= now }.sortedBy { it.startDate }

    //即将开始(未来)
    val upcoming = allData.filter { it.startDate > now }.sortedBy { it.startDate }

    //已结束(过去)
    val completed = allData.filter { it.endDate < now }.sortedByDescending { it.endDate }

    // Groups are emitted in a fixed order: ongoing, then upcoming, then completed. Ongoing and
    // upcoming are ordered by earliest start first, and completed by the most recently ended
    // first.
    val result = mutableListOf<MilestoneListItem>()

    //添加阶段头，只有列表不为空时才添加头部
    if (ongoing.isNotEmpty()) result.add(MilestoneListItem(MilestoneState.ONGOING, ongoing))
    // Each state is added at most once, and the list body relies on that because it builds its
    // header keys from the state alone.
    if (upcoming.isNotEmpty()) result.add(MilestoneListItem(MilestoneState.UPCOMING, upcoming))
    if (completed.isNotEmpty()) result.add(MilestoneListItem(MilestoneState.COMPLETED, completed))

    // With no records at all this is an empty list, which makes MilestoneScreenContentBody show
    // the empty-state animation instead of the LazyColumn.
    return result
}

/**
 * 辅助函数
 */
private fun calculateMilestoneProgress(
    currentWeight: Double?,
    startWeight: Double,
    targetWeight: Double,
    tolerance: Double = 0.1
): Float {
    // 1. 基础校验
    if (currentWeight == null || currentWeight <= 0) return 0f

    // 2. 判定模式
    val isWeightLoss = targetWeight < startWeight
    // When target equals start, neither flag is set and the maintenance branch below applies.
    val isWeightGain = targetWeight > startWeight

    // The result is always within 0..1. It is 0 for a missing or non-positive current weight, and
    // for the maintenance goal it is either exactly 0 or exactly 1.
    return when {
        // --- 情况 A: 减重目标 ---
        isWeightLoss -> {
            // The floor only keeps the divisor non-zero. Example: start 80, target 70, current 75
            // gives 5 / 10 = 0.5; current 82 gives a loss of -2, floored to 0, so 0; current 65
            // gives 15 / 10 = 1.5, clipped to 1.
            val totalToLose = (startWeight - targetWeight).coerceAtLeast(0.0001)
            val currentlyLost = (startWeight - currentWeight).coerceAtLeast(0.0)
            (currentlyLost / totalToLose).coerceIn(0.0, 1.0).toFloat()
        }

        // --- 情况 B: 增重目标 ---
        isWeightGain -> {
            // Mirrors the loss case. Example: start 50, target 55, current 53 gives 3 / 5 = 0.6; a
            // current weight below 50 gives 0.
            val totalToGain = (targetWeight - startWeight).coerceAtLeast(0.0001)
            val currentlyGained = (currentWeight - startWeight).coerceAtLeast(0.0)
            (currentlyGained / totalToGain).coerceIn(0.0, 1.0).toFloat()
        }

        // --- 情况 C: 体重维持目标 ---
        else -> {
            // The tolerance is compared with the raw difference, in the same units as the
            // arguments. Example: target 60 with current 60.08 gives a diff of 0.08, so 1; current
            // 60.2 gives 0.
            val diff = abs(currentWeight - targetWeight)
            if (diff <= tolerance) 1f else 0f
        }
    }
}

/**
 * 体重数字 + 小号单位
 */
@Composable
private fun WeightValueText(
    weightKg: Double,
    valueFontSize: Int = 20,
    unitFontSize: Int = 12,
    color: Color = colorGLOrange2,
) {
    // The number is converted with kg2Unit, but the unit label is looked up separately from
    // appConfig.weightUnit below, so the two must stay in step when either changes.
    val txt = weightKg.kg2Unit().glDecimalString()
    // In Compose previews LocalInspectionMode is true, and the fixed preview config is used
    // instead of LocalAppConfig.
    val appConfig = if (LocalInspectionMode.current) {
        // 预览模式：使用Provider提供的预览配置
        AppConfigProvider.previewAppConfig
    } else {
        LocalAppConfig.current
    }
    val unitConfig = appConfig.weightUnit
    // This `when` is an expression over every WeightUnit value, so adding a unit makes it fail to
    // compile until a branch is added. The same is true of the three identical lookups further
    // down.
    val unitStr = when (unitConfig) {
        WeightUnit.KG -> stringResource(R.string.kilogram_unit)
        WeightUnit.JIN -> stringResource(R.string.jin_unit)
        WeightUnit.POUND -> stringResource(R.string.pound_unit)
        WeightUnit.STONE -> stringResource(R.string.stone_unit)
    }
    // The number and the unit are separate spans joined by one unstyled space, so the unit can be
    // smaller and lighter than the value.
    Text(
        text = buildAnnotatedString {
            withStyle(
                SpanStyle(
                    color = color,
                    fontSize = valueFontSize.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = fontRoundedHeavy,
                )
            ) {
                append(txt)
            }
            append(" ")
            withStyle(
                SpanStyle(
                    color = color,
                    fontSize = unitFontSize.sp,
                    fontWeight = FontWeight.W600,
                )
            ) {
                append(unitStr)
            }
        }
    )
}

/**
 * Shows a signed weight change. A positive value is orange with an explicit "+", a negative value
 * is green with no sign added by this code, and zero (or NaN, since both comparisons fail) shows a
 * grey "-" with no unit.
 */
@Composable
private fun WeightDiffText(d: Double, size1: Int = 14, size2: Int = 10) {
    val config: AppConfig = if (LocalInspectionMode.current) AppConfigProvider.previewAppConfig
        else LocalAppConfig.current
    val unit = when (config.weightUnit) {
        WeightUnit.JIN -> stringResource(id = R.string.jin_unit)
        WeightUnit.KG -> stringResource(id = R.string.kilogram_unit)
        WeightUnit.POUND -> stringResource(id = R.string.pound_unit)
        WeightUnit.STONE -> stringResource(id = R.string.stone_unit)
    }
    when {
        // The value is converted with kg2Unit, so callers pass the difference in kilograms.
        d > 0 -> {
            val value = d.kg2Unit().glDecimalString()
            Text(text = buildAnnotatedString {
                withStyle(style = SpanStyle(
                    color = colorGLOrange2, fontSize = size1.sp, fontWeight = FontWeight.Bold,
                    fontFamily = fontRoundedBold
                )) { append("+${value}") }
                append(" ")
                withStyle(style = SpanStyle(
                    color = colorGLOrange2,
                    fontSize = size2.sp, fontWeight = FontWeight.Medium
                )) { append(unit) }
            })
        }
        // Unlike the positive branch, no prefix is prepended here; the text is whatever
        // glDecimalString produces for the negative converted value.
        d < 0 -> {
            val value = d.kg2Unit().glDecimalString()
            Text(text = buildAnnotatedString {
                withStyle(style = SpanStyle(color = colorGLGreen, fontSize = size1.sp, fontWeight = FontWeight.Bold, fontFamily = fontRoundedBold)) { append(value) }
                append(" ")
                withStyle(style = SpanStyle(color = colorGLGreen, fontSize = size2.sp, fontWeight = FontWeight.SemiBold)) { append(unit) }
            })
        }
        else -> Text("-", fontSize = size1.sp, color = Color(0xFFA0ADB6))
    }
}

/**
 * Stateful entry point. It owns the grouped list and wires navigation and deletion into the
 * stateless MilestoneScreenContent.
 */
@Composable
fun MilestoneScreen() {
    val controller = LocalNavController.current
    // `remember` has no keys, so the database is read only on first composition. Later
    // recompositions keep the stored list, and only reload() replaces it.
    val bridge = remember { mutableStateOf(fetchMilestonesGrouped()) }
    val milestoneGroups = bridge.value

    // Assigning a new list to the state makes every reader of `bridge.value` recompose with fresh
    // data.
    fun reload() {
        bridge.value = fetchMilestonesGrouped()
    }

    // onDelete removes the record and then reloads. Without the reload, the deleted row would stay
    // on screen because the remembered list is not refetched on its own.
    MilestoneScreenContent(
        milestoneGroups = milestoneGroups,
        onNavigateToEdit = { uuid ->
            if (!F.isVip()) {
                // Non-VIP users are sent to the VIP screen instead of the editor, both for editing
                // and for creating.
                controller.navigateToVip()
            } else {
                // Editing passes the record's uuid into the route, while the new-goal path below
                // builds the route with no argument.
                controller.navigate(Screen.MilestoneEdit.createRoute(uuid))
            }
        },
        onNavigateToNew = {
            if (!F.isVip()) {
                controller.navigateToVip()
            } else {
                controller.navigate(Screen.MilestoneEdit.createRoute())
            }
        },
        onDelete = { record ->
            MilestoneRecord.delete(record)
            reload()
        }
    )
}

/**
 * Stateless wrapper: it receives the groups and callbacks and only picks a nav controller before
 * handing off to the body.
 */
@Composable
fun MilestoneScreenContent(
    milestoneGroups: List<MilestoneListItem>,
    onNavigateToEdit: (String) -> Unit,
    onNavigateToNew: () -> Unit,
    onDelete: (MilestoneRecord) -> Unit,
) {
    // Previews get their own remembered controller, so the title bar's back action does not depend
    // on LocalNavController there.
    val controller = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    GLBackground(modifier = Modifier.fillMaxSize()) {
        // Row clicks are reduced to the record's uuid before reaching onNavigateToEdit, while
        // delete actions pass the whole record.
        MilestoneScreenContentBody(
            controller = controller,
            data = milestoneGroups,
            onAddClick = onNavigateToNew,
            onRecordClick = { onNavigateToEdit(it.uuid) },
            onRecordAction = onDelete
        )
    }
}

// Title bar, then either the pulsing empty state or the grouped milestone list,
// with the "new goal" button pinned to the bottom.
@Composable
fun MilestoneScreenContentBody(
  controller: NavHostController,
  data: List<MilestoneListItem>,
  onAddClick: () -> Unit,
  onRecordClick: (MilestoneRecord) -> Unit,
  onRecordAction: (MilestoneRecord) -> Unit
) {
  // The Box layers the bottom button over the column. Because the button is declared after the
  // column, it draws on top of the list.
  Box(
    modifier = Modifier.fillMaxSize()
  ) {
    Column(
      modifier = Modifier
          .fillMaxSize()
          .statusBarsPadding()
    ) {
      GLTitleBar(
        title = stringResource(R.string.milestone_stage_goal),
        onBack = { controller.popBackStack() }
      )
      
      // The empty check is on the group list, which fetchMilestonesGrouped leaves empty only when
      // there are no records at all.
      if (data.isEmpty()) {
        val infiniteTransition = rememberInfiniteTransition(label = "emptyAnim")
        // The scale runs linearly (easing t -> t) from 1 to 1.15 in 600 ms and back again. With
        // Reverse, one full pulse takes 1.2 s and repeats forever.
        val scale by infiniteTransition.animateFloat(
          initialValue = 1f,
          targetValue = 1.15f, // 放大倍数
          animationSpec = infiniteRepeatable(
            animation = tween(
              durationMillis = 600,
              easing = { t -> t },
            ),
            repeatMode = RepeatMode.Reverse
          ),
          label = "scale"
        )
        // The inner column is centred and then shifted up by 80 dp, so the empty message sits
        // above the visual middle.
        Box(modifier = Modifier.fillMaxSize()) {
          Column(
            modifier = Modifier
                .offset(y=(-80).dp)
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
          ) {
            // The scale is applied in graphicsLayer at draw time, so the image's 80 dp layout size
            // does not change and the text below does not move while it pulses.
            GLResImage(
              R.mipmap.ic_fire_progress_2,
              modifier = Modifier
                  .size(80.dp)
                  .graphicsLayer{
                    scaleX = scale
                    scaleY = scale
                  }
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
              text = stringResource(R.string.milestone_no_goal),
              color = colorGLOrange3,
              fontSize = 15.sp,
              fontWeight = FontWeight.W600,
              lineHeight = 19.sp,
              textAlign = TextAlign.Center
            )
          }
        }
      } else {
        // The content padding is added around all items, on top of the spacers inserted below.
        LazyColumn(
          contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
          modifier = Modifier.fillMaxSize()
        ) {
          // A leading 8 dp spacer adds to the vertical content padding above the first header.
          item { Spacer(modifier = Modifier.height(8.dp)) }
          
          // Lazy item keys must be unique across the whole list. Headers use "header_" plus the
          // state, and each state appears only once in the grouped data.
          data.forEach { item ->
            item(key = "header_${item.state}") {
              // This `when` covers all three MilestoneState values used by fetchMilestonesGrouped
              // to choose the section title.
              val text = when (item.state) {
                MilestoneState.ONGOING -> stringResource(R.string.milestone_in_progress)
                MilestoneState.UPCOMING -> stringResource(R.string.milestone_not_started)
                MilestoneState.COMPLETED -> stringResource(R.string.milestone_completed)
              }
              SectionTitle(text)
            }
            
            val list = item.list
            // Rows are keyed by uuid, so a uuid that appeared twice anywhere in the list would
            // break the key uniqueness LazyColumn requires. Each row is drawn by a
            // MilestoneListItem call given the group's list, the group and the index.
            items(
              count = list.size,
              key = { index -> list[index].uuid }
            ) { index ->
              MilestoneListItem(
                list,
                item,
                index,
                onClick = onRecordClick,
                onDelete = onRecordAction)
            }
            
            // Separates one group from the next header with 16 dp.
            item { Spacer(modifier = Modifier.height(16.dp)) }
          }
          
          // Room at the end so the last entries are not hidden behind the bottom button
          item { Spacer(modifier = Modifier.height(120.dp)) }
        }
      }
    }
    // Bottom padding of 30 dp plus the navigation bar inset places the button above the system
    // bar. The 120 dp trailing spacer in the list keeps the last card reachable behind it.
    BottomActionButton(
      icon =  R.mipmap.ic_home_record,
      text = stringResource(R.string.milestone_new_goal),
      modifier = Modifier
          .align(Alignment.BottomCenter)
          .padding(bottom = 30.dp)
          .navigationBarsPadding(),
      minWidth= 90.dp,
      onClick = onAddClick)
  }
}

// 进行中的里程碑卡片：天数、体重数据与进度条
@Composable
fun MilestoneOngoingItem(
    record: MilestoneRecord,
    currentWeight: Double? = WeightRecord.getNewestRecord().let { newest ->
        if (newest != null) newest.getPreferWeight() else F.user.safeUserInitialWeight()
    },
) {
    // If the caller omits currentWeight, the default reads the newest WeightRecord's preferred
    // weight and falls back to the user's initial weight when there is no record.
    val currentTime = System.currentTimeMillis()
    // Day count is whole elapsed days plus one, so the start day shows as D+1. Example: 36 hours
    // after start gives toDays 1, so D+2. toDays truncates toward zero and max floors the result
    // at 0: a start 5 hours ahead gives 1, and one 30 hours ahead gives 0.
    val durationDays = max(
        TimeUnit.MILLISECONDS.toDays(currentTime - record.startDate).toInt() + 1,
        0
    )

    Box(
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // 左侧：宽110dp，最小高度136dp
            Box(
                modifier = Modifier
                    .width(110.dp)
                    .fillMaxWidth()
                    .heightIn(min = 136.dp)
                    .background(color = Color(0xFFFAFAFA), RoundedCornerShape(20.dp)),
                contentAlignment = Alignment.Center
            ) {
                // Picks the flame stage from the day count: up to 10 days uses stage 0, 11 to 20
                // uses stage 1, and anything later uses stage 2.
                val iconRes = when {
                    durationDays <= 10 -> R.mipmap.ic_fire_progress_0
                    durationDays <= 20 -> R.mipmap.ic_fire_progress_1
                    else -> R.mipmap.ic_fire_progress_2
                }
                // Earlier stages are drawn larger, 2.1x and 1.3x against 1.0x. The scale is a
                // draw-time transform applied after size(35.dp), so the icon's layout slot stays
                // 35 dp while it appears bigger.
                val iconScale = when {
                    durationDays <= 10 -> 2.1f
                    durationDays <= 20 -> 1.3f
                    else -> 1.0f
                }
                // 图标居中显示，按天数缩放，位置上移12dp
                GLResImage(
                    iconRes,
                    modifier = Modifier
                        .size(35.dp)
                        .scale(iconScale)
                        .align(Alignment.Center)
                        .offset(y = (-12).dp)
                )

                // 底部文字
                Column(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Uses the same durationDays value that chose the icon above, so the label and
                    // the flame stage always agree.
                    Text(
                        text = "D+$durationDays",
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = fontRoundedBold,
                        lineHeight = 20.sp,
                        color = colorGLBlack,
                    )
                    Text(
                        text = stringResource(R.string.milestone_days_in_progress),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        color = colorGLBlack40,
                        lineHeight = 12.sp
                    )
                    // The bottom spacer lifts the two labels 12 dp off the bottom edge of the 136
                    // dp panel.
                    Spacer(Modifier.height(12.dp))
                }
            }

            Spacer(modifier = Modifier.width(12.dp))

            // 右侧：占满剩余宽度，最小高度136dp
            Column(modifier = Modifier
                .weight(1f)
                .heightIn(min = 136.dp)
            ) {
                // SpaceBetween puts the current weight at the left edge and the change from the
                // start weight at the right.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // 当前体重
                    if (currentWeight != null && currentWeight > 0) {
                        // Only a positive weight is shown. Null or non-positive values fall to the
                        // "--" branch, matching the guard in calculateMilestoneProgress.
                        val displayWeight = currentWeight.kg2Unit().glDecimalString()
                        val currentText = stringResource(R.string.milestone_current)
                        val appConfig = if (LocalInspectionMode.current) {
                            AppConfigProvider.previewAppConfig
                        } else {
                            LocalAppConfig.current
                        }
                        // The unit label follows the same preview/live config choice as
                        // WeightValueText.
                        val unitText = when (appConfig.weightUnit) {
                            WeightUnit.POUND -> stringResource(R.string.pound_unit)
                            WeightUnit.KG -> stringResource(R.string.kilogram_unit)
                            WeightUnit.JIN -> stringResource(R.string.jin_unit)
                            WeightUnit.STONE -> stringResource(R.string.stone_unit)
                        }
                        // Three spans: a grey label with a trailing space, then the orange value
                        // and the smaller orange unit, separated by one plain space.
                        Text(text = buildAnnotatedString {
                            withStyle(
                                SpanStyle(
                                    color = colorGLBlack40,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.W600
                                )
                            ) {
                                append("$currentText ")
                            }
                            withStyle(
                                SpanStyle(
                                    color = colorGLOrange2,
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = fontRoundedBold
                                )
                            ) {
                                append(displayWeight)
                            }
                            append(" ")
                            withStyle(
                                SpanStyle(
                                    color = colorGLOrange2,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.W600
                                )
                            ) {
                                append(unitText)
                            }
                        })
                    } else {
                        // Placeholder used when no valid current weight exists. No diff is shown
                        // next to it, because weightChange is null in that case.
                        Text(
                            text = "--",
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            color = colorGLOrange2,
                            fontFamily = fontRoundedBold
                        )
                    }
                    // 显示当前体重相对于起始体重的变化
                    val weightChange =
                        if (currentWeight != null && currentWeight > 0) currentWeight - record.startWeightKG else null
                    // The change is current minus start. Example: current 72 and start 75 give -3,
                    // shown in green by WeightDiffText after kg2Unit conversion.
                    weightChange?.let {
                        WeightDiffText(weightChange)
                    }
                }
                // Separates the weight row from the progress bar.
                Spacer(modifier = Modifier.height(8.dp))
                // 进度条显示距离初始目标的进度（随当前体重向目标靠近进度条上涨）
                val progress = calculateMilestoneProgress(
                    currentWeight,
                    record.startWeightKG,
                    record.targetWeightKG
                )
                // The bar receives the 0..1 fraction from calculateMilestoneProgress. A missing or
                // non-positive current weight yields 0, so the bar is empty.
                RoundedProgressBar(
                    progress = progress,
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .fillMaxWidth(),
                    height = 8.dp,
                    progressColor = colorGLOrange2,
                    trackColor = Color(0xFFF0F0F0)
                )

                // The weighted spacer takes up the leftover height of the column, which has a
                // minimum of 136 dp, pushing the start/target row and the dates to the bottom.
                Spacer(Modifier.weight(weight = 1f))
                // 起始体重 → 目标体重
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Start weight column. Its value comes from record.startWeightKG, the same
                    // base used for the diff and the progress.
                    Column(horizontalAlignment = Alignment.Start) {
                        // 起始体重
                        Text(
                            text = stringResource(R.string.milestone_initial),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W600,
                            color = colorGLBlack40
                        )
                        // The positional 20 and 12 are the value and unit font sizes.
                        WeightValueText(record.startWeightKG, 20, 12)
                    }
                    // Decorative arrow between start and target. Its content description is the
                    // fixed string "Checked".
                    Icon(
                        imageVector = Icons.Default.ArrowForward,
                        contentDescription = "Checked",
                        modifier = Modifier.size(20.dp),
                        tint = colorGLGrey
                    )
                    // Target weight column, laid out like the start column.
                    Column(horizontalAlignment = Alignment.Start) {
                        Text(
                            text = stringResource(R.string.milestone_target),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W600,
                            color = colorGLBlack40
                        )

                        // Same sizing as the start weight, so the two values line up.
                        WeightValueText(
                            record.targetWeightKG,
                            20,
                            12
                        )
                    }
                }
                // Small gap before the start–end date line.
                Spacer(Modifier.height(6.dp))
                // 底部文字显示日期跨度
                Text(
                    text = record.startDate.toYmdCN() + " - " + record.endDate.toYmdCN(),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.W500,
                    color = colorGLBlack40,
                )
            }
        }
    }
}

// Card that lists one milestone with its date range, start and target weights, and progress.
@Composable
fun MilestoneListItemCard(
    record: MilestoneRecord,
    state: MilestoneState,
    currentWeight: Double? = if (state == MilestoneState.COMPLETED) {
        // Only completed cards look up a weight by default, using the time
        // DateUtils.getDayEndByTime returns for endDate. Other states default to null, so they
        // show neither the stage weight row nor the progress circle.
        WeightRecord.getRecentRecord(DateUtils.getDayEndByTime(record.endDate))?.getPreferWeight()
    } else null,
) {
    // Inclusive day span. Example: an end 6 days 23 hours after the start gives toDays 6, so 7
    // days; identical start and end give 1.
    val days = TimeUnit.MILLISECONDS.toDays(record.endDate - record.startDate).toInt() + 1
    // The day count is inserted through a format string resource, so its wording and placement
    // come from the translations.
    val dateRange = "${record.startDate.toYmdCN()} - ${record.endDate.toYmdCN()} (${stringResource(R.string.milestone_date_days_format, days)})"

    // Stays null without a positive weight, which hides the progress circle below, not just
    // zeroing it.
    val progress = if (currentWeight != null && currentWeight > 0.0) {
        calculateMilestoneProgress(currentWeight, record.startWeightKG, record.targetWeightKG)
    } else null

    // The card fills the available width; all spacing comes from the 20 dp inner padding.
    Box(
        Modifier
            .fillMaxWidth()
    ) {
        // Content is stacked as the date range header, then the weight and progress row.
        Column(Modifier.padding(20.dp)) {
            // Date Range Header
            Text(
                text = dateRange,
                color = colorGLBlack,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = fontRoundedMedium,
            )

            // Gap between the date header and the main row.
            Spacer(Modifier.height(12.dp))

            // Main Content Row
            Row{
                // Left side: Weight details
                Column(Modifier.weight(1f)) {
                    // Start weight, arrow and target weight sit in one vertically centred row.
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Column {
                            Text(
                                text = stringResource(R.string.milestone_start),
                                color = colorGLBlack40,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W600,
                            )
                            // Start weight, shown at the same 20/12 sizes as the ongoing card.
                            WeightValueText(record.startWeightKG, valueFontSize = 20, unitFontSize = 12)
                        }
                        // The spacers around the arrow are 10 dp before and 12 dp after it.
                        Spacer(Modifier.width(10.dp))
                        // Same arrow icon and "Checked" description as the ongoing card.
                        Icon(
                            imageVector = Icons.Default.ArrowForward,
                            contentDescription = "Checked",
                            modifier = Modifier.size(20.dp),
                            tint = colorGLGrey
                        )
                        // Space between the arrow and the target column.
                        Spacer(Modifier.width(12.dp))
                        // Target column, laid out like the start column.
                        Column{
                            Text(
                                text = stringResource(R.string.milestone_target),
                                color = colorGLBlack40,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W600,
                            )
                            // Target weight in the same style as the start weight.
                            WeightValueText(record.targetWeightKG, valueFontSize = 20, unitFontSize = 12)
                        }
                    }

                    // Uses the same positivity test as `progress`, so the stage weight row and the
                    // progress value appear or disappear together.
                    if (currentWeight != null && currentWeight > 0.0) {
                        Spacer(Modifier.height(12.dp))
                        // The stage weight is converted with kg2Unit, like every other weight on
                        // this screen.
                        val stageValue = currentWeight.kg2Unit().glDecimalString()
                        val stageLabel = stringResource(R.string.milestone_stage_weight)
                        // In previews `AppConfigProvider.previewAppConfig` is used instead of
                        // `LocalAppConfig`.
                        val appConfig = if (LocalInspectionMode.current) AppConfigProvider.previewAppConfig else LocalAppConfig.current
                        // Exhaustive over WeightUnit; a new unit needs a branch here as well.
                        val unitLabel = when (appConfig.weightUnit) {
                            WeightUnit.JIN -> stringResource(R.string.jin_unit)
                            WeightUnit.KG -> stringResource(R.string.kilogram_unit)
                            WeightUnit.POUND -> stringResource(R.string.pound_unit)
                            WeightUnit.STONE -> stringResource(R.string.stone_unit)
                        }

                        // The stage weight text and the optional diff sit side by side, centred
                        // vertically.
                        Row(verticalAlignment =  Alignment.CenterVertically) {
                            // Label, value and unit spans, in the same layout as the current
                            // weight on the ongoing card.
                            Text(
                                text = buildAnnotatedString {
                                    withStyle(SpanStyle(color = colorGLBlack40, fontSize = 14.sp, fontWeight = FontWeight.W600)) {
                                        append("$stageLabel ")
                                    }
                                    withStyle(SpanStyle(color = colorGLOrange2, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = fontRoundedBold)) {
                                        append(stageValue)
                                    }
                                    append(" ")
                                    withStyle(SpanStyle(color = colorGLOrange2, fontSize = 12.sp, fontWeight = FontWeight.Medium)) {
                                        append(unitLabel)
                                    }
                                }
                            )

                            // A positive result means a gain from the start weight and a negative
                            // one a loss; WeightDiffText converts it to the display unit.
                            val weightDiff = currentWeight - record.startWeightKG
                            // An exact zero is skipped here; otherwise WeightDiffText would draw
                            // its "-" placeholder.
                            if (weightDiff != 0.0) {
                                // Gap between the stage weight and the diff.
                                Spacer(Modifier.width(8.dp))
                                // Colour and sign come from WeightDiffText's positive and negative
                                // branches.
                                WeightDiffText(weightDiff)
                            }
                        }
                    }
                }

                // Right side: Progress Circle
                if (state == MilestoneState.COMPLETED && progress != null) {
                    // A fixed 80 dp box holds either the flame icon or the ring with its centred
                    // text.
                    Box(
                        modifier = Modifier.size(80.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Progress is clipped to at most 1, so this branch means the goal was
                        // reached exactly or beyond. A maintenance goal within tolerance also
                        // lands here with exactly 1.
                        if (progress >= 1.0f) {
                            // Fire icon once the target is reached
                            GLResImage(
                                R.mipmap.ic_fire_progress_2,
                                modifier = Modifier.size(44.dp)
                            )
                        } else {
                            // The ring shows the fraction directly; it is only reached for values
                            // below 1.
                            RoundedCircularProgressIndicator(
                                progress = progress,
                                modifier = Modifier.size(80.dp),
                                backgroundColor = Color(0xFFF0F0F0),
                                color = colorGLOrange2,
                                strokeWidth = 6.dp
                            )
                            // The percentage and label are drawn centred over the ring.
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                // The percentage is truncated, not rounded: 0.876 shows as 87%,
                                // and because 1 switches to the icon, the ring never shows 100%.
                                Text(
                                    text = "${(progress * 100).toInt()}%",
                                    color = colorGLBlack,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    lineHeight = 14.sp
                                )
                                // Grey caption under the percentage.
                                Text(
                                    text = stringResource(R.string.milestone_progress),
                                    color = colorGLBlack40,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.W500,
                                    lineHeight = 12.sp
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
