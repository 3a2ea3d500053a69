/*
 * Holds the state of a PK ranking screen: a daily or weekly rank list, the current user's entry, a
 * loading flag and the room id. Each loadRankData call cancels the previous request, fetches the
 * list for the selected tab through apiRequest, and publishes the result only if that job is still
 * active. Switching tabs reloads the stored room id, while refresh passes an empty id so the id
 * from PKLocalStore is used. In preview mode the constructor fills six copies of one sample item
 * and makes no request.
 */
package emmo.golite.app.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import emmo.golite.app.entity.net.params.ListPkRankParams
import emmo.golite.app.entity.net.result.PkRankItem
import emmo.golite.app.entity.net.result.PkRankResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import emmo.golite.app.utils.pk.PKLocalStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import retrofit2.HttpException

class PkRankViewModel(
    val isPreview: Boolean = false,
) : GLViewModel() {

    // 加载状态
    var isLoading by mutableStateOf(true); private set

    // PK房间ID
    var pkRoomId by mutableStateOf(""); private set

    // 排行数据和我的排名
    private val _rankList = MutableStateFlow<List<PkRankItem>>(emptyList())
    val rankList: StateFlow<List<PkRankItem>> = _rankList.asStateFlow()
    private val _myRank = MutableStateFlow<PkRankItem?>(null)
    val myRank: StateFlow<PkRankItem?> = _myRank.asStateFlow()

    // 当前标签页索引 (0: 日榜, 1: 周榜)
    private val _currentTabIndex = MutableStateFlow(0)
    val currentTabIndex: StateFlow<Int> = _currentTabIndex.asStateFlow()

    // 最近一次排行请求
    private var loadJob: Job? = null

    // 设置当前标签页
    fun setCurrentTabIndex(index: Int) {
        // The index is set before reloading because loadRankData reads currentTabIndex to pick the
        // rank type.
        _currentTabIndex.value = index
        loadRankData(pkRoomId)
    }

    // 加载排行数据
    fun loadRankData(pkRoomId: String = "") {
        // An empty argument falls back to PKLocalStore, so refresh always reloads that id, while a
        // tab switch reuses the stored one.
        val actualPkRoomId = pkRoomId.ifEmpty { PKLocalStore.pkRoomId }
        this.pkRoomId = actualPkRoomId

        // 根据当前标签页确定排行类型
        val rankType = when (currentTabIndex.value) {
            // Any index other than 1 maps to "DAY", so an index of 2 requests the daily list.
            0 -> "DAY"
            1 -> "WEEK"
            else -> "DAY"
        }

        // Cancelling first means that after rapid tab switches only the newest request can write
        // results.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The spinner shows only while no rows exist, so later reloads keep the old list
            // visible.
            if (_rankList.value.isEmpty()) {
                isLoading = true
            }
            val result = apiRequest {
                try {
                    val api = NetKits.create<GLService>()
                    val entity = api.listPkRank(
                        ListPkRankParams(
                            rankType,
                            actualPkRoomId
                        )
                    )

                    when (entity.code) {
                        200 -> {
                            // A 200 response with null data becomes an instance built through its
                            // no-argument constructor.
                            ApiResponse.Ok(
                                entity.data ?: PkRankResult::class.java.newInstance(),
                                entity.msg
                            )
                        }

                        // Codes 1103 and 14033 clear the local login but still return a business
                        // error.
                        1103, 14033 -> {
                            // 处理登出
                            UserStore.localLogout()
                            ApiResponse.BizError(entity.code, entity.msg)
                        }

                        else -> {
                            ApiResponse.BizError(entity.code, entity.msg)
                        }
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown so the cancel above stops the coroutine instead of
                    // becoming an error result.
                    if (e is CancellationException) throw e
                    if (e is HttpException) {
                        ApiResponse.OtherError(e.code(), e)
                    } else {
                        // Non-HTTP failures carry code 0.
                        ApiResponse.OtherError(0, e)
                    }
                }
            }

            // A newer request supersedes this one.
            ensureActive()

            // The flag is cleared for errors as well as successes.
            isLoading = false

            // Only a PkRankResult updates the lists. Any other result keeps the previous rows and
            // rank.
            when (result) {
                is PkRankResult -> {
                    _rankList.value = result.rankList
                    _myRank.value = result.myRank
                }

                else -> {
                }
            }
        }
    }

    // 刷新数据
    fun refresh() {
        loadRankData()
    }

    init {
        // 如果是预览模式，使用预览数据
        if (isPreview) {
            val previewItem = PkRankItem(
                null,
                "预览房间",
                null,
                "预览用户",
                "https://cdn.example/preview-avatar.jpg",
                null,
                "预览对手",
                "https://cdn.example/preview-background.jpg",
                "1",
                "34.0"
            )
            val previewItems = listOf(
                previewItem,
                previewItem,
                previewItem,
                previewItem,
                previewItem,
                previewItem
            )

            _rankList.value = previewItems
            isLoading = false
        }
    }
}
