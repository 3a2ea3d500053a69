/*
 * Keeps two cached composable lambdas with a ColumnScope receiver, each drawing
 * AmwayTipSheetContent for a fixed AmwayInfo: one with status "2" and a vipCode, the other with
 * status "3" and a statusRemark. Both keep a do-nothing dismiss callback in the composer's
 * remembered slots so it survives recomposition, and both wrap the call in trace events while
 * tracing is on.
 */
package emmo.golite.app.ui.screen.amway

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import emmo.golite.app.entity.net.result.AmwayInfo

internal object `ComposableSingletons$AmwayTipSheetKt` {
  internal val `lambda$974900820`: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(974900820, false) { _: ColumnScope, `$composer`: Composer, `$dirty`: Int ->
      if (`$composer`.shouldExecute(`$dirty` and 17 != 16, `$dirty` and 1)) {
        if (isTraceInProgress()) {
          traceEventStart(974900820, `$dirty`, -1,
              "emmo.golite.app.ui.screen.amway.ComposableSingletons\$AmwayTipSheetKt.lambda\$974900820.<anonymous> (AmwayTipSheet.kt:141)")
        }
        // Remembered no-op dismiss callback
        var onDismiss = `$composer`.rememberedValue()
        // Composer.Empty means nothing is stored yet, so only the first composition creates and
        // stores the lambda; later passes get the same instance, which keeps the callback stable
        // for AmwayTipSheetContent.
        if (onDismiss === Composer.Empty) {
          onDismiss = {}
          `$composer`.updateRememberedValue(onDismiss)
        }
        AmwayTipSheetContent(
          AmwayInfo(
            status = "2",
            vipCode = "VIP2024ABCD",
          ),
          onDismiss as () -> Unit,
          `$composer`,
          48)
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      } else {
        `$composer`.skipToGroupEnd()
      }
    } as Function3<ColumnScope, Composer, Int, Unit>

  internal val `lambda$_1615586643`: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(-1615586643, false) { _: ColumnScope, `$composer`: Composer, `$dirty`: Int ->
      if (`$composer`.shouldExecute(`$dirty` and 17 != 16, `$dirty` and 1)) {
        if (isTraceInProgress()) {
          traceEventStart(-1615586643, `$dirty`, -1,
              "emmo.golite.app.ui.screen.amway.ComposableSingletons\$AmwayTipSheetKt.lambda\$-1615586643.<anonymous> (AmwayTipSheet.kt:156)")
        }
        // Remembered no-op dismiss callback
        var onDismiss = `$composer`.rememberedValue()
        if (onDismiss === Composer.Empty) {
          onDismiss = {}
          `$composer`.updateRememberedValue(onDismiss)
        }
        // Same flow as the first lambda, but status "3" comes with a statusRemark instead of a
        // vipCode.
        AmwayTipSheetContent(
          AmwayInfo(
            status = "3",
            statusRemark = "截图不清晰，请重新上传个人主页截图",
          ),
          onDismiss as () -> Unit,
          `$composer`,
          48)
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      } else {
        `$composer`.skipToGroupEnd()
      }
    } as Function3<ColumnScope, Composer, Int, Unit>
}
