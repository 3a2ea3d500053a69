package emmo.golite.app

import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class FastingRemindersTest {
    init { AppDriver.startServer() }
    @get:Rule val rule = createEmptyComposeRule()

    private fun dump(a: android.app.Activity, name: String, tree: Boolean = false) {
        rule.waitForIdle()
        println("== $name route: " + AppDriver.currentRoute(a))
        println("== $name texts: " + runCatching { AppDriver.texts(rule).joinToString(" | ") }.getOrElse { "2 roots" })
        AppDriver.screenshot(a, name)
        if (tree) println(rule.onRoot(useUnmergedTree = true).printToString())
    }

    private fun tap(x: Float, y: Float) = rule.onRoot().performTouchInput { click(androidx.compose.ui.geometry.Offset(x, y)) }

    private fun tapStroke(word: String) {
        val nodes = rule.onAllNodes(androidx.compose.ui.test.SemanticsMatcher("char") { it.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text)?.singleOrNull()?.text?.length == 1 }, true).fetchSemanticsNodes()
        val i = nodes.windowed(word.length).indexOfFirst { w -> w.joinToString("") { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text][0].text } == word }
        val c = nodes[i].boundsInRoot.center
        tap(c.x, c.y)
    }

    @Test fun explore2() {
        AppDriver.prepareInstall(phone = "13800008002")
        val now = System.currentTimeMillis()
        com.tencent.mmkv.MMKV.defaultMMKV().encode("current_fasting_plan", com.alibaba.fastjson.JSON.toJSONString(emmo.golite.app.viewmodel.FastingPlan(now - 17 * 3600_000L, now - 3600_000L, "16-8")))
        val a = AppDriver.launch()
        rule.waitUntil(10_000) { AppDriver.currentRoute(a) != null }
        rule.onNodeWithText("Fasting").performClick()
        Thread.sleep(800)
        dump(a, "f_ing")
        rule.onNodeWithText("End fasting").performClick()
        Thread.sleep(800)
        dump(a, "f_confirm")
        rule.onNodeWithText("Yes").performClick()
        Thread.sleep(800)
        dump(a, "f_save", true)
        rule.onNodeWithText("Yesterday", substring = true).performClick()
        Thread.sleep(800)
        dump(a, "f_wheel", true)
        rule.onRoot().performTouchInput { swipe(androidx.compose.ui.geometry.Offset(250f, 600f), androidx.compose.ui.geometry.Offset(250f, 540f), 300) }
        Thread.sleep(1500)
        dump(a, "f_wheel2")
        tap(180f, 675f)
        Thread.sleep(800)
        tapStroke("Save record")
        Thread.sleep(800)
        dump(a, "f_feel")
        rule.onNodeWithText("Hard").performClick()
        rule.onNodeWithText("Done").performClick()
        Thread.sleep(800)
        dump(a, "f_after")
        println("== records " + emmo.golite.app.entity.db.FastingRecord.box.all)
        println("== plan " + com.tencent.mmkv.MMKV.defaultMMKV().decodeString("current_fasting_plan", ""))
        rule.onAllNodes(androidx.compose.ui.test.hasClickAction()).fetchSemanticsNodes().forEach { println("== click " + it.boundsInRoot + " " + it.config) }
    }

    @Test fun explore3() {
        AppDriver.prepareInstall(phone = "13800008003")
        val now = System.currentTimeMillis()
        emmo.golite.app.entity.db.FastingRecord.addOrUpdate(emmo.golite.app.entity.db.FastingRecord(startDate = now - 20 * 3600_000L, endDate = now - 4 * 3600_000L, feel = 1))
        val a = AppDriver.launch()
        rule.waitUntil(10_000) { AppDriver.currentRoute(a) != null }
        rule.onNodeWithText("Fasting").performClick()
        Thread.sleep(800)
        tap(326f, 23f)
        Thread.sleep(800)
        dump(a, "list")
        rule.onAllNodes(androidx.compose.ui.test.hasClickAction()).fetchSemanticsNodes().forEach { println("== click " + it.boundsInRoot) }
        rule.onNodeWithText("Moderate").performClick()
        Thread.sleep(800)
        dump(a, "detail")
        rule.onNodeWithText("Hard").performClick()
        rule.onNodeWithText("Save").performClick()
        Thread.sleep(800)
        dump(a, "list2")
        println("== records " + emmo.golite.app.entity.db.FastingRecord.box.all)
        a.runOnUiThread { a.onBackPressedDispatcher.onBackPressed() }
        Thread.sleep(800)
        rule.onNodeWithText("More").performClick()
        Thread.sleep(800)
        dump(a, "more")
        rule.onNodeWithText("Reminders").performScrollTo().performClick()
        Thread.sleep(800)
        dump(a, "remind")
        tap(180f, 650f)
        Thread.sleep(800)
        dump(a, "hint")
        rule.onNodeWithText("Cancel").performClick()
        tap(180f, 650f)
        Thread.sleep(800)
        dump(a, "remindedit", true)
        rule.onNodeWithText("Reminder name").performTextInput("Drink")
        rule.onNodeWithText("Set time").performClick()
        Thread.sleep(800)
        dump(a, "timewheel")
        rule.onRoot().performTouchInput { swipe(androidx.compose.ui.geometry.Offset(143f, 600f), androidx.compose.ui.geometry.Offset(143f, 540f), 300) }
        Thread.sleep(1000)
        tap(180f, 675f)
        Thread.sleep(800)
        rule.onNodeWithText("Sat").performClick()
        rule.onNodeWithText("Sun").performClick()
        rule.onNodeWithText("⏰").performClick()
        Thread.sleep(800)
        dump(a, "emoji")
        val sa = org.robolectric.Shadows.shadowOf(a.getSystemService(android.app.AlarmManager::class.java))
        println("== alarms before " + sa.scheduledAlarms.map { org.robolectric.Shadows.shadowOf(it.operation).requestCode to java.util.Date(it.triggerAtTime) })
        rule.onNodeWithText("💧").performClick()
        Thread.sleep(800)
        rule.onNodeWithText("Save").performClick()
        Thread.sleep(800)
        dump(a, "remind2", true)
        println("== alarms after " + sa.scheduledAlarms.map { org.robolectric.Shadows.shadowOf(it.operation).requestCode to java.util.Date(it.triggerAtTime) })
        println("== reminders " + emmo.golite.app.entity.db.ReminderRecord.box.all)
        a.runOnUiThread { a.onBackPressedDispatcher.onBackPressed() }
        Thread.sleep(800)
        rule.onNodeWithText("Why I started").performScrollTo().performClick()
        Thread.sleep(800)
        dump(a, "origin")
        tap(303f, 197f)
        Thread.sleep(800)
        dump(a, "originedit", true)
        rule.onNode(androidx.compose.ui.test.hasSetTextAction()).performTextInput("Fit for summer")
        Thread.sleep(300)
        rule.onAllNodes(androidx.compose.ui.test.hasClickAction()).fetchSemanticsNodes().forEach { println("== click " + it.boundsInRoot) }
        tap(326f, 23f)
        Thread.sleep(800)
        rule.onNode(androidx.compose.ui.test.isToggleable()).performClick()
        Thread.sleep(300)
        println("== alarms origin " + sa.scheduledAlarms.map { org.robolectric.Shadows.shadowOf(it.operation).requestCode to java.util.Date(it.triggerAtTime) })
        dump(a, "origin2")
        tap(326f, 23f)
        Thread.sleep(1500)
        dump(a, "share", true)
    }

    @Test fun explore() {
        AppDriver.prepareInstall(phone = "13800008001")
        val a = AppDriver.launch()
        rule.waitUntil(10_000) { AppDriver.currentRoute(a) != null }
        rule.onNodeWithText("Fasting").performClick()
        Thread.sleep(800)
        dump(a, "fasting")
        rule.onNodeWithText("Create a fasting plan").performClick()
        Thread.sleep(800)
        dump(a, "setfasting", true)
    }
}
