/*
 * Supplies a reusable ConstrainScope lambda that places an element at the top-right corner of the
 * given avatar reference.
 */
package emmo.golite.app.ui.screen.home

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class AvatarConstraints(
    private val avatar: ConstrainedLayoutReference
) : (ConstrainScope.() -> Unit) {
    /**
     * Absolute edges ignore layout direction, so the element stays on the avatar's right even in
     * right-to-left layouts.
     */
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.apply {
            // 垂直底部 = 头像顶部
            bottom linkTo avatar.top
            // 水平靠左 = 头像靠右
            absoluteLeft linkTo avatar.absoluteRight
        }
    }
}
