package emmo.golite.app.ui.screen.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.FoodMealRecord
import emmo.golite.app.entity.db.WorkoutRecord
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.viewmodel.HomeViewModel
import emmo.golite.app.viewmodel.RecordViewModel

// Calorie summary panel: derives intake, workout burn, remaining calories and the intake ratio
// for the selected day. In preview mode it uses local view models and sample values.
@Composable
fun CalorieBlock() {
    val preview = LocalInspectionMode.current
    val navController = if (preview) {
        rememberNavController()
    } else {
        LocalNavController.current
    }
    val recordVM = if (preview) {
        RecordViewModel(true)
    } else {
        // Activity-scoped, so this block shares view model state with other screens in the same
        // activity; the cast assumes the host is a ComponentActivity.
        viewModel<RecordViewModel>(LocalActivity.current as ComponentActivity)
    }
    val homeVM = if (preview) {
        HomeViewModel()
    } else {
        viewModel<HomeViewModel>(LocalActivity.current as ComponentActivity)
    }

    val selectedDay by recordVM.currentSelectDay.collectAsState()
    val target by recordVM.targetCalorie.collectAsState()
    // Keyed on selectedDay so the daily record is looked up again whenever the day changes; in
    // preview it stays null.
    val record by remember(selectedDay) {
        derivedStateOf {
            if (preview) {
                null
            } else {
                DailyRecord.getRecordByTime(selectedDay)
            }
        }
    }
    val foodCalorie by remember(record) {
        derivedStateOf {
            var count = 0
            // With no daily record, which is always the case in preview, the meals for id 0 are
            // summed.
            val records = FoodMealRecord.getRecordByDaily(record?.id ?: 0L)
            for (r in records) {
                count += r.calorie
            }
            count
        }
    }
    // Keyed only on the day, not on record: burn comes straight from the day's workouts.
    val workoutCalorie by remember(selectedDay) {
        derivedStateOf {
            if (preview) {
                100
            } else {
                var count = 0
                val records = WorkoutRecord.getDayRecordByTime(selectedDay)
                for (w in records) {
                    count += w.calorie
                }
                count
            }
        }
    }

    // Target minus intake plus burn, e.g. 2000 - 1500 + 300 = 800; negative once intake passes
    // target plus burn.
    val calorieLack by remember(target, foodCalorie, workoutCalorie) {
        derivedStateOf { target - foodCalorie + workoutCalorie }
    }

    // Intake over target plus burn, e.g. 1500 / (2000 + 300) ≈ 0.65; exceeds 1 when over budget,
    // and a zero denominator yields 0.
    val ratio by remember(foodCalorie, workoutCalorie, target) {
        derivedStateOf {
            val targetSupplement = target + workoutCalorie
            if (targetSupplement == 0) {
                0f
            } else {
                (foodCalorie.toFloat() / (target + workoutCalorie).toFloat())
            }
        }
    }

    Column(
        modifier = Modifier.padding(start = 15.dp, end = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CommonTitle(stringResource(R.string.calorie_panel))

        GLScaleClickable(
            onClick = {
                homeVM.showCaloriePlanDialog()
            },
        ) {
            CalorieBlockContent(
                navController,
                selectedDay,
                calorieLack,
                foodCalorie,
                workoutCalorie,
                ratio,
                target
            )
        }
    }
}
