package emmo.golite.app.ui.screen.milestone

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.WeightUnit
import emmo.golite.app.entity.AppConfig
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.MilestoneRecord
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.navigateToVip
import emmo.golite.app.ui.LocalAppConfig
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLGreen
import emmo.golite.app.ui.theme.colorGLOrange2
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.view.GLBackground

@Composable
private fun WeightDiffText(d: Double, size1: Int = 14, size2: Int = 10) {
    // In previews the preview config replaces LocalAppConfig.
    val config: AppConfig = if (LocalInspectionMode.current) AppConfigProvider.previewAppConfig
        else LocalAppConfig.current
    // Exhaustive over WeightUnit, so adding a unit requires a label here.
    val unit = when (config.weightUnit) {
        WeightUnit.JIN -> stringResource(id = R.string.jin_unit)
        WeightUnit.KG -> stringResource(id = R.string.kilogram_unit)
        WeightUnit.POUND -> stringResource(id = R.string.pound_unit)
        WeightUnit.STONE -> stringResource(id = R.string.stone_unit)
    }
    when {
        // Only positive diffs get an explicit "+"; negative values are appended exactly as
        // formatted.
        d > 0 -> {
            val value = glDecimalString(kg2Unit(d))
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
        // Gains are orange and losses green, so a drop in weight reads as progress.
        d < 0 -> {
            val value = glDecimalString(kg2Unit(d))
            Text(text = buildAnnotatedString {
                withStyle(style = SpanStyle(color = colorGLGreen, fontSize = size1.sp, fontWeight = FontWeight.Bold, fontFamily = fontRoundedBold)) { append(value) }
                append(" ")
                withStyle(style = SpanStyle(color = colorGLGreen, fontSize = size2.sp, fontWeight = FontWeight.SemiBold)) { append(unit) }
            })
        }
        else -> Text("-", fontSize = size1.sp, color = Color(0xFFA0ADB6))
    }
}

@Composable
fun MilestoneScreen() {
    val controller = LocalNavController.current
    // Groups are fetched once per composition; only reload() after a delete refreshes them on this
    // screen.
    val bridge = remember { mutableStateOf(fetchMilestonesGrouped()) }
    val milestoneGroups = bridge.value

    fun reload() {
        bridge.value = fetchMilestonesGrouped()
    }

    MilestoneScreenContent(
        milestoneGroups = milestoneGroups,
        onNavigateToEdit = { uuid ->
            if (!F.isVip()) {
                controller.navigateToVip()
            } else {
                // Editing passes the record's uuid; a new milestone uses the bare route.
                controller.navigate(Screen.MilestoneEdit.createRoute(uuid))
            }
        },
        onNavigateToNew = {
            if (!F.isVip()) {
                controller.navigateToVip()
            } else {
                controller.navigate(Screen.MilestoneEdit.route)
            }
        },
        onDelete = { record ->
            MilestoneRecord.delete(record)
            reload()
        }
    )
}

@Composable
fun MilestoneScreenContent(
    milestoneGroups: List<MilestoneListItem>,
    onNavigateToEdit: (String) -> Unit,
    onNavigateToNew: () -> Unit,
    onDelete: (MilestoneRecord) -> Unit,
) {
    // Previews get their own remembered controller instead of LocalNavController.
    val controller = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    GLBackground(modifier = Modifier.fillMaxSize()) {
        MilestoneScreenContentBody(
            milestoneGroups = milestoneGroups,
            onNavigateToEdit = onNavigateToEdit,
            onNavigateToNew = onNavigateToNew,
            onDelete = onDelete,
            controller = controller
        )
    }
}
