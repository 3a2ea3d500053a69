package emmo.golite.app

import android.app.Activity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.tencent.mmkv.MMKV
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.isMorning
import emmo.golite.base.extensions.toYmd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class RecordTabTest {
    init { AppDriver.startServer() }
    @get:Rule val rule = createEmptyComposeRule()

    private val day = 86_400_000L
    private fun node(text: String): SemanticsNodeInteraction = rule.onAllNodesWithText(text, useUnmergedTree = true).onLast()
    private fun has(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitText(text: String, substring: Boolean = false) =
        try { rule.waitUntil(5_000) { has(text, substring) } } catch (e: Throwable) { throw AssertionError("no '$text' in: " + texts(), e) }
    private fun tap(x: Float, y: Float) { rule.onRoot().performTouchInput { click(Offset(x, y)) }; rule.waitForIdle() }
    private fun click(text: String, substring: Boolean = false) { rule.onAllNodesWithText(text, substring, useUnmergedTree = true).onLast().performClick(); rule.waitForIdle() }
    private fun shot(a: Activity, name: String) { rule.waitForIdle(); println("$name: " + AppDriver.texts(rule).joinToString(" | ")); AppDriver.screenshot(a, name) }

    private lateinit var act: Activity
    /** Set-up install, home shown. */
    private fun start(phone: String): Activity {
        AppDriver.prepareInstall(phone = phone.ifEmpty { null })
        val a = AppDriver.launch()
        act = a
        rule.waitUntil(10_000) { AppDriver.currentRoute(a) == "home" && has("Record") }
        return a
    }

    /** The floating record button opens the weight sheet on the selected day; types the value and saves. */
    private fun recordWeight(value: String, note: String? = null, sticker: String? = null) {
        tap(313f, 607f)
        waitSheet()
        value.forEach { click(it.toString()) }
        if (note != null) {
            tap(31f, 660f)
            waitText("Edit note")
            rule.onNode(hasSetTextAction()).performTextInput(note)
            val title = node("Edit note").fetchSemanticsNode().boundsInRoot
            tap(320f, title.center.y)
        }
        if (sticker != null) {
            tap(328f, 660f)
            waitText(sticker)
            click(sticker)
            tap(180f, 662f)
        }
        tap(180f, 660f)
        rule.waitForIdle()
    }

    private fun dayLabel(t: Long) = Calendar.getInstance().apply { timeInMillis = t }[Calendar.DAY_OF_MONTH].toString()
    private fun weightOf(r: WeightRecord) = if (r.morningValue > 0) r.morningValue else r.eveningValue

    // Job 3: the bottom navigation switches the five tabs.
    @Test fun homeTabs() {
        val a = start("")
        for ((tab, text) in listOf("Fasting" to "Create a fasting plan", "PK" to "Weight-loss PK", "Coach" to "Start my experience", "More" to "My profile", "Record" to "Status")) {
            click(tab)
            waitText(text)
            assertEquals("home", AppDriver.currentRoute(a))
        }
    }

    // Job 17: record two days (one with note and sticker), edit one and delete one.
    @Test fun recordEditDeleteWeight() {
        val a = start("")
        val now = System.currentTimeMillis()
        val monday = Calendar.getInstance()[Calendar.DAY_OF_WEEK] == Calendar.MONDAY
        val other = if (monday) now + day else now - day
        recordWeight("64.8")
        rule.onAllNodesWithText(dayLabel(other), useUnmergedTree = true).onFirst().performClick()
        recordWeight("65.3", note = "after run", sticker = "Happy")
        rule.waitUntil(5_000) { WeightRecord.box.count() == 2L }
        shot(a, "weights")
        val rec = WeightRecord.getDayRecordByTime(other)!!
        assertEquals(65.3, weightOf(rec), 0.001)
        assertEquals(if (now.isMorning()) 65.3 else 0.0, rec.morningValue, 0.001)
        assertEquals("after run", rec.note)
        assertEquals("HAPPY", DailyRecord.getRecordByTime(other)!!.mood.uppercase())
        assertTrue(has("65.30"))
        // Edit: the sheet opens on the saved value; two deletes and a new digit.
        tap(313f, 607f)
        waitSheet()
        repeat(2) { del() }
        click("9")
        tap(180f, 660f)
        rule.waitUntil(5_000) { weightOf(WeightRecord.getDayRecordByTime(other)!!) == 65.9 }
        // The third save asks for a rating once.
        waitText("Enjoying GoLite?")
        click("Not really")
        // Delete: clearing the value and saving removes the day's record.
        rule.onAllNodesWithText(dayLabel(now), useUnmergedTree = true).onFirst().performClick()
        tap(313f, 607f)
        waitSheet()
        repeat(5) { del() }
        tap(180f, 660f)
        rule.waitUntil(5_000) { WeightRecord.box.count() == 1L }
        assertEquals(null, WeightRecord.getDayRecordByTime(now))
    }

    private fun waitSheet() = rule.waitUntil(5_000) { rule.onAllNodes(hasContentDescription("删除"), true).fetchSemanticsNodes().isNotEmpty() }
    // The keypad drops a second tap on the same key within 500 ms.
    private fun del() { Thread.sleep(550); rule.onAllNodes(hasContentDescription("删除"), true).onLast().performClick(); rule.waitForIdle() }

    private fun seed(t: Long, kg: Double, note: String = "") =
        WeightRecord.addOrUpdate(WeightRecord(date = t, ymd = t.toYmd(), morningValue = kg, note = note))
    private fun texts() = AppDriver.texts(rule).joinToString("|")

    // Job 18: the weight block shows the day's weight and BMI, hides weights, opens the BMI and body-fat sheets.
    @Test fun weightBlock() {
        seed(System.currentTimeMillis(), 64.8)
        val a = start("")
        waitText("BMI:23.8")
        assertTrue(has("64.80"))
        tap(180f, 210f)
        waitText("***")
        assertTrue(MMKV.defaultMMKV().decodeBool("hide_weight_data", false))
        assertTrue(!has("64.80") && !has("Tap to hide your weight"))
        Thread.sleep(550) // a second tap within 500 ms is dropped
        tap(180f, 210f)
        waitText("64.80")
        click("BMI:23.8")
        waitText("Overweight")
        tap(180f, 60f)
        click("Body fat:", substring = true)
        waitText("My body fat")
        rule.onNode(hasSetTextAction()).performTextInput("22.5")
        val desc = node("Body fat is estimated from your height, weight, age and sex.").fetchSemanticsNode().boundsInRoot
        tap(180f, desc.bottom + 30f + 28f)
        rule.waitUntil(5_000) { WeightRecord.getTodayRecord()!!.bfpValue == 22.5 }
        waitText("Body fat:22.5%")
        shot(a, "weightBlock")
    }
}
