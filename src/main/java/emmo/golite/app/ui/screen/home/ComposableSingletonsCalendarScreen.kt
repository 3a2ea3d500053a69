/*
 * Supplies two parameterless composable lambdas held as object vals. One is a 20 dp spacer typed
 * for a lazy list item scope. The other is a rounded dark pill that shows an icon, a gap and a
 * share label in a row.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.view.GLResImage

internal object `ComposableSingletons$CalendarScreenKt` {
  /**
   * The LazyItemScope receiver lets this be passed as a lazy list item body, though the body never
   * uses it.
   */
  internal val `lambda$_426204945`: @Composable LazyItemScope.() -> Unit = @Composable { ->
      Spacer(modifier = Modifier.size(20.dp))
  }

  /**
   * Background comes before padding, so the rounded fill also covers the 12 dp and 6 dp insets.
   */
  internal val `lambda$62483648`: @Composable () -> Unit = @Composable { ->
      Row(
        modifier = Modifier
          .background(color = colorResource(R.color.gl_black), shape = RoundedCornerShape(30.dp))
          .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.`CenterVertically`
      ) {
          // The icon tint and the label color are the same literal value, so change both together.
          GLResImage(
            R.mipmap.ic_share,
            modifier = Modifier.size(28.dp),
            color = Color(0xFFEE9A39)
          )

          Spacer(modifier = Modifier.size(5.dp))

          Text(
            text = stringResource(R.string.share),
            color = Color(0xFFEE9A39),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
          )
      }
  }
}
