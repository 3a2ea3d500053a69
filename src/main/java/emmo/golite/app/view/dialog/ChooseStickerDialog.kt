/*
 * Shows a sticker picker that fills the width and 80% of the height, backed by a StickerViewModel
 * for the given date. Previews build the model directly instead of going through the ViewModel
 * store. Otherwise the Compose viewModel API supplies a model scoped to the date, and
 * StickerContent renders the list and calls onDismiss when closed.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import emmo.golite.app.ui.screen.home.StickerContent
import emmo.golite.app.viewmodel.StickerViewModel
import emmo.golite.app.viewmodel.StickerViewModelFactory
import emmo.golite.base.extensions.toYmd

/**
 * 选择标签
 */
@Composable
fun ChooseStickerDialog(
    date: Long = System.currentTimeMillis(),
    onDismiss: () -> Unit
) {
    val viewModel = if (LocalInspectionMode.current) {
        // 在预览默认 viewModel
        StickerViewModel(date, true)
    } else {
        // Keyed by day, so each day gets its own model; the factory runs only on that day's first
        // creation.
        viewModel<StickerViewModel>(
            key = "sticker_${date.toYmd()}",
            factory = StickerViewModelFactory(date)
        )
    }

    // fillMaxHeight(0.8f) caps the box at 80% of the available height, so a long list scrolls
    // inside it instead of growing past it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.8f),
        contentAlignment = Alignment.TopStart
    ) {
        // The list modifier adds its own vertical scroll and navigation bar inset, so the last
        // stickers are not hidden behind the system bar. The 20dp top padding keeps the list clear
        // of the title.
        StickerContent(
            viewModel,
            titleModifier = Modifier.padding(top = 12.dp),
            listModifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(top = 20.dp),
            onClose = onDismiss
        )
    }
}

@Preview(showBackground = true)
@Composable
fun ChooseStickerDialogPreview() {
    // The empty trailing lambda is onDismiss, so closing does nothing in the preview.
    ChooseStickerDialog {

    }
}
