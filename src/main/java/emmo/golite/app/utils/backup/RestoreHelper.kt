/*
 * Restores app data from a backup zip chosen by Uri: the archive is unpacked into a fresh cache
 * folder, then one JSON file per record type is read and merged into the ObjectBox boxes. Most
 * record types are matched by uuid, and a backup copy replaces a local one only when its timestamp
 * is strictly newer. Daily and weight records are also matched by ymd, and check-in records are
 * matched by ymd alone. The daily step fills an old-id to local-id map that the food-meal step
 * later reads, so that order must stay. The check-in observer is off for the whole run, and the
 * temp folder is always deleted.
 */
package emmo.golite.app.utils.backup

import android.net.Uri

import com.alibaba.fastjson.JSON

import emmo.golite.app.F
import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.db.CaffeineRecord
import emmo.golite.app.entity.db.CaffeineRecord_
import emmo.golite.app.entity.db.CheckInRecord
import emmo.golite.app.entity.db.CheckInRecord_
import emmo.golite.app.entity.db.CircumferenceRecord
import emmo.golite.app.entity.db.CircumferenceRecord_
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.DailyRecord_
import emmo.golite.app.entity.db.FastingRecord
import emmo.golite.app.entity.db.FastingRecord_
import emmo.golite.app.entity.db.FoodMealRecord
import emmo.golite.app.entity.db.FoodMealRecord_
import emmo.golite.app.entity.db.MilestoneRecord
import emmo.golite.app.entity.db.MilestoneRecord_
import emmo.golite.app.entity.db.SelfTalkRecord
import emmo.golite.app.entity.db.SelfTalkRecord_
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.entity.db.WaterRecord_
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.entity.db.WeightRecord_
import emmo.golite.app.entity.db.WorkoutRecord
import emmo.golite.app.entity.db.WorkoutRecord_
import emmo.golite.app.utils.CheckInManager

import java.io.File
import java.util.zip.ZipInputStream

/**
 * 恢复数据辅助类
 * 负责读取备份文件并同步到数据库（基于UUID处理冲突）
 */
object RestoreHelper {

    /**
     * Result handed back to the caller; on failure the message is the exception's message, or a
     * fixed text when there is none.
     */
    data class RestoreResult(val success: Boolean, val message: String)

    /**
     * Runs the whole restore in one call and never throws: unzip, then every per-type merge, with
     * each exception caught and turned into a failed RestoreResult.
     */
    fun restore(zipUri: Uri): RestoreResult {
        /**
         * The millisecond suffix gives each run its own folder under the app cache, so leftovers
         * from another run are not read.
         */
        val tempDir = File(F.app.cacheDir, "restore_${System.currentTimeMillis()}")
        if (!tempDir.exists()) tempDir.mkdirs()

        try {
            // Switched off before any write; the finally block turns it back on for every exit
            // path, including the early return below and any exception.
            CheckInManager.setObserverEnabled(false)

            // 1. Unzip
            F.app.contentResolver.openInputStream(zipUri)?.use { input ->
                ZipInputStream(input).use { zipIn ->
                    val basePath = tempDir.canonicalFile.toPath()
                    // Only file entries are expected. Each entry is written flat under tempDir
                    // using its entry name, so a per-type file is later found only when the name
                    // matches exactly, e.g. "DailyRecord.json".
                    var entry = zipIn.nextEntry
                    while (entry != null) {
                        val file = File(tempDir, entry.name)
                        // Keeps only entries whose canonical path stays under tempDir. An entry
                        // named "../x.json" resolves outside the folder and is not written, though
                        // its entry is still closed and the loop goes on.
                        if (file.canonicalFile.toPath().startsWith(basePath)) {
                            file.outputStream().use { output ->
                                zipIn.copyTo(output)
                            }
                        }
                        zipIn.closeEntry()
                        entry = zipIn.nextEntry
                    }
                }
            } ?: return RestoreResult(false, "Failed to open backup file")

            // 2. Import Data (UUID Based)

            // 记录旧Daily ID -> 新ID/现有ID 映射
            val dailyIdMap = mutableMapOf<Long, Long>()

            // Must run before restoreFoodMealRecords, because that step reads the dailyIdMap
            // entries filled here.
            restoreDailyRecords(tempDir, dailyIdMap)
            restoreCircumferenceRecords(tempDir)
            restoreFastingRecords(tempDir)
            restoreMilestoneRecords(tempDir)
            restoreWaterRecords(tempDir)
            restoreWeightRecords(tempDir)
            restoreWorkoutRecords(tempDir)
            // Reads dailyIdMap to point each meal at the local daily row that took over its backup
            // daily id.
            restoreFoodMealRecords(tempDir, dailyIdMap)
            // 恢复打卡记录
            restoreCheckInRecords(tempDir)
            // 恢复自言自语记录
            restoreSelfTalkRecords(tempDir)
            // 恢复咖啡因记录
            restoreCaffeineRecords(tempDir)

            // Reached only when every step finished; a type whose JSON file is missing or empty
            // counts as restored with nothing to merge.
            return RestoreResult(true, "Restore success")

        } catch (e: Exception) {
            e.printStackTrace()
            // A malformed JSON file or a failed put ends up here. Records already put by earlier
            // steps are not rolled back in this method.
            return RestoreResult(false, e.message ?: "Unknown error")
        } finally {
            // Runs on success, on the early return and on exceptions alike, so the unpacked JSON
            // never outlives the call.
            tempDir.deleteRecursively()
            CheckInManager.setObserverEnabled(true)
        }
    }

