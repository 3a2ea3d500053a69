package emmo.golite.app.ui.screen.more

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import emmo.golite.app.view.GLBackground

@Composable
internal fun MyInfoScreen() {
    // The background fills all available space; the page itself is myInfoScreenContent.
    GLBackground(
        modifier = Modifier.fillMaxSize()
    ) {
        ComposableSingletonsMyInfoScreen.myInfoScreenContent()
    }
}

/**
 * The preview passes no arguments, since MyInfoScreen takes none.
 */
@Composable
@Preview
fun MyInfoScreenPreview() {
    MyInfoScreen()
}
