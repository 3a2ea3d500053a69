/*
 * Builds the Vico marker for the home charts from three pieces: a text label, an optional
 * indicator in each series' colour and an axis guideline. Each piece comes from a Vico remember
 * helper, so it is kept across recompositions. Callers choose only the value formatter and whether
 * the dot is drawn.
 */
package emmo.golite.app.ui.screen.home.component.chart

import android.text.Layout
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import com.patrykandpatrick.vico.compose.cartesian.axis.rememberAxisGuidelineComponent
import com.patrykandpatrick.vico.compose.cartesian.marker.rememberDefaultCartesianMarker
import com.patrykandpatrick.vico.compose.common.component.rememberShapeComponent
import com.patrykandpatrick.vico.compose.common.component.rememberTextComponent
import com.patrykandpatrick.vico.compose.common.fill
import com.patrykandpatrick.vico.compose.common.insets
import com.patrykandpatrick.vico.core.cartesian.marker.CartesianMarker
import com.patrykandpatrick.vico.core.cartesian.marker.DefaultCartesianMarker
import com.patrykandpatrick.vico.core.common.Fill
import com.patrykandpatrick.vico.core.common.component.ShapeComponent
import com.patrykandpatrick.vico.core.common.component.TextComponent
import com.patrykandpatrick.vico.core.common.shape.CorneredShape
import com.patrykandpatrick.vico.core.common.shape.MarkerCorneredShape
import emmo.golite.app.ui.theme.colorGLBlack

/**
 * The charts' tap marker: the formatted text in a white bubble above the point, a dot in the
 * series colour on the point and a vertical guideline.
 */
@Composable
fun rememberMarker(
    valueFormatter: DefaultCartesianMarker.ValueFormatter = DefaultCartesianMarker.ValueFormatter.default(),
    showIndicator: Boolean = true,
): CartesianMarker {
    // MarkerCorneredShape gives the bubble a pointer toward the tapped point. The fixed minimum
    // width of 40 keeps a one- or two-character value from making a narrower bubble. The text sits
    // inside 8dp horizontal and 4dp vertical padding.
    val label = rememberTextComponent(
        color = colorGLBlack,
        textAlignment = Layout.Alignment.ALIGN_CENTER,
        padding = insets(8.dp, 4.dp),
        background = rememberShapeComponent(
            fill = fill(Color.White),
            shape = MarkerCorneredShape(CorneredShape.Corner.Rounded),
        ),
        minWidth = TextComponent.MinWidth.fixed(40f),
    )
    // The indicator is a lambda from a series colour to a pill-shaped component, so each line gets
    // a dot in its own colour. Passing null when showIndicator is false leaves only the label and
    // the guideline.
    return rememberDefaultCartesianMarker(
        label = label,
        valueFormatter = valueFormatter,
        indicator = if (showIndicator) {
            { color: Color -> ShapeComponent(Fill(color.toArgb()), CorneredShape.Pill) }
        } else null,
        indicatorSize = 10.dp,
        guideline = rememberAxisGuidelineComponent(),
    )
}
