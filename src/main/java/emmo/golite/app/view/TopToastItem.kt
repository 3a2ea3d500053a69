/*
 * Holds one toast's composable content, keyed by its creation time in milliseconds.
 */
package emmo.golite.app.view

import androidx.compose.runtime.Composable

data class TopToastItem(
    val id: Long = System.currentTimeMillis(),
    val content: @Composable () -> Unit
)
