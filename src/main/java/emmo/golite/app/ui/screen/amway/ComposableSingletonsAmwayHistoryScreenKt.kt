/*
 * Holds one cached composable lambda that draws AmwayHistoryScreen with null as its first
 * argument, wrapped in trace events when tracing is on; as an object field, the same lambda
 * instance is reused on every composition.
 */
package emmo.golite.app.ui.screen.amway

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal object `ComposableSingletons$AmwayHistoryScreenKt` {
  internal val `lambda$722927050`: Function2<Composer, Int, Unit> = composableLambdaInstance(722927050, false) { composer: Composer, changed: Int ->
      if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
        if (isTraceInProgress()) {
          traceEventStart(722927050, changed, -1,
              "emmo.golite.app.ui.screen.amway.ComposableSingletons\$AmwayHistoryScreenKt.lambda\$722927050.<anonymous> (AmwayHistoryScreen.kt:294)")
        }
        AmwayHistoryScreen(null, composer, 0, 1)
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      } else {
        composer.skipToGroupEnd()
      }
    } as Function2<Composer, Int, Unit>
}
