/*
 * Holds one cached composable lambda that draws AmwayJoinScreen with null as its first argument,
 * wrapped in trace events when tracing is on; as an object field, the same lambda instance is
 * reused on every composition.
 */
package emmo.golite.app.ui.screen.amway

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal object `ComposableSingletons$AmwayJoinScreenKt` {
  internal val `lambda$2000591370`: Function2<Composer, Int, Unit> = composableLambdaInstance(2000591370, false) { composer: Composer, changed: Int ->
      if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
        if (isTraceInProgress()) {
          traceEventStart(2000591370, changed, -1,
              "emmo.golite.app.ui.screen.amway.ComposableSingletons\$AmwayJoinScreenKt.lambda\$2000591370.<anonymous> (AmwayJoinScreen.kt:274)")
        }
        AmwayJoinScreen(null, composer, 0, 1)
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      } else {
        composer.skipToGroupEnd()
      }
    } as Function2<Composer, Int, Unit>
}
