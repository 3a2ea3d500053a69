/*
 * Click callback that flips the record time between MORNING and NIGHT. It then shows a top toast
 * with the matching icon and label; any value other than MORNING switches to MORNING.
 */
package emmo.golite.app.view.dialog

import androidx.compose.runtime.MutableState
import emmo.golite.app.R
import emmo.golite.app.constant.WeightRecordTime
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.view.GlobalTopToast

internal class ToggleRecordTimeAction(
    private val recordTimeType: MutableState<WeightRecordTime>
) : () -> Unit {

    override fun invoke() {
        recordTimeType.value =
            if (recordTimeType.value == WeightRecordTime.MORNING) {
                WeightRecordTime.NIGHT
            } else {
                WeightRecordTime.MORNING
            }
        // Icon and label follow the new value. Toggling from MORNING sets NIGHT, which shows the
        // night icon with the evening text.
        val iconResId = if (recordTimeType.value == WeightRecordTime.MORNING) {
            R.mipmap.ic_day_hint
        } else {
            R.mipmap.ic_night_hint
        }
        val textResId = loadStringRes(if (recordTimeType.value == WeightRecordTime.MORNING) {
            R.string.morning
        } else {
            R.string.evening
        })
        // The label string is resolved when the toggle runs and is passed into
        // EditWeightHintContent as plain text.
        GlobalTopToast.show(EditWeightHintContent(iconResId, textResId))
    }

}