    /**
     * A missing file, blank text or a null parse result all give an empty list, so a backup
     * without a given type simply skips it. Text that is present but malformed makes parseArray
     * throw, which restore reports as a failure.
     */
    private fun <T> readRecordList(file: File, clazz: Class<T>): List<T> {
        if (!file.exists()) return emptyList()
        val json = file.readText()
        if (json.isBlank()) return emptyList()
        return JSON.parseArray(json, clazz) ?: emptyList()
    }

    // --- Daily ---
    private fun restoreDailyRecords(tempDir: File, dailyIdMap: MutableMap<Long, Long>) {
        // Merges daily rows by uuid first and then by ymd, keeping at most one row per day. Every
        // backup row, written or not, gets an entry in dailyIdMap.
        val list = readRecordList(File(tempDir, "DailyRecord.json"), DailyRecord::class.java)
        if (list.isEmpty()) return
        val box = DailyRecord.box

        for (record in list) {
            // Read before any reassignment, because record.id is overwritten below and the map key
            // must be the id the backup's meals refer to.
            val oldId = record.id // 备份数据里的 ID

            // 1. 优先检查 UUID (最核心的硬性标准)
            val existing = box.query(DailyRecord_.uuid.equal(record.uuid)).build().use { it.findFirst() }

            // For a matching uuid with backup updatedAt 2000 against local 1500, the row is
            // overwritten under the local id. With equal values, e.g. 1500 against 1500, the local
            // row is kept.
            if (existing != null) {
                // UUID 存在 -> 备份较新时更新数据
                if (record.updatedAt > existing.updatedAt) {
                    // Putting with the existing id overwrites that row in place instead of adding
                    // a second one.
                    record.id = existing.id // 保持原 ID 覆盖
                    box.put(record)
                }
                // 记录映射：旧ID -> 现有ID
                dailyIdMap[oldId] = existing.id
                // Skips the ymd check, since a uuid match already decided which local row this
                // backup row maps to.
                continue
            }

            // 2. UUID 不存在，检查 YMD (防止同一天出现两条记录的逻辑冲突)
            val conflictByDate = box.query(DailyRecord_.ymd.equal(record.ymd)).build().use { it.findFirst() }

            // A different uuid on the same day is treated as the same day's record. For example,
            // backup id 7 against local id 3 on that ymd maps 7 to 3, whether or not the backup
            // row wins.
            if (conflictByDate != null) {
                // YMD 冲突
                // 策略：备份较新时覆盖现有记录（沿用现有 ID）
                if (record.updatedAt > conflictByDate.updatedAt) {
                    record.id = conflictByDate.id // 核心：使用现有的 ID
                    box.put(record)
                }
                // 无论是否覆盖，都记录映射：告诉后续的 FoodMealRecord，原本指向 oldId 的数据，现在应该指向 conflictByDate.id
                dailyIdMap[oldId] = conflictByDate.id
            } else {
                // 3. 啥都没有 (全新数据) -> 新增 -> 清除 ID
                record.id = 0L
                // With id 0, put inserts the row and returns the newly assigned id, which becomes
                // the map target.
                val newId = box.put(record)
                // 记录映射：旧ID -> 新ID
                dailyIdMap[oldId] = newId
            }
        }
    }

