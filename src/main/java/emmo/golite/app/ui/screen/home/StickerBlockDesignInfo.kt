/*
 * Holds only the measurer. Each time it is applied to a semantics receiver, it calls
 * setDesignInfoProvider with that measurer, so it fits wherever a SemanticsPropertyReceiver lambda
 * is taken.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer2
import androidx.constraintlayout.compose.setDesignInfoProvider

/**
 * 贴纸装饰设计信息回调
 *
 * 将 ConstraintLayout 测量器注册到语义树中，
 * 使布局预览工具能够获取设计信息。
 */
class StickerBlockDesignInfo(val measurer: Measurer2) :
    (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantic: SemanticsPropertyReceiver) {
        semantic.setDesignInfoProvider(measurer)
    }
}
