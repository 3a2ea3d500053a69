/*
 * Holds one cached composable lambda that draws AmwayScreen, which takes no arguments besides the
 * composer and flags, inside optional trace events; the object field gives one reused instance.
 */
package emmo.golite.app.ui.screen.amway

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal object `ComposableSingletons$AmwayScreenKt` {
  internal val `lambda$21722270`: Function2<Composer, Int, Unit> = composableLambdaInstance(21722270, false) { composer: Composer, changed: Int ->
      if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
        if (isTraceInProgress()) {
          traceEventStart(21722270, changed, -1,
              "emmo.golite.app.ui.screen.amway.ComposableSingletons\$AmwayScreenKt.lambda\$21722270.<anonymous> (AmwayScreen.kt:154)")
        }
        AmwayScreen(composer, 0)
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      } else {
        composer.skipToGroupEnd()
      }
    } as Function2<Composer, Int, Unit>
}