    // --- Circumference ---
    private fun restoreCircumferenceRecords(tempDir: File) {
        // Pure uuid merge: unknown uuids are inserted with id reset to 0, and known ones are
        // overwritten only when the backup updatedAt is strictly greater.
        val list = readRecordList(File(tempDir, "CircumferenceRecord.json"), CircumferenceRecord::class.java)
        if (list.isEmpty()) return
        val box = CircumferenceRecord.box

        for (record in list) {
            val existing = box.query(CircumferenceRecord_.uuid.equal(record.uuid)).build().use { it.findFirst() }

            if (existing == null) {
                // Case A: 新数据 -> 重置ID -> 保存
                record.id = 0
                box.put(record)
            } else {
                // Case B: 冲突 -> 比较时间戳
                if (record.updatedAt > existing.updatedAt) {
                    // 备份数据更新 -> 覆盖
                    record.id = existing.id
                    box.put(record)
                }
            }
        }
    }

    // --- Fasting ---
    private fun restoreFastingRecords(tempDir: File) {
        // Same uuid-then-timestamp rule as the circumference step.
        val list = readRecordList(File(tempDir, "FastingRecord.json"), FastingRecord::class.java)
        if (list.isEmpty()) return
        val box = FastingRecord.box

        for (record in list) {
            val existing = box.query(FastingRecord_.uuid.equal(record.uuid)).build().use { it.findFirst() }
            if (existing == null) {
                record.id = 0
                box.put(record)
            } else if (record.updatedAt > existing.updatedAt) {
                record.id = existing.id
                box.put(record)
            }
        }
    }

    // --- Milestone ---
    private fun restoreMilestoneRecords(tempDir: File) {
        val list = readRecordList(File(tempDir, "MilestoneRecord.json"), MilestoneRecord::class.java)
        if (list.isEmpty()) return
        // The box comes straight from the store here rather than from a box property on the class,
        // but the merge rule is the same uuid-then-timestamp one.
        val box = ObjectBox.store.boxFor(MilestoneRecord::class.java)

        for (record in list) {
            val existing = box.query(MilestoneRecord_.uuid.equal(record.uuid)).build().use { it.findFirst() }
            if (existing == null) {
                record.id = 0
                box.put(record)
            } else if (record.updatedAt > existing.updatedAt) {
                record.id = existing.id
                box.put(record)
            }
        }
    }

    // --- Water ---
    private fun restoreWaterRecords(tempDir: File) {
        // Same uuid-then-timestamp rule; water entries get no extra day check.
        val list = readRecordList(File(tempDir, "WaterRecord.json"), WaterRecord::class.java)
        if (list.isEmpty()) return
        val box = WaterRecord.box

        for (record in list) {
            val existing = box.query(WaterRecord_.uuid.equal(record.uuid)).build().use { it.findFirst() }
            if (existing == null) {
                record.id = 0
                box.put(record)
            } else if (record.updatedAt > existing.updatedAt) {
                record.id = existing.id
                box.put(record)
            }
        }
    }

    // --- Weight ---
    private fun restoreWeightRecords(tempDir: File) {
        // Like the daily step, a uuid miss falls back to a ymd match so a day keeps a single
        // weight row, but no id map is kept.
        val list = readRecordList(File(tempDir, "WeightRecord.json"), WeightRecord::class.java)
        if (list.isEmpty()) return
        val box = WeightRecord.box

        for (record in list) {
            val existing = box.query(WeightRecord_.uuid.equal(record.uuid)).build().use { it.findFirst() }
            if (existing == null) {
                // Only the first row found for that ymd is compared and possibly overwritten.
                val sameDay = box.query(WeightRecord_.ymd.equal(record.ymd)).build().use { it.findFirst() }
                if (sameDay != null) {
                    // 日期冲突 -> 如果备份较新 -> 覆盖
                    if (record.updatedAt > sameDay.updatedAt) {
                        // The backup row takes over the local row's id, so the local uuid is
                        // replaced by the backup's.
                        record.id = sameDay.id
                        box.put(record)
                    }
                    // 如果本地较新，忽略 (保留本地)
                    // 这里不需要处理 map，因为 Weight 没有子表
                } else {
                    // 全新 -> 保存
                    record.id = 0
                    box.put(record)
                }
            } else {
                // UUID 冲突 -> 比较时间戳 -> 冲突解决
                if (record.updatedAt > existing.updatedAt) {
                    record.id = existing.id
                    box.put(record)
                }
            }
        }
    }

    // --- Workout ---
    private fun restoreWorkoutRecords(tempDir: File) {
        // Same uuid-then-timestamp rule as the circumference step.
        val list = readRecordList(File(tempDir, "WorkoutRecord.json"), WorkoutRecord::class.java)
        if (list.isEmpty()) return
        val box = WorkoutRecord.box

        for (record in list) {
            val existing = box.query(WorkoutRecord_.uuid.equal(record.uuid)).build().use { it.findFirst() }
            if (existing == null) {
                record.id = 0
                box.put(record)
            } else if (record.updatedAt > existing.updatedAt) {
                record.id = existing.id
                box.put(record)
            }
        }
    }

