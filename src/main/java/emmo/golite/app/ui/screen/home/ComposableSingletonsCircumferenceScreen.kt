/*
 * Provides two spacer item bodies for lazy lists, each stored once in an object.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$CircumferenceScreenKt` {
  internal val `lambda$_1479268474`: @Composable LazyItemScope.() -> Unit = @Composable { ->
      Spacer(modifier = Modifier.height(20.dp))
  }

  /**
   * navigationBarsPadding comes first, so the 20 dp height is added on top of the navigation bar
   * inset.
   */
  internal val `lambda$_1134705115`: @Composable LazyItemScope.() -> Unit = @Composable { ->
      Spacer(modifier = Modifier.navigationBarsPadding().height(20.dp))
  }
}
