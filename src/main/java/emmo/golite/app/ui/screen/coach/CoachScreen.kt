/*
 * Chooses the coach entry page. The home page shows only when F.isVip() is true and a trainer has
 * been stored; otherwise the welcome page shows, and its button opens coach selection with
 * isFromChatHome false. The stored flag is read from MMKV directly on each composition, not
 * remembered.
 */
package emmo.golite.app.ui.screen.coach

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import emmo.golite.app.F
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.view.GLDarkBackground

@Composable
fun CoachScreen() {
    val navController = LocalNavController.current
    val hasSetTrainer = AITrainer.hasSetTrainer()

    GLDarkBackground(
        modifier = Modifier.fillMaxSize()
    ) {

        if (F.isVip() && hasSetTrainer) {
            CoachHomePage()
        } else {
            AiWelcomePage(
                onStartExperienceClick = {
                    navController.navigate(Screen.SelectCoach.createRoute(isFromChatHome = false))
                }
            )
        }
    }
}
