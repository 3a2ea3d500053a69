package emmo.golite.app

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app starts from its manifest (GoLiteApplication, then MainActivity) to its first screen.
 * Run alone, it is the README's start command: it prints the route and the texts on screen and
 * writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class AppStartTest {
    init {
        AppDriver.startServer()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun freshInstallOpensTheGuide() {
        rule.waitUntil(10_000) {
            rule.onAllNodes(androidx.compose.ui.test.hasText("Record your weight, simply and fast")).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText("Log my weight").assertExists()
        val route = AppDriver.currentRoute(rule.activity)
        val shot = AppDriver.screenshot(rule, "start")
        println("route: $route")
        println("texts: " + AppDriver.texts(rule).joinToString(" | "))
        println("screenshot: ${shot.absolutePath}")
        assertEquals("guide", route)
    }
}
