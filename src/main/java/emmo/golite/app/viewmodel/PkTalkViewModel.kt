/*
 * Holds the chat messages of one PK room as a StateFlow and fills it from three sources: paged
 * loads from listPkTalk, the record addPkTalk returns after a send, and live records pushed
 * through PKLocalStore.newTalkFlow. loadMessages fetches pages of 20, and each page is put in
 * front of what is already listed, while sent and pushed records go at the end. The pkRoomId set
 * by loadMessages decides which pushed records are kept, and together with loadGeneration it
 * decides whether a finished load may still be applied. Deleting removes a record from the list
 * once the server call yields a result.
 */
package emmo.golite.app.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import emmo.golite.app.entity.net.params.AddPkTalkParams
import emmo.golite.app.entity.net.params.DelPkTalkParams
import emmo.golite.app.entity.net.params.ListPkTalkParams
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.entity.net.result.PkTalkListResult
import emmo.golite.app.entity.net.result.PkTalkRecord
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import emmo.golite.app.utils.pk.PKLocalStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class PkTalkViewModel : GLViewModel() {
    private val _messages = MutableStateFlow<List<PkTalkRecord>>(emptyList())
    val messages: StateFlow<List<PkTalkRecord>> = _messages.asStateFlow()

    /**
     * Compose state that the UI can read; it also makes loadMessages return early while a page is
     * still in flight.
     */
    var isLoading by mutableStateOf(false)
    
    private var pkRoomId: String = ""
    /**
     * Raised on every room change; each load remembers the value it started with and drops its
     * result if the value has since moved on.
     */
    private var loadGeneration = 0
    /**
     * Page number that the next load will request; it starts at 1 and goes up by one for each page
     * that is applied.
     */
    var current = 1
    /**
     * Cleared when a page comes back with fewer than 20 records; a refresh or a room change sets
     * it back to true.
     */
    var hasMore = true

    init {
        viewModelScope.launch {
            // Collected for the lifetime of the ViewModel; a pushed record is added only if it
            // belongs to the room last given to loadMessages and its id is not already in the
            // list.
            PKLocalStore.newTalkFlow.collect { newRecord ->
                if (newRecord.pkRoomId == pkRoomId) {
                    if (messages.value.none { it.id == newRecord.id }) {
                        _messages.value = _messages.value + newRecord
                    }
                }
            }
        }
    }

    fun loadMessages(pkRoomId: String, isRefresh: Boolean = false) {
        val roomChanged = this.pkRoomId != pkRoomId
        this.pkRoomId = pkRoomId
        if (roomChanged) {
            // A different room discards any page still loading for the previous one.
            loadGeneration++
            isLoading = false
            current = 1
            hasMore = true
            _messages.value = emptyList()
        }
        // After a room change isLoading has just been cleared, so a new room always starts a load;
        // in any other case a load in flight makes this call do nothing.
        if (isLoading) return

        if (isRefresh) {
            current = 1
            hasMore = true
        } else if (!hasMore) {
            return
        }

        val generation = loadGeneration
        isLoading = true
        viewModelScope.launch {
            val res: PkTalkListResult? = apiRequest {
                try {
                    // The request reads current when the coroutine runs; its page size of 20 has
                    // to match the short-page check below.
                    val response = NetKits.create(GLService::class.java).listPkTalk(
                        ListPkTalkParams(
                            current,
                            20,
                            pkRoomId
                        )
                    )
                    when (response.code) {
                        200 -> {
                            if (response.data == null) {
                                // newInstance needs a no-arg constructor; if it throws, the catch
                                // below turns the failure into OtherError with code 0.
                                ApiResponse.Ok(PkTalkListResult::class.java.newInstance(), response.msg)
                            } else {
                                ApiResponse.Ok(response.data, response.msg)
                            }
                        }
                        // These two codes also log the user out locally before the error is
                        // reported.
                        1103, 14033 -> {
                            UserStore.localLogout()
                            ApiResponse.BizError(response.code, response.msg)
                        }
                        else -> ApiResponse.BizError(response.code, response.msg)
                    }
                } catch (ex: Exception) {
                    // Rethrowing lets coroutine cancellation, for example when viewModelScope is
                    // cleared, stop the coroutine instead of becoming an error result.
                    if (ex is CancellationException) throw ex
                    if (ex is HttpException) {
                        ApiResponse.OtherError(ex.code(), ex)
                    } else {
                        ApiResponse.OtherError(0, ex)
                    }
                }
            }

            // A load started for an earlier room stops here without touching messages, current or
            // isLoading; the room change has already reset isLoading for the new room's load.
            if (generation != loadGeneration) return@launch

            if (res != null) {
                val records = res.records ?: emptyList()
                // Example: a page of 13 records is short, so hasMore becomes false and later calls
                // without refresh return early.
                if (records.size < 20) {
                    hasMore = false
                }
                
                // Reverse the fetched page and place it before the messages already loaded.
                val newMessages = records.reversed()
                // Example: a page [r3, r2, r1] becomes [r1, r2, r3], and with [r4, r5] already
                // loaded the list becomes [r1, r2, r3, r4, r5]; a refresh replaces the list with
                // the page alone.
                _messages.value = if (isRefresh) newMessages else newMessages + _messages.value
                current++
            }
            // Also reached when res is null, so a load that failed can be tried again.
            isLoading = false
        }
    }

    fun sendMessage(pkRoomId: String, content: String, onSendSuccess: () -> Unit) {
        // Content that is empty or only whitespace sends nothing, and onSendSuccess is not called.
        if (content.isBlank()) return

        viewModelScope.launch {
            val res: PkTalkRecord? = apiRequest {
                try {
                    val response = NetKits.create(GLService::class.java).addPkTalk(
                        AddPkTalkParams(
                            pkRoomId,
                            content
                        )
                    )
                    when (response.code) {
                        200 -> {
                            if (response.data == null) {
                                ApiResponse.Ok(PkTalkRecord::class.java.newInstance(), response.msg)
                            } else {
                                ApiResponse.Ok(response.data, response.msg)
                            }
                        }
                        1103, 14033 -> {
                            UserStore.localLogout()
                            ApiResponse.BizError(response.code, response.msg)
                        }
                        else -> ApiResponse.BizError(response.code, response.msg)
                    }
                } catch (ex: Exception) {
                    if (ex is CancellationException) throw ex
                    if (ex is HttpException) {
                        ApiResponse.OtherError(ex.code(), ex)
                    } else {
                        ApiResponse.OtherError(0, ex)
                    }
                }
            }

            if (res != null) {
                // Add to local message list if the API call is successful
                _messages.value = _messages.value + res
                // Called only after the returned record has been appended; a null result skips it.
                onSendSuccess()
            }
        }
    }

    fun deleteMessage(messageId: String) {
        viewModelScope.launch {
            val res: EmptyResult? = apiRequest {
                try {
                    val response = NetKits.create(GLService::class.java).delPkTalk(
                        DelPkTalkParams(messageId)
                    )
                    when (response.code) {
                        200 -> {
                            if (response.data == null) {
                                ApiResponse.Ok(EmptyResult::class.java.newInstance(), response.msg)
                            } else {
                                ApiResponse.Ok(response.data, response.msg)
                            }
                        }
                        1103, 14033 -> {
                            UserStore.localLogout()
                            ApiResponse.BizError(response.code, response.msg)
                        }
                        else -> ApiResponse.BizError(response.code, response.msg)
                    }
                } catch (ex: Exception) {
                    if (ex is CancellationException) throw ex
                    if (ex is HttpException) {
                        ApiResponse.OtherError(ex.code(), ex)
                    } else {
                        ApiResponse.OtherError(0, ex)
                    }
                }
            }
            
            if (res != null) {
                // Runs only when res is non-null; if the call yields no result, the list stays as
                // it was.
                _messages.value = _messages.value.filter { it.id != messageId }
            }
        }
    }
}
