/*
 * Launches MainActivity on a fresh install and checks the first screen: the guide route, its
 * headline and the privacy notice. It prints the route and the visible texts, and writes a
 * screenshot. It then taps Agree and checks that the consent is stored in MMKV and that the guide
 * moves on to its next action.
 */
package emmo.golite.app

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        // Runs in the constructor, before the compose rule launches the activity. Each run
        // therefore starts with the stub server up and the process-wide state left by the previous
        // app cleared.
        AppDriver.startServer()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun freshInstallOpensTheGuideAndAsksForConsent() {
        // Polls for up to ten seconds, because the guide's headline may not be composed by the
        // time the rule first hands over control.
        rule.waitUntil(10_000) {
            rule.onAllNodes(hasText("Record your weight, simply and fast")).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText("Privacy notice").assertExists()
        val route = AppDriver.currentRoute(rule.activity)
        val shot = AppDriver.screenshot(rule.activity, "start")
        println("route: $route")
        println("texts: " + AppDriver.texts(rule).joinToString(" | "))
        println("screenshot: ${shot.absolutePath}")
        assertEquals("guide", route)

        // The click has to persist is_agree_privacy and also change the screen. waitForIdle lets
        // both settle before either is checked.
        rule.onNodeWithText("Agree").performClick()
        rule.waitForIdle()
        assertTrue(MMKV.defaultMMKV().decodeBool("is_agree_privacy", false))
        rule.onNodeWithText("Log my weight").assertExists()
    }
}
