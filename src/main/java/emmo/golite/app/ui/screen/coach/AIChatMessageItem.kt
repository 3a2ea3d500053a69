/*
 * Renders one chat message row in a lazy list, choosing the user bubble or the AI bubble by the
 * message's isMe flag. For AI messages it reads the two streaming State values. Because of these
 * reads the row recomposes when streaming starts or stops, or when the streaming uuid moves to
 * another message.
 */
package emmo.golite.app.ui.screen.coach

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import emmo.golite.app.entity.db.AIChatMessage
import emmo.golite.app.ui.component.AIMessageBubble
import emmo.golite.app.ui.component.UserMessageBubble
import emmo.golite.app.viewmodel.AIChatDetailViewModel

@Composable
internal fun LazyItemScope.AIChatMessageItem(
    index: Int,
    messages: List<AIChatMessage>,
    viewModel: AIChatDetailViewModel,
    isStreaming: State<Boolean>,
    streamingMessageUuid: State<String?>,
) {
    // index must lie within messages, or this lookup throws.
    val message = messages[index]
    val isUser = message.isMe
    
    if (isUser) {
        UserMessageBubble(
            message = message.text
        )
    } else {
        // 判断是否是流式消息（有消息UUID且正在流式传输）
        val isStreamingMessage = isStreaming.value && message.uuid == streamingMessageUuid.value
        
        // A message counts as streaming only when streaming is on and its uuid matches the
        // streaming uuid, and animation is turned off for that message. For example, with
        // streaming on but a different uuid the value is false, so the bubble animates.
        AIMessageBubble(
            message = if (message.text.isNotEmpty()) message.text else {
                // 如果消息文本为空但正在流式传输，显示空字符串
                if (isStreamingMessage) "" else message.text
            },
            trainer = viewModel.getCurrentTrainer(),
            isStreaming = isStreamingMessage,
            enableAnimation = !isStreamingMessage // 流式消息不启用动画
        )
    }
}
