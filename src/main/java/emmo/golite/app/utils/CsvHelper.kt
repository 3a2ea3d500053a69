/*
 * Writes every weight record to a new CSV file in the app's external "csv" files directory and
 * returns that file's path. A header of localized column titles comes first, then one row per
 * record, with each value passed through kg2Unit and glDecimalString.
 */
package emmo.golite.app.utils

import com.opencsv.CSVWriter
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.diff
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.loadStringRes
import emmo.golite.base.extensions.toYmdHms
import emmo.golite.base.extensions.toYmdWithSeparator
import java.io.File
import java.io.FileWriter

object CsvHelper {

    fun exportWeightDataToCSV(): String {
        val destDir: File = F.app.getExternalFilesDir("csv")!!
        // The name joins the localized weight-record label with the current time from toYmdHms, so
        // each export creates a separate file unless two exports share the same formatted
        // timestamp.
        val fileName = destDir.path + File.separator + loadStringRes(R.string.weight_record) + "_" + System.currentTimeMillis().toYmdHms() + ".csv"
        val data = WeightRecord.getAllRecords()
        val writer = CSVWriter(FileWriter(fileName))

        // 写入CSV标题行
        val header =
            arrayOf(loadStringRes(R.string.date), loadStringRes(R.string.morning_1), loadStringRes(R.string.evening_1), loadStringRes(R.string.daily_change), loadStringRes(R.string.note))
        writer.writeNext(header)

        // 写入每条WeightRecord的数据行
        data.forEachIndexed { index, record ->
            val previousRecord = if (index == 0) null else data[index - 1]
            val row = arrayOf(
                record.date.toYmdWithSeparator("/"), record.morningValue.kg2Unit().glDecimalString(),
                record.eveningValue.kg2Unit().glDecimalString(), record.diff(previousRecord).kg2Unit().glDecimalString(), record.note
            )
            // With false, opencsv quotes only the fields that contain the separator, quote, escape
            // or newline characters, so dates and numbers are written bare.
            writer.writeNext(row, false) // 不带引号
        }
        writer.close()
        return fileName
    }
}
