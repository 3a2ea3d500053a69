/*
 * Keeps two fixed composable lambdas that each draw an 18 dp icon tinted with
 * CoachColor.textSecondary and labelled from a string resource: a copy icon and a share icon.
 */
package emmo.golite.app.ui.component

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import emmo.golite.app.R
import emmo.golite.app.ui.screen.coach.CoachColor

object ComposableSingletonsAIMessageBubbleKt {
  /**
   * Copy icon whose content description is read from R.string.ai_coach_copy at composition time.
   */
  internal val lambda1945025636: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Filled.ContentCopy,
        contentDescription = stringResource(R.string.ai_coach_copy),
        modifier = Modifier.size(18.dp),
        tint = CoachColor.textSecondary,
    )
  }

  /**
   * Share icon with the same size and tint as the copy icon, labelled by R.string.ai_coach_share.
   */
  internal val lambda1921535973: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Filled.Share,
        contentDescription = stringResource(R.string.ai_coach_share),
        modifier = Modifier.size(18.dp),
        tint = CoachColor.textSecondary,
    )
  }
}
