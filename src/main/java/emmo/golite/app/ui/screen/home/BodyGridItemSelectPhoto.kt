/*
 * Uploads a chosen body photo and saves its URL into the selected day's record. The loading flag
 * is turned on and the image is compressed and uploaded. On success, a record is created or copied
 * with the front or back photo field set. It is made the view model's current record and then
 * saved through addOrUpdate. On failure, the upload error is shown as a toast.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.State
import emmo.golite.app.constant.BodyType
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.utils.GLUploadHelper
import emmo.golite.app.utils.L
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.viewmodel.RecordViewModel
import emmo.golite.base.extensions.toYmd

internal suspend fun selectPhotoUpload(
    recordViewModel: RecordViewModel,
    photoPath: String,
    dailyRecord: State<DailyRecord?>,
    updateBodyType: State<BodyType>,
    currentSelectDay: State<Long>
) {
    recordViewModel.setIsShowUploadLoading(true)
    val result = GLUploadHelper.compressUploadImage(photoPath)
    if (result.isSuccess) {
        // With no record yet, a new one is built for the selected day. date holds the raw value,
        // ymd holds its formatted form, and only the photo field that matches the body type is
        // filled.
        if (dailyRecord.value == null) {
            //add
            val newRecord = if (updateBodyType.value == BodyType.FRONT) {
                DailyRecord(
                    date = currentSelectDay.value,
                    ymd = currentSelectDay.value.toYmd(),
                    frontPhoto = result.url
                )
            } else {
                DailyRecord(
                    date = currentSelectDay.value,
                    ymd = currentSelectDay.value.toYmd(),
                    backPhoto = result.url
                )
            }
            recordViewModel.setCurrentDailyRecord(newRecord)
            DailyRecord.addOrUpdate(newRecord)
        } else {
            // copy keeps every other field of the existing record, including the photo for the
            // other side.
            val newRecord = if (updateBodyType.value == BodyType.FRONT) {
                dailyRecord.value!!.copy(frontPhoto = result.url)
            } else {
                dailyRecord.value!!.copy(backPhoto = result.url)
            }
            L.d("newRecord:" + newRecord.toString() + " dailyRecord:" +dailyRecord.value.toString())
            recordViewModel.setCurrentDailyRecord(newRecord)
            DailyRecord.addOrUpdate(newRecord)
        }
    } else {
        GlobalTopToast.showMessage(result.error)
    }
    // This line is reached after both the success and the failure branch, so the loading indicator
    // is hidden whenever the call returns normally.
    recordViewModel.setIsShowUploadLoading(false)
}
