/*
 * Keeps two parameterless composable lambdas as vals of one object, so each is created once and
 * shared by every caller. One draws a centered full-width "0" and the other an underlined,
 * horizontally padded reference label. Their output depends only on resources and a color
 * constant.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor

internal object `ComposableSingletons$CaffeineScreenKt` {
  /**
   * This has the same styling as the zero text in the record-options object, but the two are
   * separate values, so editing one leaves the other unchanged.
   */
  internal val `lambda$_1919428786`: @Composable () -> Unit = @Composable { ->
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

  /**
   * The color comes from GLColor rather than a resource, while the label text is looked up from
   * string resources on each composition.
   */
  internal val `lambda$_1234727173`: @Composable () -> Unit = @Composable { ->
      Text(
        modifier = Modifier.padding(horizontal = 16.dp),
        text = stringResource(R.string.caffeine_reference),
        color = GLColor.`coffee`,
        fontWeight = FontWeight.Medium,
        fontSize = 14.sp,
        textDecoration = TextDecoration.`Underline`
      )
  }
}
