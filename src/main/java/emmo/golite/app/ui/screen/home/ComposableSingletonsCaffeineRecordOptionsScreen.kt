/*
 * Holds one composable lambda that draws a fixed, centered, semibold "0" across the full width.
 * Keeping it in an object means every caller reuses the same stored lambda.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import emmo.golite.app.R

internal object `ComposableSingletons$CaffeineRecordOptionsScreenKt` {
  /**
   * Only the color comes from resources, and it is read each time this composes.
   */
  internal val `lambda$208053900`: @Composable () -> Unit = @Composable { ->
      Text(
        text = "0",
        modifier = Modifier.fillMaxWidth(),
        style = TextStyle(
          fontWeight = FontWeight.SemiBold,
          fontSize = 19.sp,
          textAlign = TextAlign.Center,
          color = colorResource(R.color.gl_black_40)
        ),
      )
  }
}
