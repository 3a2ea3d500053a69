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
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.tencent.mmkv.MMKV
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.isMorning
import emmo.golite.base.extensions.toMonthDay
import emmo.golite.base.extensions.toYearMonth2
import emmo.golite.base.extensions.toYmd
import kotlinx.coroutines.launch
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


    private fun waitSheet() = rule.waitUntil(5_000) { rule.onAllNodes(hasContentDescription("删除"), true).fetchSemanticsNodes().isNotEmpty() }
    // The keypad drops a second tap on the same key within 500 ms.
    private fun del() { Thread.sleep(550); rule.onAllNodes(hasContentDescription("删除"), true).onLast().performClick(); rule.waitForIdle() }

    /** A record in the slot the weight sheet opens on now (morning or evening by the clock). */
    private fun seed(t: Long, kg: Double, note: String = "") = WeightRecord.addOrUpdate(
        if (System.currentTimeMillis().isMorning()) WeightRecord(date = t, ymd = t.toYmd(), morningValue = kg, note = note)
        else WeightRecord(date = t, ymd = t.toYmd(), eveningValue = kg, note = note))
    private fun pause() = Thread.sleep(550) // a second tap on one control within 500 ms is dropped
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


    // Job 20: charts of weight, body fat and water over the chosen range; a custom range needs VIP.
    @Test fun charts() {
        val now = System.currentTimeMillis()
        seed(now, 64.8); seed(now - 10 * day, 66.0); seed(now - 40 * day, 67.0)
        val a = start("13800005020")
        tap(324f, 23f)
        waitText("Last 7 days")
        assertEquals("chart", AppDriver.currentRoute(a))
        fun daysRecorded() = AppDriver.texts(rule).let { it[it.indexOf("Days recorded") - 1] }
        assertEquals("1", daysRecorded())
        click("Last 7 days"); click("Last 30 days")
        rule.waitUntil(5_000) { daysRecorded() == "2" }
        pause(); click("Last 30 days"); click("All")
        rule.waitUntil(5_000) { daysRecorded() == "3" }
        assertTrue(has("67.00 kg"))
        click("Body fat"); waitText("Avg body fat")
        click("Water"); waitText("Daily average")
        click("Weight"); pause(); click("All"); click("Custom")
        rule.waitUntil(5_000) { AppDriver.currentRoute(a) == "vip_promotion" }
    }

    // Job 21: the month calendar shows the weights and the month summary; a day tap selects it on home.
    @Test fun calendar() {
        val now = System.currentTimeMillis()
        val cal = Calendar.getInstance()
        val other = if (cal[Calendar.DAY_OF_MONTH] == 1) now + day else now - day
        seed(now, 64.8); seed(other, 65.4)
        val a = start("")
        click("Today")
        waitText("Lowest this month")
        assertTrue(AppDriver.currentRoute(a)!!.startsWith("calendar"))
        assertTrue(has("64.80kg") && has("65.40kg") && has("65.40"))
        click("Water")
        rule.onAllNodesWithText(dayLabel(other), useUnmergedTree = true).onFirst().performClick()
        waitText(if (other < now) "Yesterday" else "Tomorrow")
        assertEquals("home", AppDriver.currentRoute(a))
        assertTrue(has("65.40"))
    }


    private fun activityBack(a: Activity) { a.runOnUiThread { (a as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }

    // Job 33: main_config removes, adds back and reorders the blocks; home follows the order.
    @Test fun blockOrder() {
        val a = start("")
        node("Edit").performScrollTo().performClick()
        waitText("Available")
        assertEquals("main_config", AppDriver.currentRoute(a))
        val status = node("Status").fetchSemanticsNode().boundsInRoot
        tap(40f, status.center.y)
        rule.waitUntil(5_000) { !MMKV.defaultMMKV().decodeString("main_block", "")!!.contains("Sticker") }
        val water = node("Water").fetchSemanticsNode().boundsInRoot
        rule.onRoot().performTouchInput { down(Offset(322f, water.center.y)); repeat(10) { moveBy(Offset(0f, 14f), 30) }; up() }
        rule.waitForIdle()
        val added = node("Status").fetchSemanticsNode().boundsInRoot
        tap(40f, added.center.y)
        rule.waitForIdle()
        val order = MMKV.defaultMMKV().decodeString("main_block", "")!!
        println("order $order")
        assertTrue(order.endsWith("\"Sticker\"]"))
        activityBack(a)
        waitText("Status")
        val home = texts()
        assertTrue(home.indexOf("Caffeine") < home.indexOf("Status"))
    }


    // Job 17: a saved weight goes to the active PK, once.
    @Test fun weightGoesToActivePk() {
        val me = AppDriver.serverLogin("13800005030"); val friend = AppDriver.serverLogin("13800005031")
        val room = AppDriver.call("/golite/weight/pkRoom/create", mapOf("pkName" to "i5", "durationDays" to 7, "startDate" to System.currentTimeMillis()), me.getString("token"))!!
        val id = room.getString("pkRoomId") ?: room.getJSONObject("pkRoom")?.getString("pkRoomId")
        AppDriver.call("/golite/weight/pkRoom/join", mapOf("pkRoomId" to id), friend.getString("token"))
        AppDriver.call("/golite/weight/pkRoom/agreeToJoin", mapOf("pkRoomId" to id, "opponentUserId" to friend.getString("userId")), me.getString("token"))
        AppDriver.call("/golite/user/editUser", mapOf("sex" to "1", "birthday" to "631152000000", "height" to "165", "initialWeight" to "60", "targetWeight" to "55"), me.getString("token"))
        val uploads = java.util.concurrent.atomic.AtomicInteger()
        val job = kotlinx.coroutines.GlobalScope.launch { emmo.golite.app.utils.pk.WeightUploadUtils.weightUploadEvent.collect { uploads.incrementAndGet() } }
        start("13800005030")
        rule.waitUntil(10_000) { emmo.golite.app.utils.pk.PKLocalStore.pkRoomId == id }
        recordWeight("64.8")
        rule.waitUntil(10_000) { uploads.get() > 0 }
        Thread.sleep(1000)
        job.cancel()
        assertEquals(1, uploads.get())
        val both = AppDriver.call("/golite/weight/pkRoom/listPkRoomBothWeight", mapOf("pkRoomId" to id), me.getString("token")).toString()
        assertTrue(both, both.contains("64.8"))
    }
}
