/*
 * Wraps any composable in a Box that applies the caller's modifier with glScaleClick appended,
 * which receives the click handler.
 */
package emmo.golite.app.view

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import emmo.golite.app.expand.glScaleClick

@Composable
fun GLScaleClickable(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    Box(
        modifier = modifier.glScaleClick(onClick = onClick)
    ) {
        content()
    }
}
