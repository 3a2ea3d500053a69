/*
 * Holds a shared composable lambda that a lazy list uses as a trailing item for bottom spacing.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Being a single object, the same lambda instance is reused every time the list composes.
 */
object ComposableSingletonsRemindScreenKt {
    /**
     * 列表底部留白，并避开导航栏。
     */
    internal val `lambda$-798422681`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(130.dp).navigationBarsPadding())
    }
}
