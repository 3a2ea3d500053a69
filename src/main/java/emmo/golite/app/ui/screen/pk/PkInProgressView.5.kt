package emmo.golite.app.ui.screen.pk

import android.graphics.Typeface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import emmo.golite.app.view.StrokeText
import emmo.golite.app.viewmodel.PkViewModel
import kotlinx.coroutines.delay

@Preview
@Composable
fun PkInProgressViewPreview() {
    PkInProgressView(PkViewModel())
}

@Composable
fun AnimatedScoreText(
    score: Int,
    textColor: Color,
    typeface: Typeface? = null,
    strokeColor: Color,
    modifier: Modifier = Modifier,
) {
    // Starts at 0, so the first composition counts up from zero; a score of 20 takes 20 × 50 ms =
    // 1 s to reach.
    var displayScore by remember { mutableStateOf(0) }
    // Step the displayed score one unit at a time toward the target score
    LaunchedEffect(score) {
        if (displayScore != score) {
            val increment = if (score > displayScore) 1 else -1
            while (displayScore != score) {
                displayScore += increment
                delay(50L) // 每步延迟 50ms
            }
        }
    }
    StrokeText(
        text = "$displayScore",
        textColor = textColor,
        strokeColor = strokeColor,
        typeface = typeface,
        modifier = modifier
    )
}
