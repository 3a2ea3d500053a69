/*
 * Shows each PK room's verdict popup at most once: ids already shown are kept in a set loaded
 * lazily from MMKV as a JSON array and rewritten whole for each new id.
 */
package emmo.golite.app.utils

import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV

object PkVerdictHelper {

    private const val KEY_VERDICT_SHOWN_ROOM_IDS = "pk_verdict_shown_room_ids"

    /**
     * Missing or unparsable JSON falls back to an empty set instead of throwing.
     */
    private val shownVerdictRoomIds: MutableSet<String> by lazy {
        val cache = MMKV.defaultMMKV().decodeString(KEY_VERDICT_SHOWN_ROOM_IDS, "")
        val list: List<String>? = try {
            if (!cache.isNullOrEmpty()) {
                JSON.parseArray(cache, String::class.java)
            } else {
                null
            }
        } catch (_: Exception) {
            null
        }
        val set: MutableSet<String> = LinkedHashSet()
        if (list != null) {
            set.addAll(list)
        }
        set
    }

    /**
     * 检查并标记某个 PK 房间的结算弹窗是否应该显示（防止重复展示）。
     * 返回 true 表示可以显示弹窗。
     */
    fun shouldShowVerdict(roomId: String?): Boolean {
        if (roomId.isNullOrEmpty()) return false
        if (shownVerdictRoomIds.contains(roomId)) {
            L.d("PkVerdictHelper", "⚠️ 已显示过 pkRoomId=$roomId 的结算弹窗, 忽略")
            return false
        }
        // Marking before returning true makes later calls for this id return false, also after a
        // restart.
        markVerdictShown(roomId)
        return true
    }

    private fun markVerdictShown(roomId: String) {
        shownVerdictRoomIds.add(roomId)
        MMKV.defaultMMKV().encode(KEY_VERDICT_SHOWN_ROOM_IDS, JSON.toJSONString(shownVerdictRoomIds))
    }
}
