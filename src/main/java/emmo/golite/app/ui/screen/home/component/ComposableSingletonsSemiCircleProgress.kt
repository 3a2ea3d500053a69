/*
 * Defines two RowScope composable lambdas, each stored once as a field, that show the add and
 * subtract labels for button content.
 */
package emmo.golite.app.ui.screen.home.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
@JvmField
internal val plusButtonLambda: @Composable RowScope.() -> Unit = { Text("加") }
@Suppress("ktlint:standard:function-naming")
@JvmField
internal val minusButtonLambda: @Composable RowScope.() -> Unit = { Text("减") }
