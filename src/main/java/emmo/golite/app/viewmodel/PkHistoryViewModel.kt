/*
 * Loads the user's PK history into a state flow and sends a verdictView request for a chosen
 * history item, each on viewModelScope. Each request builds a GLService through NetKits and maps
 * the response code to an ApiResponse inside apiRequest. Codes 1103 and 14033 also trigger a local
 * logout before the business error is returned. When isPreview is set, the flow starts with two
 * fixed sample items. loadPkHistory replaces the list with whatever non-null result apiRequest
 * yields. isLoading is Compose state with a private setter, and only loadPkHistory changes it.
 */
package emmo.golite.app.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import emmo.golite.app.F
import emmo.golite.app.entity.net.params.BaseParams
import emmo.golite.app.entity.net.params.ViewVerdictParams
import emmo.golite.app.entity.net.result.PkHistoryItem
import emmo.golite.app.entity.net.result.PkHistoryResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class PkHistoryViewModel(val isPreview: Boolean = false) : GLViewModel() {

    var isLoading by mutableStateOf(false)
        private set

    private val _historyData = MutableStateFlow(listOf<PkHistoryItem>()).apply {
        if (isPreview) this.value = listOf(
            PkHistoryItem(
                pkName = "喵喵喵",
                penalties = "瘦瘦瘦",
                startDate = "1734134400",
                endDate = "1767139200",
                winnerUserId = F.user.userId,
                winnerUsername = "喵喵喵",
                winnerAvatarUrl = "https://thirdwx.qlogo.cn/mmopen/vi_32/Q0j4TwGTfTJJKlibI5Y9uEz2Kh3b6kqMHABkdXrUUcibohzGxp6aZxKyAzwYEdPYEVW1icS08VUNhf2AagGyLibGibw/132",
                loserUsername = "哦哦哦哦哦...",
                loserAvatarUrl = "https://thirdwx.qlogo.cn/mmopen/vi_32/Q0j4TwGTfTJJKlibI5Y9uEz2Kh3b6kqMHABkdXrUUcibohzGxp6aZxKyAzwYEdPYEVW1icS08VUNhf2AagGyLibGibw/132",
                winnerScore = "999",
                winnerWeightStart = "80.0",
                winnerWeightEnd = "59.9",
                winerClockinDays = "21",
                loserUserId = "999",
                loserWeightStart = "100.0",
                loserWeightEnd = "98.0",
                loserClockinDays = "21"
            ),
            PkHistoryItem(
                pkName = "王五",
                penalties = "不瘦不归",
                startDate = "1738281600",
                endDate = "1740873600",
                winnerUserId = "other_id",
                winnerUsername = "赵六",
                winnerAvatarUrl = "",
                loserUsername = "王五",
                loserAvatarUrl = "",
                winnerScore = "1200",
                winnerWeightStart = "90.0",
                winnerWeightEnd = "82.5",
                winerClockinDays = "30",
                loserUserId = "800",
                loserWeightStart = "95.0",
                loserWeightEnd = "94.0",
                loserClockinDays = "25"
            )
        )
    }
    val historyData = _historyData.asStateFlow()

    fun loadPkHistory() {
        viewModelScope.launch {
            isLoading = true
            val result = apiRequest {
                try {
                    val service = NetKits.create(GLService::class.java)
                    val response = service.listPkRoom(BaseParams())
                    when (response.code) {
                        200 -> {
                            // A 200 with no data still counts as success, with an empty
                            // PkHistoryResult as the payload, so success never carries a null.
                            if (response.data == null) ApiResponse.Ok(PkHistoryResult(), response.msg)
                            else ApiResponse.Ok(response.data, response.msg)
                        }

                        1103, 14033 -> {// these codes end the local session
                            UserStore.localLogout()
                            ApiResponse.BizError(response.code, response.msg)
                        }
                        else -> ApiResponse.BizError(response.code, response.msg)
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown so that clearing viewModelScope stops the coroutine
                    // instead of reporting it as a failure. HTTP failures keep their status code;
                    // any other exception is reported with code 0.
                    if (e is CancellationException) throw e
                    if (e is HttpException) ApiResponse.OtherError(e.code(), e)
                    else ApiResponse.OtherError(0, e)
                }
            }
            // The flag is cleared before the result is checked, so it also drops when apiRequest
            // returns null. A null result leaves the current list untouched.
            isLoading = false
            result?.let { _historyData.value = it.pkVerdictList }
        }
    }

    fun viewVerdict(item: PkHistoryItem) {
        viewModelScope.launch {
            // Nothing in this method reads the result, so apart from a possible local logout, the
            // outcome changes no state held here.
            val result = apiRequest {
                try {
                    val service = NetKits.create(GLService::class.java)
                    // Missing ids are sent as empty strings; the request is still made.
                    val response = service.verdictView(ViewVerdictParams(item.pkVerdictId.orEmpty(), item.pkRoomId.orEmpty()))
                    when (response.code) {
                        200 -> {
                            // A 200 without data becomes an empty-string payload, so success never
                            // carries a null.
                            if (response.data == null) ApiResponse.Ok("", response.msg)
                            else ApiResponse.Ok(response.data, response.msg)
                        }
                        1103, 14033 -> {// these codes end the local session
                            UserStore.localLogout()
                            ApiResponse.BizError(response.code, response.msg)
                        }
                        else -> ApiResponse.BizError(response.code, response.msg)
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    if (e is HttpException) ApiResponse.OtherError(e.code(), e)
                    else ApiResponse.OtherError(0, e)
                }
            }
        }
    }
}
