package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import emmo.golite.app.F
import emmo.golite.app.entity.db.CaffeineRecord
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.expand.navigateToVip
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.TitleBarDate
import emmo.golite.app.view.dialog.CustomWaterDialog
import emmo.golite.app.view.dialog.WaterDialogController
import emmo.golite.app.view.dialog.WheelDateDialog
import emmo.golite.app.viewmodel.CaffeineViewModel
import emmo.golite.base.extensions.dateWithCurrentTime
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.view.wheelpicker.utils.DateUtils

@Composable
private fun TitleBarSection(
    model: CaffeineViewModel,
    chooseDate: State<Long>,
    showDatePicker: (Boolean) -> Unit,
) {
    TitleBarDate(
        chooseDate = chooseDate.value,
        openWheelDialog = { showDatePicker(true) },
        chooseEarlierDay = { model.chooseDate = DateUtils.getDayTimeWithOffset(chooseDate.value, -1) },
        chooseLaterDay = { model.chooseDate = DateUtils.getDayTimeWithOffset(chooseDate.value, 1) },
    )
}

// "+" opens the custom amount dialog; any other item is an amount such as "95mg".
private fun onCaffeineAmountSelected(
    item: String,
    navController: NavHostController,
    showCaffeineDialog: (Boolean) -> Unit,
    chooseDate: State<Long>,
    showSuccess: (Boolean) -> Unit,
) {
    if (item == "+") {
        showCaffeineDialog(true)
    } else {
        // Only amounts from the list are gated here; "+" opens the dialog, whose add callback does
        // its own VIP check. Non-VIP users get no record.
        if (!F.isVip()) {
            navigateToVip(navController)
            return
        }
        // Strips the unit and parses the rest, so "95mg" gives 95.0. Any other form throws
        // NumberFormatException.
        val drinkMl = item.replace("mg", "").toDouble()
        // The time is the chosen day at the current clock time, and the record is filed under the
        // chosen day.
        val caffeineRecord = CaffeineRecord(
            caffeineTime = dateWithCurrentTime(chooseDate.value), caffeineAmount = drinkMl,
            recordDate = chooseDate.value.toYmd()
        )
        CaffeineRecord.addOrUpdate(caffeineRecord)
        // Shows the Double, so "95mg" reads "+95.0mg", unlike the dialog path's "+95mg".
        GlobalTopToast.showMessage("+${drinkMl}mg", "☕")
        showSuccess(true)
    }
}

@Composable
private fun ColumnScope.WheelDateSection(
    model: CaffeineViewModel,
    chooseDate: State<Long>,
    showDatePicker: (Boolean) -> Unit,
) {
    WheelDateDialog(
        currentTime = chooseDate.value,
        onDismiss = { showDatePicker(false) },
        onDateSelected = {
            model.chooseDate = it
            showDatePicker(false)
        }
    )
}

@Composable
private fun ColumnScope.CaffeineDialogSection(
    dialogController: CaffeineDialogController,
    navController: NavHostController,
    chooseDate: State<Long>,
    showCaffeineDialog: (Boolean) -> Unit,
    showTimeDialog: (Boolean) -> Unit,
    showSuccess: (Boolean) -> Unit,
) {
    CustomCaffeineDialog(
        date = dateWithCurrentTime(chooseDate.value),
        dialogController = dialogController,
        showCaffeineDialog = { showCaffeineDialog(false) },
        showTimeDialog = { showTimeDialog(true) },
        onCaffeineAdd = remember(navController) {
            { it: Int, time: Long ->
                if (!F.isVip()) {
                    navigateToVip(navController)
                } else {
                    // The dialog stays open on the VIP redirect and closes only when a record is
                    // saved.
                    showCaffeineDialog(false)
                    // recordDate comes from the picked time, so a time on another day files the
                    // record under that day.
                    val caffeineRecord = CaffeineRecord(
                        caffeineTime = time, caffeineAmount = it.toDouble(),
                        recordDate = time.toYmd()
                    )
                    CaffeineRecord.addOrUpdate(caffeineRecord)
                    GlobalTopToast.showMessage("+${it}mg", "☕")
                    showSuccess(true)
                }
            }
        },
    )
}

// showSuccess is the flag that the water sheet closes on dismiss and after adding a record.
@Composable
private fun ColumnScope.WaterDialogSection(
    dialogController: WaterDialogController,
    text: String,
    showSuccess: (Boolean) -> Unit,
    showWaterTimeDialog: (Boolean) -> Unit,
) {
    CustomWaterDialog(
        System.currentTimeMillis(),
        dialogController,
        { showSuccess(false) },
        { showWaterTimeDialog(true) },
        { amount: Int, time: Long ->
            showSuccess(false)
            val waterRecord = WaterRecord(
                waterTime = time, waterAmount = amount.toDouble(),
                recordDate = time.toYmd()
            )
            WaterRecord.addOrUpdate(waterRecord)
            GlobalTopToast.showMessage("+${amount}ml", "💧")
        },
        text,
    )
}
