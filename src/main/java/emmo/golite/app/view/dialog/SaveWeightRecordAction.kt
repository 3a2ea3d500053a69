/*
 * Suspending action that passes the stored weight record to WeightUploadUtils.uploadWeight. It
 * must run inside a coroutine and finishes when that call returns.
 */
package emmo.golite.app.view.dialog

import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.utils.pk.WeightUploadUtils

internal class SaveWeightRecordAction(
   private val saveWeightRecord: WeightRecord
) {

    suspend operator fun invoke() {
        WeightUploadUtils.uploadWeight(saveWeightRecord)
    }

}
