package emmo.golite.app

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class MoreExploreTest {
    init { AppDriver.startServer() }
    @get:Rule val rule = createEmptyComposeRule()

    private fun dump(a: android.app.Activity, name: String) {
        rule.waitForIdle()
        println("== $name route=${AppDriver.currentRoute(a)}")
        println("texts: " + AppDriver.texts(rule).joinToString(" | "))
        AppDriver.screenshot(a, name)
    }

    private fun tap(x: Float, y: Float) = rule.onRoot().performTouchInput { click(androidx.compose.ui.geometry.Offset(x, y)) }
    @Test fun record() {
        AppDriver.prepareInstall(phone = "13800011002")
        val a = AppDriver.launch()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("More")).fetchSemanticsNodes().isNotEmpty() }
        dump(a, "r_record")
        tap(313f, 607f)
        Thread.sleep(500)
        dump(a, "r_sheet")
        rule.onNodeWithText("6").performClick(); rule.onNodeWithText("1").performClick()
        dump(a, "r_sheet2")
        tap(180f, 660f)
        Thread.sleep(1500)
        dump(a, "r_saved")
        println("checkins: " + emmo.golite.app.entity.db.CheckInRecord.box.all)
        rule.onNodeWithText("More").performClick()
        dump(a, "r_more")
        tap(45f, 23f)
        Thread.sleep(500)
        dump(a, "r_checkin")
        rule.onAllNodesWithText("10").onFirst().performClick()
        Thread.sleep(500)
        dump(a, "r_recheck")
        rule.onNodeWithText("Use makeup card").performClick()
        Thread.sleep(500)
        dump(a, "r_recheck2")
    }
    @Test fun explore() {
        AppDriver.prepareInstall(phone = "13800011001")
        val a = AppDriver.launch()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("More")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("More").performClick()
        dump(a, "x_more")
        for (item in listOf("Units", "Preferences", "Data backup", "Widgets", "Our story")) {
            rule.onNodeWithText(item, useUnmergedTree = true).performScrollTo().performClick()
            dump(a, "x_" + item.replace(" ", "_"))
            a.runOnUiThread { a.onBackPressedDispatcher.onBackPressed() }
            rule.waitForIdle()
        }
        rule.onNodeWithText("More").performClick()
        rule.waitForIdle()
        AppDriver.navigate(a, "check_in")
        dump(a, "x_checkin")
    }
}
