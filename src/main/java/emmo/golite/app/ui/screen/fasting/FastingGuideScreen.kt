/*
 * Shows a full-screen, vertically scrolling fasting guide made of three stacked images under an
 * untitled title bar whose back action pops the navigation stack. The preview function renders the
 * same screen through the inspection-mode branch that supplies its own nav controller.
 */
package emmo.golite.app.ui.screen.fasting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.compose.rememberNavController

import emmo.golite.app.R
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar

@Composable
fun FastingGuideScreen() {
    // In inspection mode, which previews use, a freshly remembered controller is used; otherwise
    // the one provided through LocalNavController.
    val navController = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    GLBackground(modifier = Modifier.fillMaxSize()) {
        Column(
            Modifier.statusBarsPadding(),
        ) {
            // Remembering the back lambda keyed on the controller keeps the same instance across
            // recompositions.
            GLTitleBar(
                title = "", onBack = remember(navController) { { navController.popBackStack() } }
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                GLResImage(R.mipmap.fasting_guide_1)
                GLResImage(R.mipmap.fasting_guide_2)
                GLResImage(R.mipmap.fasting_guide_3)
                // Spacer sized by the navigation bar inset so the last image can scroll clear of
                // the system bar.
                Spacer(modifier = Modifier.navigationBarsPadding())
            }
        }
    }
}


@Preview
@Composable
fun FastingGuideScreenPreview() {
    FastingGuideScreen()
}