    // --- FoodMeal ---
    private fun restoreFoodMealRecords(tempDir: File, dailyIdMap: Map<Long, Long>) {
        // The timestamp field here is updateAt, not updatedAt. A row that loses the comparison is
        // skipped before any relinking.
        val list = readRecordList(File(tempDir, "FoodMealRecord.json"), FoodMealRecord::class.java)
        if (list.isEmpty()) return
        val box = FoodMealRecord.box

        for (record in list) {
            // 1. 获取备份文件中记录的“旧” DailyRecord ID
            val oldDailyId = record.dailyRecordId

            // 2. 检查 UUID
            val existing = box.query(FoodMealRecord_.uuid.equal(record.uuid)).build().use { it.findFirst() }

            if (existing == null) {
                // 新增
                record.id = 0
            } else {
                // 冲突
                if (record.updateAt > existing.updateAt) {
                    // The newer backup row keeps the local id, so put overwrites it; a tie or
                    // older value hits the continue below.
                    record.id = existing.id
                } else {
                    // 本地较新，跳过
                    continue
                }
            }

            // 3. 修正关联 ID (核心步骤)
            // 使用映射表查找新的 Daily ID
            val newDailyId = dailyIdMap[oldDailyId]

            // Both the plain id field and the ToOne target are set, so they agree. With no map
            // entry, the backup's daily id is stored unchanged.
            if (newDailyId != null) {
                record.dailyRecordId = newDailyId
                // 同时修改 ToOne 关联的 targetId
                record.dailyRecord.targetId = newDailyId
            }
            // 找不到映射时保留原关联 ID，记录照常保存

            box.put(record)
        }
    }

    // --- CheckIn ---
    private fun restoreCheckInRecords(tempDir: File) {
        // Check-ins are matched only by ymd, and the uuid is not consulted. The later createAt
        // wins, and a tie keeps the local row.
        val list = readRecordList(File(tempDir, "CheckInRecord.json"), CheckInRecord::class.java)
        if (list.isEmpty()) return
        val box = CheckInRecord.box

        for (record in list) {
            // 提取完整的 YMD 进行比较
            val impYmd = record.ymd

            val existing = box.query(CheckInRecord_.ymd.equal(impYmd)).build().use { it.findFirst() }

            // A winning backup row does not reuse the local id. The old row is removed and the new
            // one is inserted with a fresh id.
            if (existing != null) {
                // 冲突：比较创建时间
                if (record.createAt > existing.createAt) {
                    // 导入的更新 -> 替换现有的
                    box.remove(existing)
                    record.id = 0
                    box.put(record)
                }
                // 否则本地更新或相等，保留本地
            } else {
                // 无同日记录 -> 新增
                // 重置 ID 以防主键冲突
                record.id = 0
                box.put(record)
            }
        }
    }

    // --- SelfTalk ---
    private fun restoreSelfTalkRecords(tempDir: File) {
        // Same uuid-then-timestamp rule as the circumference step.
        val list = readRecordList(File(tempDir, "SelfTalkRecord.json"), SelfTalkRecord::class.java)
        if (list.isEmpty()) return
        val box = SelfTalkRecord.box

        for (record in list) {
            val existing = box.query(SelfTalkRecord_.uuid.equal(record.uuid)).build().use { it.findFirst() }

            if (existing == null) {
                // Case A: 新数据 -> 重置ID -> 保存
                record.id = 0
                box.put(record)
            } else {
                // Case B: 冲突 -> 比较时间戳
                if (record.updatedAt > existing.updatedAt) {
                    // 备份数据更新 -> 覆盖
                    record.id = existing.id
                    box.put(record)
                }
            }
        }
    }

    // --- Caffeine ---
    private fun restoreCaffeineRecords(tempDir: File) {
        // Same uuid-then-timestamp rule, and it runs last. A failure here still leaves every
        // earlier type already merged.
        val list = readRecordList(File(tempDir, "CaffeineRecord.json"), CaffeineRecord::class.java)
        if (list.isEmpty()) return
        val box = CaffeineRecord.box

        for (record in list) {
            val existing = box.query(CaffeineRecord_.uuid.equal(record.uuid)).build().use { it.findFirst() }

            if (existing == null) {
                // Case A: 新数据 -> 重置ID -> 保存
                record.id = 0
                box.put(record)
            } else {
                // Case B: 冲突 -> 比较时间戳
                if (record.updatedAt > existing.updatedAt) {
                    // 备份数据更新 -> 覆盖
                    record.id = existing.id
                    box.put(record)
                }
            }
        }
    }

}
