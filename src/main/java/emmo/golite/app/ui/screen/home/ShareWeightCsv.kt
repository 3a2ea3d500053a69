/*
 * Exports the weight data to a CSV file off the main thread, then hands that file to ShareUtils as
 * text/csv for the current activity.
 */
package emmo.golite.app.ui.screen.home

import emmo.golite.app.F
import emmo.golite.app.utils.CsvHelper
import emmo.golite.app.utils.ShareUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 分享体重csv文件
 */
internal suspend fun shareWeightCsv() {
    var filePath = ""
    // withContext returns only after the export finishes, so filePath is already assigned when the
    // check below runs.
    withContext(Dispatchers.IO) {
        filePath = CsvHelper.exportWeightDataToCSV()
    }
    // If the export returns an empty path, nothing is shared; sharing is also skipped when
    // F.activity is null.
    if (filePath.isNotEmpty()) {
        // 导出成功，提供分享选项
        // 调用分享功能
        F.activity?.let { activity ->
            val file = File(filePath)
            ShareUtils.shareFile(activity, file, "text/csv")
        }
    }
}
