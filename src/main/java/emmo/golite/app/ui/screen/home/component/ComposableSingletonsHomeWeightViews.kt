/*
 * Holds one shared composable lambda that renders WeightProgress with the clock time read each
 * time it runs.
 */
package emmo.golite.app.ui.screen.home.component

import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
@JvmField
internal val weightProgressLambda: @Composable () -> Unit = {
    WeightProgress(System.currentTimeMillis())
}
