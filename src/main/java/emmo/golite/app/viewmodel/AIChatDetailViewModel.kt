/*
 * Holds the state of one AI coach chat room for the UI: it loads the room and its messages,
 * appends each user message, and then streams the AI reply into a placeholder message. The
 * placeholder is tied to a fresh UUID kept in streamingMessageUuid, and the deltas are collected
 * in streamingText. When the stream completes, fails or is stopped, the placeholder is replaced by
 * the stored message or removed, and the streaming flags are reset. Call loadRoom first, because
 * sending, renaming and deleting return early while no room is loaded.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import emmo.golite.app.entity.db.AIChatMessage
import emmo.golite.app.entity.db.AIChatRoom
import emmo.golite.app.network.ai.AIChatStreamingService
import emmo.golite.app.network.ai.AISourceType
import emmo.golite.app.network.ai.ChatTurn
import emmo.golite.app.network.ai.DataRange
import emmo.golite.app.ui.screen.coach.AITrainer
import emmo.golite.app.utils.UploadEventManager
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AIChatDetailViewModel : ViewModel() {
    // 当前聊天室
    private val _room = MutableStateFlow<AIChatRoom?>(null)
    val room: StateFlow<AIChatRoom?> = _room.asStateFlow()

    // 聊天室标题
    private val _roomTitle = MutableStateFlow("")
    val roomTitle: StateFlow<String> = _roomTitle.asStateFlow()

    // 聊天消息列表
    private val _messages = MutableStateFlow<List<AIChatMessage>>(emptyList())
    val messages: StateFlow<List<AIChatMessage>> = _messages.asStateFlow()

    // 是否正在流式输出
    private val _isStreaming = MutableStateFlow(false)
    val isStreaming: StateFlow<Boolean> = _isStreaming.asStateFlow()

    // 流式输出中的文本
    private val _streamingText = MutableStateFlow("")
    val streamingText: StateFlow<String> = _streamingText.asStateFlow()

    // 流式输出中的消息 UUID
    private val _streamingMessageUuid = MutableStateFlow("")
    /**
     * Empty until the first stream starts, then keeps the UUID of the latest placeholder; the
     * stream callbacks and stopStreaming find the placeholder by this value.
     */
    val streamingMessageUuid: StateFlow<String> = _streamingMessageUuid.asStateFlow()

    // 流式输出服务
    private val streamingService by lazy { AIChatStreamingService.getInstance() }

    // 流式输出中的 AI 消息
    private var currentAIMessage: AIChatMessage? = null

    // AI 数据源类型
    var aiSourceType: AISourceType = AISourceType.DEEPSEEK

    // 数据范围
    var dataRange: DataRange = DataRange.DAY

    /**
     * 加载聊天室
     */
    fun loadRoom(roomUuid: String) {
        viewModelScope.launch {
            // If fetchRoom returns null, nothing is updated and every flow keeps its previous
            // value.
            val room = AIChatRoom.fetchRoom(roomUuid)
            if (room != null) {
                _room.value = room
                _roomTitle.value = room.roomName
                // Runs in its own coroutine, so the message list is replaced after room and title
                // are already set.
                loadMessages(room)
            }
        }
    }

    /**
     * 加载消息列表
     */
    private fun loadMessages(room: AIChatRoom) {
        viewModelScope.launch {
            _messages.value = AIChatMessage.fetchMessages(room)
        }
    }

    /**
     * 发送用户消息
     * @param text 用户输入的文本
     * @param range 数据范围
     * @param onAIResponse AI 响应回调 (text: accumulated text)
     */
    fun sendUserMessage(
        text: String,
        range: DataRange = DataRange.DAY,
        onAIResponse: ((String) -> Unit)? = null
    ): AIChatMessage? {
        // The range is stored before the room and blank checks, so even a rejected call changes
        // the range used by later streams.
        dataRange = range
        val room = _room.value ?: return null
        if (text.isBlank()) return null

        // 上报 AI 教练使用埋点
        UploadEventManager.uploadEvent("AiCoachSendMessage", hashMapOf(
            "coachType" to getCurrentTrainer().trainerName
        ))

        // 保存用户消息
        val userMessage = AIChatMessage.addMessage(text.trim(), true, room)
        // Only the trimmed text is stored and shown, while startAIStreaming receives the untrimmed
        // text.
        _messages.value = _messages.value + userMessage

        // 开始 AI 流式输出
        startAIStreaming(text, onAIResponse)

        // Returns at once with the stored user message; the AI reply arrives later through the
        // flows and onAIResponse.
        return userMessage
    }

    /**
     * 开始 AI 流式输出
     */
    private fun startAIStreaming(userMessage: String, onAIResponse: ((String) -> Unit)?) {
        val room = _room.value ?: return

        // 获取教练类型
        val trainer = AITrainer.fromRawValue(room.trainer)

        // 构建历史记录
        val history = buildChatHistory().dropLast(1)

        // 生成新消息 UUID
        val newMessageUuid = UUID.randomUUID().toString()
        // Set before the placeholder is added, so the callbacks below and stopStreaming can find
        // that message by this UUID.
        _streamingMessageUuid.value = newMessageUuid
        _isStreaming.value = true
        _streamingText.value = ""

        // 创建占位 AI 消息
        val placeholderMessage = AIChatMessage(
            text = "",
            isMe = false,
            date = System.currentTimeMillis(),
            uuid = newMessageUuid,
            roomId = room.id
        )
        // The placeholder exists only in memory with empty text until one of the callbacks saves a
        // message under the same UUID.
        _messages.value = _messages.value + placeholderMessage
        currentAIMessage = null

        // 开始 AI 流式生成
        streamingService.startStreaming(
            message = userMessage,
            history = history,
            trainer = trainer,
            source = aiSourceType,
            range = dataRange,
            language = "zh-CN",
            onReceive = { delta ->
                // The service hands each delta; the message shows the text accumulated so far.
                val accumulatedText = _streamingText.value + delta
                // 更新流式文本
                _streamingText.value = accumulatedText
                onAIResponse?.invoke(accumulatedText)

                // 实时更新 AI 消息
                val messages = _messages.value.toMutableList()
                val index = messages.indexOfLast { it.uuid == newMessageUuid }
                if (index != -1) {
                    // Example: deltas "Hel" then "lo" make streamingText "Hel" and then "Hello",
                    // and each time the placeholder is replaced by a copy holding the accumulated
                    // text. If the placeholder is gone (index -1), only streamingText grows.
                    val updatedMessage = messages[index].copy(text = accumulatedText)
                    messages[index] = updatedMessage
                    _messages.value = messages
                }
            },
            onComplete = {
                viewModelScope.launch {
                    // 保存最终的 AI 消息
                    val finalText = _streamingText.value
                    val finalUuid = _streamingMessageUuid.value
                    // Saving under the placeholder's UUID keeps the message identity. A blank
                    // final text makes saveAIMessage return null, so the placeholder stays in the
                    // list with its current text.
                    val savedMessage = saveAIMessage(finalText, uuid = finalUuid)
                    if (savedMessage != null) {
                        // 替换占位消息为最终消息
                        val messages = _messages.value.toMutableList()
                        val index = messages.indexOfLast { it.uuid == _streamingMessageUuid.value }
                        if (index != -1) {
                            messages[index] = savedMessage
                            _messages.value = messages
                        } else {
                            // The saved message is appended if no list entry carries the UUID, so
                            // the saved reply is still shown.
                            _messages.value = _messages.value + savedMessage
                        }
                    }
                    // The flags are reset whether or not a message was saved.
                    _isStreaming.value = false
                    _streamingText.value = ""
                }
            },
            onError = { error ->
                viewModelScope.launch {
                    // The error text exists only when the error has a message; with a null message
                    // nothing is saved and the placeholder keeps any partial text it has.
                    val errorText = error.message?.let { "抱歉，出现了错误：$it" }
                    // 保存错误消息（无错误信息时不保存）
                    val savedMessage = errorText?.let { saveAIMessage(it, uuid = _streamingMessageUuid.value) }
                    if (savedMessage != null) {
                        // 替换占位消息为错误消息
                        val messages = _messages.value.toMutableList()
                        val index = messages.indexOfLast { it.uuid == _streamingMessageUuid.value }
                        if (index != -1) {
                            messages[index] = savedMessage
                            _messages.value = messages
                        } else {
                            _messages.value = _messages.value + savedMessage
                        }
                    }
                    // The reset matches onComplete, so the UI leaves streaming mode after a
                    // failure too.
                    _isStreaming.value = false
                    _streamingText.value = ""
                }
            }
        )
    }

    /**
     * 构建聊天历史记录
     */
    private fun buildChatHistory(): List<ChatTurn> {
        // Every message in the list becomes a turn, in list order; the caller drops the last turn,
        // the user message just appended, because it is sent separately as the message argument.
        return _messages.value.map {
            ChatTurn(
                role = if (it.isMe) ChatTurn.Role.USER else ChatTurn.Role.ASSISTANT,
                content = it.text
            )
        }
    }

    /**
     * 保存 AI 消息
     * @param text AI 回复文本
     * @param uuid 可选的消息 UUID，用于更新占位消息
     */
    private suspend fun saveAIMessage(text: String, uuid: String? = null): AIChatMessage? {
        val room = _room.value ?: return null
        // Blank text is never stored; callers treat the null result as "nothing to replace".
        if (text.isBlank()) return null

        return withContext(Dispatchers.IO) {
            // The write runs on the IO dispatcher and passes the UUID through, so the stored
            // message can take the placeholder's place.
            AIChatMessage.addMessage(text, false, room, uuid = uuid)
        }
    }

    /**
     * 停止流式输出
     */
    fun stopStreaming() {
        // The text and UUID are read right after stopping the service and before the coroutine
        // starts, so the saved reply is the text collected up to this call.
        streamingService.stop()

        // 保存当前已生成的文本
        val currentText = _streamingText.value
        val currentUuid = _streamingMessageUuid.value

        viewModelScope.launch {
            // Partial text is saved under the placeholder UUID; when nothing arrived, the empty
            // placeholder is dropped instead.
            if (currentText.isNotBlank()) {
                val savedMessage = saveAIMessage(currentText, uuid = currentUuid)
                if (savedMessage != null) {
                    // 替换占位消息为已保存的消息
                    val messages = _messages.value.toMutableList()
                    val index = messages.indexOfLast { it.uuid == currentUuid }
                    if (index != -1) {
                        messages[index] = savedMessage
                        _messages.value = messages
                    } else {
                        _messages.value = _messages.value + savedMessage
                    }
                }
            } else {
                // 如果没有生成任何文本，移除占位消息
                val messages = _messages.value.toMutableList()
                val index = messages.indexOfLast { it.uuid == currentUuid }
                if (index != -1) {
                    messages.removeAt(index)
                    _messages.value = messages
                }
            }
            _isStreaming.value = false
            _streamingText.value = ""
        }
    }

    /**
     * 重命名聊天室
     */
    fun renameRoom(newName: String): Boolean {
        val room = _room.value ?: return false
        // The rename is synchronous; the title flow changes only on success, and the room object
        // in the room flow is not replaced.
        val success = AIChatRoom.renameRoom(room, newName)
        if (success) {
            _roomTitle.value = newName
        }
        return success
    }

    /**
     * 删除聊天室
     */
    fun deleteRoom(): Boolean {
        val room = _room.value ?: return false
        // Only the result is returned; room, messages and title flows keep their values after
        // deletion.
        return AIChatRoom.deleteRoom(room)
    }

    /**
     * 设置是否正在流式输出
     */
    fun setStreaming(streaming: Boolean) {
        // Lets the UI set the flag directly, independent of the stream callbacks that also reset
        // it.
        _isStreaming.value = streaming
    }

    /**
     * 获取当前聊天室
     */
    fun getCurrentRoom(): AIChatRoom? {
        return _room.value
    }

    /**
     * 获取当前教练类型
     */
    fun getCurrentTrainer(): AITrainer {
        // With no room loaded this fallback trainer is used, for example in the send event's
        // coachType.
        val room = _room.value ?: return AITrainer.TRIANGLE_MAN
        return AITrainer.fromRawValue(room.trainer)
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the shared streaming service when the ViewModel is cleared; viewModelScope is
        // already cancelled at this point, so coroutines launched by the callbacks would not run.
        streamingService.stop()
    }
}
