/*
 * Provides one shared constraint lambda that centers a header horizontally in its parent, 40 dp
 * below the parent's top.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

/**
 * A singleton object, because the lambda captures no state.
 */
private object HeaderConstraints : (ConstrainScope.() -> Unit) {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.apply {
            // 水平居中
            centerHorizontallyTo(parent)
            // 垂直顶部 = 父布局垂直顶部
            top.linkTo(parent.top, 40.dp)
        }
    }
}
