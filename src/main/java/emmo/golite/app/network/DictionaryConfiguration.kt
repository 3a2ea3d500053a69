/*
 * Caches a server dictionary list and hands the cached copy to callers. getEntries refetches under
 * a mutex when the user token changed or the refresh deadline passed. A code 200 response with a
 * list replaces the cache and sets the deadline five minutes ahead; otherwise the deadline stays
 * thirty seconds ahead. Each call waits at most five seconds, then returns whatever list is
 * cached, which is empty at first.
 */
package emmo.golite.app.network

import android.os.SystemClock

import emmo.golite.app.entity.net.params.DictDataListParams
import emmo.golite.app.entity.net.result.DictData
import emmo.golite.app.utils.UserStore

import java.util.concurrent.CancellationException

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

object DictionaryConfiguration {
    
    @Volatile
    private var current: List<DictData> = emptyList()
    
    private val refreshMutex = Mutex()
    private var lastToken: String? = null
    private var nextRefreshAt = 0L

    private const val RETRY_INTERVAL_MS = 30_000L
    private const val REFRESH_INTERVAL_MS = 5 * 60_000L
    private const val FETCH_TIMEOUT_MS = 5_000L
    
    // 获取配置字典的内容
    suspend fun getEntries(): List<DictData> {
        withTimeoutOrNull(FETCH_TIMEOUT_MS) {
            refreshMutex.withLock {
                val now = SystemClock.elapsedRealtime()
                val token = UserStore.token
                // A changed token, including one that became null, forces a fetch before the
                // deadline.
                if (token != lastToken || now >= nextRefreshAt) {
                    lastToken = token
                    // The deadline is set before the call, so a failed or timed-out fetch waits
                    // thirty seconds before retrying.
                    nextRefreshAt = now + RETRY_INTERVAL_MS
                    try {
                        val result = NetKits.create(GLService::class.java)
                            .listDictDataByType(DictDataListParams())
                        result.data?.dictDataList?.let {
                            if (result.code == 200) {
                                current = it
                                nextRefreshAt = SystemClock.elapsedRealtime() + REFRESH_INTERVAL_MS
                            }
                        }
                    } catch (e: CancellationException) {
                        // Rethrown so that a timeout or cancellation still propagates and is not
                        // swallowed as a failed fetch.
                        throw e
                    } catch (_: Exception) {
                        return@withLock
                    }
                }
            }
        }
        return current
    }
}
