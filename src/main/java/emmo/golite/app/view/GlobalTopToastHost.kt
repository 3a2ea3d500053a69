/*
 * Draws every toast in GlobalTopToast as a stack at the top centre of a full-size box, sliding
 * each down into view and back up out of it. Each toast is marked visible through
 * ToastVisibilityController when it first appears, and is removed from both stores only after its
 * exit animation ends.
 */
package emmo.golite.app.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun GlobalTopToastHost(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        for (item in GlobalTopToast.toasts) {
            // Ties each toast's state and effects to its id, so removing one toast does not
            // restart the others.
            key(item.id) {
                val isVisible = ToastVisibilityController.isVisible(item.id)

                // Marks the toast visible once per id; the empty onDispose leaves controller state
                // untouched.
                DisposableEffect(item.id) {
                    ToastVisibilityController.show(item.id)
                    onDispose {

                    }
                }

                AnimatedVisibility(
                    visible = isVisible,
                    enter = slideInVertically(initialOffsetY = { -it }),
                    exit = slideOutVertically(targetOffsetY = { -it })
                ) {
                    // Runs once the exit animation has finished and the content leaves composition
                    DisposableEffect(item.id) {
                        // This cleanup also runs if the whole host leaves composition.
                        onDispose {
                            ToastVisibilityController.remove(item.id)
                            GlobalTopToast.remove(item)
                        }
                    }
                    // Keeps the toast below the status bar.
                    Box(Modifier.statusBarsPadding(), contentAlignment = Alignment.TopStart) {
                        item.content()
                    }
                }
            }
        }
    }
}
