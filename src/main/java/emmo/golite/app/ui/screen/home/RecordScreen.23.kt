package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import emmo.golite.app.view.GLBackground

// Preview of the record screen drawn on the app background.
@Preview
@Composable fun RecordScreenPreview() {
    GLBackground(modifier = Modifier.fillMaxSize()) {
        // Profile and animation scopes are passed as null so the preview renders without them, and
        // the navigation callbacks do nothing when tapped.
        RecordScreen(
            profile = null,
            sharedTransitionScope = null,
            animatedVisibilityScope = null,
            onNavigateSettings = {},
            onNavigateEat = {},
            onNavigateStretch = {},
            onNavigateCircumference = {},
            onNavigateSelfTalk = {},
            onNavigateAttach = {}
        )
    }
}
