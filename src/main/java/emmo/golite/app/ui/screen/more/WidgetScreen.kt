/*
 * A Compose screen that shows a gallery of widget previews under a title bar with back and help
 * buttons. A lazy list holds two items: the WIDGET_INFO_SMALL previews in a grid of up to Count
 * per row, then the WIDGET_INFO_LARGE previews stacked at full width. The help button sets the
 * showHelp state, which opens a bottom sheet, and both ways of closing the sheet reset it.
 * SmallWidgetItem and LargeWidgetItem each draw a white rounded card with the preview image and a
 * centred caption below it; they differ only in how the card and image are sized.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.theme.colorGLBlack50
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLCircleButton
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.dialog.BottomConfirmDialog
import emmo.golite.base.view.CustomBottomSheet

/**
 * Items per row in the small-widget grid; it sets the row limit, the per-item weight and the gap
 * size, so all three change together.
 */
private const val Count = 3

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun WidgetScreen() {
    val controller = LocalNavController.current
    // Held with remember, so it survives recomposition but not a configuration change, after which
    // the sheet starts closed.
    val showHelp = remember { mutableStateOf(false) }
    GLBackground(Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
            // Keyed on controller, so the same back lambda is reused across recompositions and
            // rebuilt only if the nav controller changes.
            GLTitleBar(onBack = remember(controller) { { controller.popBackStack() } }) {
                GLCircleButton(iconRes = R.mipmap.ic_help, backgroundColor = Color(0xFFFBFBFB), padding = 8) {
                    showHelp.value = true
                }
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize().navigationBarsPadding(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                item {
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        maxItemsInEachRow = Count,
                        horizontalArrangement = Arrangement.spacedBy(16.dp * (Count - 1) / Count)
                    ) {
                        WIDGET_INFO_SMALL.forEach { info ->
                            key(info) {
                                SmallWidgetItem(
                                    modifier = Modifier.weight(1f / Count),
                                    widget = info,
                                )
                            }
                        }
                    }
                }
                item {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(24.dp)
                    ) {
                        WIDGET_INFO_LARGE.forEach { info ->
                            key(info) {
                                LargeWidgetItem(
                                    modifier = Modifier.fillMaxWidth(),
                                    widget = info,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    // Placed after GLBackground, so it is composed as a sibling on top of the screen, and its
    // visibility is driven only by showHelp.
    CustomBottomSheet(showHelp.value, onDismiss = { showHelp.value = false }) {
        // Both onConfirm and onClose clear showHelp, so either action dismisses the sheet.
        BottomConfirmDialog(
            title = stringResource(id = R.string.add_widget_title),
            message = stringResource(id = R.string.add_widget_subtitle),
            noText = null,
            yesText = stringResource(id = R.string.got_it),
            onConfirm = { showHelp.value = false },
            onClose = { showHelp.value = false },
        )
    }
}

@Composable
fun SmallWidgetItem(modifier: Modifier = Modifier, widget: WidgetInfo) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // fillMaxWidth then aspectRatio(1f) makes the card square, with its height equal to the
        // width the weight gives it. clip comes before background so the white fill is rounded,
        // and padding comes after it so the 8dp inset stays inside the white area.
        Column(
            modifier = Modifier.fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White)
                .padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // A null contentDescription marks the image as decorative for accessibility, and the
            // caption carries the meaning; Fit scales the whole preview into the square without
            // cropping.
            Image(
                painter = painterResource(id = widget.previewRes),
                modifier = Modifier.fillMaxSize(),
                contentDescription = null,
                contentScale = ContentScale.Fit,
            )
        }
        Text(
            modifier = Modifier.padding(top = 8.dp),
            text = stringResource(id = widget.descRes),
            style = TextStyle(
                color = colorGLBlack50,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.W600,
            ),
        )
    }
}

@Composable
fun LargeWidgetItem(modifier: Modifier = Modifier, widget: WidgetInfo) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // There is no aspectRatio here, so the card's height follows the image.
        Column(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(21.dp))
                .background(Color.White)
                .padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // FillWidth scales the preview to the card's inner width and lets its height follow
            // the image's own aspect ratio, so tall previews make tall cards.
            Image(
                painter = painterResource(id = widget.previewRes),
                modifier = Modifier.fillMaxWidth(),
                contentDescription = null,
                contentScale = ContentScale.FillWidth,
            )
        }
        Text(
            modifier = Modifier.padding(top = 8.dp),
            text = stringResource(id = widget.descRes),
            style = TextStyle(
                color = colorGLBlack50,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.W600,
            ),
        )
    }
}
