/*
 * Drives the home Record tab with Robolectric and Compose UI tests, and also checks units, BMI,
 * chart ranges and CSV export by calling the code directly. UI tests seed WeightRecord data or
 * MMKV settings where they need them, then call start, which installs and launches the app through
 * AppDriver and waits for the home route. After that they act through text lookups on the unmerged
 * semantics tree, or through taps at fixed points on the 360x720 dp screen set by @Config. Results
 * are read back from the database boxes, MMKV keys, AppDriver's current route and the visible
 * texts.
 */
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
import com.tencent.mmkv.MMKV
import emmo.golite.app.constant.DecimalType
import emmo.golite.app.constant.DefaultWeightDisplayTime
import emmo.golite.app.constant.WeightUnit
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.constant.ChartRange
import emmo.golite.app.expand.getPreferWeight
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.isMorning
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.toKg
import emmo.golite.app.utils.BMIType
import emmo.golite.app.utils.BMIUtils
import emmo.golite.app.utils.BodyFatUtils
import emmo.golite.app.utils.ChartDateRange
import emmo.golite.app.utils.CsvHelper
import emmo.golite.app.view.dialog.handleInput
import emmo.golite.app.view.dialog.parseWeight
import emmo.golite.app.viewmodel.ChartViewModel
import emmo.golite.base.extensions.toYmdWithSeparator
import android.os.Looper
import java.time.LocalDate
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
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class RecordTabTest {
    /**
     * Starts AppDriver's local server when the test instance is built, before start launches any
     * activity.
     */
    init { AppDriver.startServer() }
    /**
     * An empty rule launches no activity by itself; start launches one through AppDriver after
     * prepareInstall.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * One day in milliseconds, used to seed records on nearby days; for example, now - 40 * day is
     * 3,456,000,000 ms earlier.
     */
    private val day = 86_400_000L
    /**
     * Takes the last match, so when the same text is on the page and in an open sheet or dialog,
     * the later node in tree order is used; onLast fails if nothing matches.
     */
    private fun node(text: String): SemanticsNodeInteraction = rule.onAllNodesWithText(text, useUnmergedTree = true).onLast()
    /**
     * A presence check that never throws; substring=true matches partial text, so "Body fat:"
     * matches "Body fat:22.5%".
     */
    private fun has(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * Polls for up to 5 s and idles Robolectric's main looper each round so posted work runs; on
     * timeout the error lists every visible text.
     */
    private fun waitText(text: String, substring: Boolean = false) =
        try { rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); has(text, substring) } } catch (e: Throwable) { throw AssertionError("no '$text' in: " + texts(), e) }
    /**
     * Taps a fixed point of the root, for controls with no text to look up; the coordinates assume
     * the 360x720 dp screen set on the class.
     */
    private fun tap(x: Float, y: Float) { rule.onRoot().performTouchInput { click(Offset(x, y)) }; rule.waitForIdle() }
    private fun click(text: String, substring: Boolean = false) { rule.onAllNodesWithText(text, substring, useUnmergedTree = true).onLast().performClick(); rule.waitForIdle() }
    /**
     * Prints the visible texts before the screenshot, so the log shows what the screen held.
     */
    private fun shot(a: Activity, name: String) { rule.waitForIdle(); println("$name: " + AppDriver.texts(rule).joinToString(" | ")); AppDriver.screenshot(a, name) }

    /** Set-up install, home shown. */
    private fun start(phone: String): Activity {
        // An empty phone is passed to prepareInstall as null.
        AppDriver.prepareInstall(phone = phone.ifEmpty { null })
        val a = AppDriver.launch()
        rule.waitUntil(10_000) { AppDriver.currentRoute(a) == "home" && has("Record") }
        return a
    }

    /** The floating record button opens the weight sheet on the selected day; types the value and saves. */
    private fun recordWeight(value: String, note: String? = null, sticker: String? = null) {
        // Each character of value is typed by clicking the keypad key with that label: "64.8"
        // clicks 6, 4, . and 8.
        openSheet()
        value.forEach { click(it.toString()) }
        if (note != null) {
            // The note entry has no text to look up, so it is reached by a fixed tap near the
            // sheet's bottom row.
            tap(31f, 660f)
            waitText("Edit note")
            rule.onNode(hasSetTextAction()).performTextInput(note)
            val title = node("Edit note").fetchSemanticsNode().boundsInRoot
            // Taps near the right end of the row level with the Edit note title, so the tap
            // follows wherever the editor's title is laid out.
            tap(320f, title.center.y)
        }
        if (sticker != null) {
            tap(328f, 660f)
            waitText(sticker)
            click(sticker)
            tap(180f, 662f)
        }
        // The save tap at the bottom centre comes after any note or sticker step, so those are
        // stored with the weight.
        tap(180f, 660f)
        rule.waitForIdle()
    }

    /**
     * The day-of-month number shown on the day labels; a time on the 7th gives "7".
     */
    private fun dayLabel(t: Long) = Calendar.getInstance().apply { timeInMillis = t }[Calendar.DAY_OF_MONTH].toString()
    /**
     * A record keeps morning and evening slots apart, and a positive morning value wins: morning
     * 0.0 with evening 65.3 gives 65.3.
     */
    private fun weightOf(r: WeightRecord) = if (r.morningValue > 0) r.morningValue else r.eveningValue

    // Job 3: the bottom navigation switches the five tabs.
    @Test fun homeTabs() {
        val a = start("")
        // Each pair is a tab label and a text that only that tab's content shows; the loop ends on
        // Record, where it began. The route stays "home" throughout, so tabs switch inside one
        // destination.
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
        // The other day is tomorrow on a Monday and yesterday on any other day, so it stays inside
        // the current Monday-start week whose labels are clicked.
        val monday = Calendar.getInstance()[Calendar.DAY_OF_WEEK] == Calendar.MONDAY
        val other = if (monday) now + day else now - day
        // The first save goes on the day selected at launch, today.
        recordWeight("64.8")
        rule.onAllNodesWithText(dayLabel(other), useUnmergedTree = true).onFirst().performClick()
        recordWeight("65.3", note = "after run", sticker = "Happy")
        // A count of two shows that the second save went to another day instead of replacing the
        // first record.
        rule.waitUntil(5_000) { WeightRecord.box.count() == 2L }
        shot(a, "weights")
        val rec = WeightRecord.getDayRecordByTime(other)!!
        assertEquals(65.3, weightOf(rec), 0.001)
        // The value lands in the morning slot only when the clock is in the morning window;
        // otherwise the morning slot stays 0.0.
        assertEquals(if (now.isMorning()) 65.3 else 0.0, rec.morningValue, 0.001)
        assertEquals("after run", rec.note)
        // Uppercasing lets the check pass whatever case the stored mood key uses.
        assertEquals("HAPPY", DailyRecord.getRecordByTime(other)!!.mood.uppercase())
        // Weights are shown with two decimals, so 65.3 appears as "65.30".
        assertTrue(has("65.30"))
        // Edit: the sheet opens on the saved value; two deletes and a new digit.
        openSheet()
        // The sheet opens on "65.30". Two deletes leave "65.", and the 9 makes "65.9", which the
        // wait below checks in the other day's record.
        repeat(2) { del() }
        click("9")
        tap(180f, 660f)
        rule.waitUntil(5_000) { weightOf(WeightRecord.getDayRecordByTime(other)!!) == 65.9 }
        // The third save asks for a rating once.
        waitText("Enjoying GoLite?")
        click("Not really")
        // Delete: clearing the value and saving removes the day's record.
        rule.onAllNodesWithText(dayLabel(now), useUnmergedTree = true).onFirst().performClick()
        openSheet()
        // Five deletes empty "64.80"; saving an empty value removes the day's record instead of
        // storing zero.
        repeat(5) { del() }
        tap(180f, 660f)
        // Only the other day's record remains.
        rule.waitUntil(5_000) { WeightRecord.box.count() == 1L }
        assertEquals(null, WeightRecord.getDayRecordByTime(now))
    }

    /**
     * pause keeps this tap from being dropped after an earlier tap on the same button.
     */
    private fun openSheet() { pause(); tap(313f, 607f); waitSheet() } // the floating record button
    /**
     * The sheet counts as open once its keypad delete key, matched by content description in the
     * unmerged tree, is present; on timeout the visible texts go into the error.
     */
    private fun waitSheet() = try { rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); rule.onAllNodes(hasContentDescription("删除"), true).fetchSemanticsNodes().isNotEmpty() } }
        catch (e: Throwable) { throw AssertionError("no weight sheet: " + texts(), e) }
    // The keypad drops a second tap on the same key within 500 ms.
    private fun del() { Thread.sleep(550); rule.onAllNodes(hasContentDescription("删除"), true).onLast().performClick(); rule.waitForIdle() }

    /** A record in the slot the weight sheet opens on now (morning or evening by the clock). */
    private fun seed(t: Long, kg: Double, note: String = "") = WeightRecord.addOrUpdate(
        if (System.currentTimeMillis().isMorning()) WeightRecord(date = t, ymd = t.toYmd(), morningValue = kg, note = note)
        else WeightRecord(date = t, ymd = t.toYmd(), eveningValue = kg, note = note))
    private fun pause() = Thread.sleep(550) // a second tap on one control within 500 ms is dropped
    /**
     * Pipe-joined visible texts, used in assertion messages and in contains checks.
     */
    private fun texts() = AppDriver.texts(rule).joinToString("|")

    // Job 18: the weight block shows the day's weight and BMI, hides weights, opens the BMI and body-fat sheets.
    @Test fun weightBlock() {
        // Seeding before start means home opens with today's record already stored.
        seed(System.currentTimeMillis(), 64.8)
        val a = start("")
        // BMI 23.8 is the figure bmiCategories gets from 64.8 kg at 1.65 m.
        waitText("BMI:23.8")
        assertTrue(has("64.80"))
        // Tapping the weight area toggles hiding: values turn into "***" and the choice is saved
        // in MMKV under hide_weight_data.
        tap(180f, 210f)
        waitText("***")
        assertTrue(MMKV.defaultMMKV().decodeBool("hide_weight_data", false))
        // While hidden, the weight and its hint text are both gone.
        assertTrue(!has("64.80") && !has("Tap to hide your weight"))
        Thread.sleep(550) // a second tap within 500 ms is dropped
        tap(180f, 210f)
        waitText("64.80")
        click("BMI:23.8")
        waitText("Overweight")
        // A tap near the top of the screen, above the BMI sheet, closes it before the body-fat
        // sheet is opened.
        tap(180f, 60f)
        click("Body fat:", substring = true)
        waitText("My body fat")
        rule.onNode(hasSetTextAction()).performTextInput("22.5")
        val desc = node("Body fat is estimated from your height, weight, age and sex.").fetchSemanticsNode().boundsInRoot
        // The save control has no text to look up, so it is tapped 58 px (30 + 28) below the
        // bottom edge of the description.
        tap(180f, desc.bottom + 30f + 28f)
        // Waits on the database, because the label can update only after the save.
        rule.waitUntil(5_000) { WeightRecord.getTodayRecord()!!.bfpValue == 22.5 }
        waitText("Body fat:22.5%")
        shot(a, "weightBlock")
    }

    // Job 19: history by month (here in pounds); tap to edit, swipe to delete, export the CSV and share it.
    @Test fun weightHistory() {
        val now = System.currentTimeMillis()
        // Today, plus two consecutive days 40 and 41 days back; 40 days back is always in an
        // earlier month, since no month has more than 31 days.
        seed(now, 64.8); seed(now - 40 * day, 66.2, note = "start"); seed(now - 41 * day, 66.7)
        // The unit is set before launch, so history is in pounds. 66.2 kg shows as 145.95, and its
        // change from 66.7 kg (-0.5 kg) shows as -1.10.
        MMKV.defaultMMKV().encode("weight_unit", WeightUnit.POUND.value)
        val a = start("")
        // The history screen opens from a fixed top-bar tap; today's month header confirms it.
        tap(271f, 23f)
        waitText(now.toYearMonth2())
        assertEquals("all_weight", AppDriver.currentRoute(a))
        assertTrue(texts(), has((now - 40 * day).toYearMonth2()) && has("start") && has("145.95") && has("-1.10"))
        // Clicking today's row opens the weight sheet for editing.
        click(now.toMonthDay())
        waitSheet()
        // Today's 64.8 kg shows as "142.86". Two deletes leave "142.", and the 1 makes "142.1",
        // shown as 142.10.
        repeat(2) { del() }
        click("1")
        tap(180f, 660f)
        waitText("142.10")
        // The edit is stored in kg: 142.1 / 2.20462 ≈ 64.456.
        assertEquals(142.1 / 2.20462, weightOf(WeightRecord.getTodayRecord()!!), 0.001)
        val row = node((now - 41 * day).toMonthDay()).fetchSemanticsNode().boundsInRoot
        // A 200 px leftward swipe over 300 ms reveals the row's delete action, which is then
        // tapped at x=311 on the same row.
        rule.onRoot().performTouchInput { down(Offset(300f, row.center.y)); moveBy(Offset(-200f, 0f), 300); up() }
        rule.waitForIdle()
        tap(311f, row.center.y)
        rule.waitUntil(5_000) { WeightRecord.box.count() == 2L }
        // 147.05 is the deleted day's 66.7 kg in pounds.
        assertTrue(!has("147.05"))
        androidx.core.content.ContextCompat.getExternalFilesDirs(a, null) // Robolectric makes the FileProvider root only when asked
        // A fixed top-bar tap exports the CSV and starts a chooser intent.
        tap(324f, 25f)
        rule.waitUntil(5_000) { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(android.content.Intent.ACTION_CHOOSER, shadowOf(a).nextStartedActivity.action)
        // single() requires exactly one exported file; its three lines are the header and the two
        // days left.
        val csv = a.getExternalFilesDir("csv")!!.listFiles()!!.single().readLines()
        assertEquals(3, csv.size)
        // Row 1 is the day 40 back. seed put it in the slot that matches the current clock, hence
        // the two expected endings. Its change is 0.00 because no earlier row remains.
        assertTrue(csv[1], csv[1].endsWith(if (now.isMorning()) ",145.95,0.00,0.00,start" else ",0.00,145.95,0.00,start"))
    }

    // Job 20: charts of weight, body fat and water over the chosen range; a custom range needs VIP.
    @Test fun charts() {
        val now = System.currentTimeMillis()
        // Records today, 10 days back and 40 days back, so the 7-day, 30-day and All ranges hold
        // 1, 2 and 3 of them.
        seed(now, 64.8); seed(now - 10 * day, 66.0); seed(now - 40 * day, 67.0)
        val a = start("")
        tap(324f, 23f)
        waitText("Last 7 days")
        assertEquals("chart", AppDriver.currentRoute(a))
        // The count is the text just before its "Days recorded" label, so the entry one place
        // earlier in the text list is read.
        fun daysRecorded() = AppDriver.texts(rule).let { it[it.indexOf("Days recorded") - 1] }
        assertEquals("1", daysRecorded())
        // The first click on the current range label opens the choices, and the second picks one.
        click("Last 7 days"); click("Last 30 days")
        rule.waitUntil(5_000) { daysRecorded() == "2" }
        // pause keeps the second tap on the range label from being dropped within 500 ms.
        pause(); click("Last 30 days"); click("All")
        rule.waitUntil(5_000) { daysRecorded() == "3" }
        // 67.00 kg is the oldest record, so it only shows once All is chosen.
        assertTrue(has("67.00 kg"))
        click("Body fat"); waitText("Avg body fat")
        click("Water"); waitText("Daily average")
        // Without a VIP account, choosing Custom leads to the login route.
        click("Weight"); pause(); click("All"); click("Custom")
        rule.waitUntil(5_000) { AppDriver.currentRoute(a) == "login" }
    }

    // Job 21: the month calendar shows the weights and the month summary; a day tap selects it on home.
    @Test fun calendar() {
        val now = System.currentTimeMillis()
        val cal = Calendar.getInstance()
        // The other day is yesterday, or tomorrow on the 1st, so both days fall in the current
        // month's calendar.
        val other = if (cal[Calendar.DAY_OF_MONTH] == 1) now + day else now - day
        seed(now, 64.8); seed(other, 65.4)
        val a = start("")
        // The Today label opens the month calendar.
        click("Today")
        waitText("Lowest this month")
        assertTrue(AppDriver.currentRoute(a)!!.startsWith("calendar"))
        assertTrue(has("64.80kg") && has("65.40kg") && has("65.40"))
        // The change runs from the earlier day to the later one: 65.4 then 64.8 is ↓0.60 when the
        // other day is yesterday, and 64.8 then 65.4 is ↑0.60 when it is tomorrow.
        assertTrue(texts(), has(if (other < now) "↓0.60" else "↑0.60"))
        click("Water")
        // Tapping a day returns home with that day selected, labelled Yesterday or Tomorrow,
        // showing its 65.40.
        rule.onAllNodesWithText(dayLabel(other), useUnmergedTree = true).onFirst().performClick()
        waitText(if (other < now) "Yesterday" else "Tomorrow")
        assertEquals("home", AppDriver.currentRoute(a))
        assertTrue(has("65.40"))
    }

    // Job 22: status stickers for the day; self review needs VIP.
    @Test fun stickers() {
        val a = start("")
        // The Status block's fixed position opens the sticker sheet.
        tap(180f, 485f)
        waitText("How was your day?")
        click("Happy"); click("Slept well")
        // A save tap at the bottom centre stores the stickers and returns home.
        tap(180f, 662f)
        rule.waitUntil(5_000) { AppDriver.currentRoute(a) == "home" }
        val rec = DailyRecord.getRecordByTime(System.currentTimeMillis())!!
        // Only mood is set among the three; poop stays empty, and a null review is mapped to ""
        // before comparing.
        assertEquals(listOf("HAPPY", "", ""), listOf(rec.mood, rec.poop, rec.review ?: "").map { it.uppercase() }.let { listOf(it[0], it[1], it[2]) })
        // Choosing Slept well fills the sleep field.
        assertTrue(rec.sleep.isNotEmpty())
        // The texts are joined without separators, so a label split across nodes still matches.
        assertTrue(texts().replace("|", "").contains("Happy"))
    }

    /**
     * Back goes through the activity's OnBackPressedDispatcher on the UI thread, as a system back
     * would.
     */
    private fun activityBack(a: Activity) { a.runOnUiThread { (a as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }

    // Job 33: main_config removes, adds back and reorders the blocks; home follows the order.
    @Test fun blockOrder() {
        val a = start("")
        // Edit is below the fold, so it is scrolled into view before the click.
        node("Edit").performScrollTo().performClick()
        waitText("Available")
        assertEquals("main_config", AppDriver.currentRoute(a))
        val status = node("Status").fetchSemanticsNode().boundsInRoot
        // x=40 on the Status row hits its remove control; removing it drops "Sticker", its key,
        // from the main_block list in MMKV.
        tap(40f, status.center.y)
        rule.waitUntil(5_000) { !MMKV.defaultMMKV().decodeString("main_block", "")!!.contains("Sticker") }
        val water = node("Water").fetchSemanticsNode().boundsInRoot
        // Drags the Water row's handle at x=322 down in ten 14 px steps, 140 px in all, to reorder
        // the list.
        rule.onRoot().performTouchInput { down(Offset(322f, water.center.y)); repeat(10) { moveBy(Offset(0f, 14f), 30) }; up() }
        rule.waitForIdle()
        val added = node("Status").fetchSemanticsNode().boundsInRoot
        // Status now sits in the Available list, and the same x=40 tap adds it back at the end.
        tap(40f, added.center.y)
        rule.waitForIdle()
        // The stored order after the drag and the re-add, as a JSON array of block keys.
        assertEquals("[\"Calorie\",\"Food\",\"Water\",\"Workout\",\"Body\",\"Circumference\",\"SelfTalk\",\"Milestone\",\"Caffeine\",\"Sticker\"]",
            MMKV.defaultMMKV().decodeString("main_block", ""))
        activityBack(a)
        waitText("Status")
        val home = AppDriver.texts(rule)
        // Home lays the blocks out in the saved order: Calories before Water, and Caffeine before
        // Status, which comes last.
        assertTrue(home.indexOf("Calories") < home.indexOf("Water") && home.indexOf("Caffeine") < home.indexOf("Status"))
    }

    // Job 34: share the day as an image.
    @Test fun shareDay() {
        seed(System.currentTimeMillis(), 64.8)
        val a = start("")
        // Share is below the fold, so it is scrolled into view before the click.
        node("Share").performScrollTo().performClick()
        waitText("Record your weight with GoLite")
        assertTrue(AppDriver.currentRoute(a)!!.startsWith("share"))
        assertTrue(has("64.80"))
        shot(a, "share") // draws the card, as the screen on a device is drawn each frame
        // A fixed top-bar tap opens the save and share options.
        tap(324f, 25f)
        waitText("Save")
        click("Share")
        rule.waitUntil(5_000) { shadowOf(a).peekNextStartedActivity() != null }
        val sent = shadowOf(a).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_CHOOSER, sent.action)
    }

    // Job 17: a saved weight goes to the active PK, once.
    @Test fun weightGoesToActivePk() {
        // Two accounts on the stub server: the first creates the room, the second joins it, and
        // the first accepts.
        val me = AppDriver.serverLogin("13800005030"); val friend = AppDriver.serverLogin("13800005031")
        // The stub server may outlive a run: end an earlier run's contest first.
        AppDriver.call("/golite/weight/pkRoom/getPkInfo", emptyMap(), me.getString("token"))?.getJSONObject("pkTotalMsg")?.getJSONObject("pkRoom")?.let {
            // A room whose pkStatus is "2" is cancelled early; any other room is deleted.
            AppDriver.call("/golite/weight/pkRoom/" + if (it.getString("pkStatus") == "2") "cancelPkInAdvance" else "delete", mapOf("pkRoomId" to it.getString("pkRoomId")), me.getString("token"))
        }
        val room = AppDriver.call("/golite/weight/pkRoom/create", mapOf("pkName" to "i5", "durationDays" to 7, "startDate" to System.currentTimeMillis()), me.getString("token"))!!
        val id = room.getString("pkRoomId") ?: room.getJSONObject("pkRoom")?.getString("pkRoomId")
        AppDriver.call("/golite/weight/pkRoom/join", mapOf("pkRoomId" to id), friend.getString("token"))
        AppDriver.call("/golite/weight/pkRoom/agreeToJoin", mapOf("pkRoomId" to id, "opponentUserId" to friend.getString("userId")), me.getString("token"))
        AppDriver.call("/golite/user/editUser", mapOf("sex" to "1", "birthday" to "631152000000", "height" to "165", "initialWeight" to "60", "targetWeight" to "55"), me.getString("token"))
        val uploads = java.util.concurrent.atomic.AtomicInteger()
        // The collector starts before the app launches, so no upload event is missed; it runs on
        // GlobalScope and is cancelled below.
        val job = kotlinx.coroutines.GlobalScope.launch { emmo.golite.app.utils.pk.WeightUploadUtils.weightUploadEvent.collect { uploads.incrementAndGet() } }
        start("13800005030")
        // Waits until the app has loaded this room into PKLocalStore, so the weight is saved while
        // the PK is active.
        rule.waitUntil(10_000) { emmo.golite.app.utils.pk.PKLocalStore.pkRoomId == id }
        recordWeight("64.8")
        rule.waitUntil(10_000) { uploads.get() > 0 }
        // The extra second gives any duplicate upload time to arrive before counting stops.
        Thread.sleep(1000)
        job.cancel()
        assertEquals(1, uploads.get())
        // The server's record of both players' weights must contain the saved 64.8.
        val both = AppDriver.call("/golite/weight/pkRoom/listPkRoomBothWeight", mapOf("pkRoomId" to id), me.getString("token")).toString()
        assertTrue(both, both.contains("64.8"))
    }

    // Rules: weights are kept in kg and shown in the user's unit and decimals; the keypad keeps its limits.
    @Test fun unitsAndDecimals() {
        val cfg = AppConfigProvider.appConfig
        // 70 kg shows as 70.00 kg, 154.32 lb, 11.02 st and 140.00 jin. Converting each shown text
        // back must come within 0.05 kg, since two-decimal rounding loses a little.
        for ((unit, shown) in listOf(WeightUnit.KG to "70.00", WeightUnit.POUND to "154.32", WeightUnit.STONE to "11.02", WeightUnit.JIN to "140.00")) {
            AppConfigProvider.updateAppConfig(cfg.copy(weightUnit = unit))
            assertEquals(shown, 70.0.kg2Unit().glDecimalString())
            assertEquals(70.0, shown.toDouble().toKg(), 0.05)
        }
        // With one decimal, 70.04 rounds to "70.0".
        AppConfigProvider.updateAppConfig(cfg.copy(decimalType = DecimalType.ONE))
        assertEquals("70.0", 70.04.glDecimalString())
        // Typing on the "0.00" placeholder replaces it, and a second dot is ignored. With a limit
        // of 1, "72.5" + "3" stays "72.5"; with 2 it becomes "72.53". "123" takes no fourth digit.
        assertEquals(listOf("7", "72.", "72.", "72.5", "72.5", "72.53", "123"), listOf(handleInput("0.00", "7", 2), handleInput("72", ".", 1),
            handleInput("72.", ".", 1), handleInput("72.", "5", 1), handleInput("72.5", "3", 1), handleInput("72.5", "3", 2), handleInput("123", "4", 2)))
        // A trailing dot reads as a whole number, and empty or non-numeric text gives 0.0.
        assertEquals(listOf(72.0, 0.0, 0.0), listOf(parseWeight("72."), parseWeight(""), parseWeight("x")))
    }

    // Rules: BMI from kg and m, its categories at their bounds, and the body-fat estimate by sex.
    @Test fun bmiCategories() {
        // 64.8 / 1.65² = 64.8 / 2.7225 = 23.80, kept to one decimal; a zero height gives 0.0.
        assertEquals(23.8, BMIUtils.getBMI(64.8, 1.65), 0.0)
        assertEquals(0.0, BMIUtils.getBMI(64.8, 0.0), 0.0)
        // Each pair sits on a category edge: below 18.5 underweight, 18.5-22.9 normal, 23.0-24.9
        // overweight, 25.0-29.9 obese, 30.0 and above severe obese.
        listOf(18.4 to BMIType.Underweight, 18.5 to BMIType.Normal, 22.9 to BMIType.Normal, 23.0 to BMIType.Overweight, 24.9 to BMIType.Overweight,
            25.0 to BMIType.Obese, 29.9 to BMIType.Obese, 30.0 to BMIType.SevereObese).forEach { (bmi, type) -> assertEquals("$bmi", type, BMIUtils.getBMIType(bmi)) }
        assertEquals("Overweight", BMIUtils.getDes(BMIType.Overweight))
        // The same BMI 23.8 and age 36 give 31.4 for sex 1 and 20.6 for sex 0.
        assertEquals(listOf(31.4, 20.6), listOf(BodyFatUtils.calculateBFP(23.8, 36, 1), BodyFatUtils.calculateBFP(23.8, 36, 0)))
    }

    // Rules: the sheet's morning slot is 04:00-14:59; the shown weight follows the default time, else the other slot.
    @Test fun morningOrEveningByTime() {
        // Builds today's date at h:m; seconds are left at the current time.
        fun at(h: Int, m: Int) = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, m) }.timeInMillis
        assertEquals(listOf(false, true, true, false), listOf(at(3, 59), at(4, 0), at(14, 59), at(15, 0)).map { it.isMorning() })
        val both = WeightRecord(morningValue = 60.0, eveningValue = 61.0)
        val cfg = AppConfigProvider.appConfig
        AppConfigProvider.updateAppConfig(cfg.copy(defaultWeightDisplayTime = DefaultWeightDisplayTime.EVENING))
        // With EVENING preferred, a record with both slots shows 61.0, and one with only a morning
        // value falls back to 60.0.
        assertEquals(listOf(61.0, 60.0), listOf(both.getPreferWeight(), WeightRecord(morningValue = 60.0).getPreferWeight()))
        AppConfigProvider.updateAppConfig(cfg.copy(defaultWeightDisplayTime = DefaultWeightDisplayTime.MORNING))
        // With MORNING preferred it mirrors: both slots give 60.0, and evening only gives 61.0.
        assertEquals(listOf(60.0, 61.0), listOf(both.getPreferWeight(), WeightRecord(eveningValue = 61.0).getPreferWeight()))
    }

    // Rules: chart ranges count today back; a custom range is put in order, clamped to today, and picked start then end.
    @Test fun chartRanges() {
        val now = System.currentTimeMillis(); val today = LocalDate.now()
        seed(now, 64.8); seed(now - 10 * day, 66.0); seed(now - 100 * day, 67.0)
        val vm = ChartViewModel()
        // Idles the main looper first, so the view model's pending work has updated weightList
        // before it is read.
        fun weights(): List<Double> { shadowOf(Looper.getMainLooper()).idle(); return vm.weightList.value.map { weightOf(it) } }
        // The default range is the last 7 days, so only today's record shows.
        assertEquals(listOf(64.8), weights())
        // The first custom range is the 7 days ending today: today minus 6 through today.
        assertEquals(ChartDateRange(today.minusDays(6), today), vm.initialCustomDates(today))
        vm.setChartRange(ChartRange.Nearly30); assertEquals(listOf(66.0, 64.8), weights())
        // Records in a range are listed oldest first.
        vm.setChartRange(ChartRange.All); assertEquals(listOf(67.0, 66.0, 64.8), weights())
        // A reversed range that runs past today is put in order and its end clamped: (today+2,
        // today-12) becomes (today-12, today).
        vm.setCustomDates(ChartDateRange(today.plusDays(2), today.minusDays(12)))
        assertEquals(ChartDateRange(today.minusDays(12), today), vm.customDates.value)
        // The day 100 back falls outside the custom range; today-10 and today remain.
        assertEquals(listOf(66.0, 64.8), weights())
        // Picks start then end: from (today, today), picking today-12 and then today+1 gives
        // (today-12, today), with the future pick clamped.
        val picked = ChartDateRange(today, today).select(today.minusDays(12), today).select(today.plusDays(1), today)
        assertEquals(ChartDateRange(today.minusDays(12), today), picked)
        // A new pair of picks starts a new range: today-1 then today-5 comes out ordered as
        // (today-5, today-1).
        assertEquals(ChartDateRange(today.minusDays(5), today.minusDays(1)), picked.select(today.minusDays(1), today).select(today.minusDays(5), today))
    }

    // Rules: the CSV has a header, rows by date in the user's unit, the change from the day before, and the note.
    @Test fun csvContent() {
        val now = System.currentTimeMillis()
        WeightRecord.addOrUpdate(WeightRecord(date = now - day, ymd = (now - day).toYmd(), morningValue = 66.0, note = "a"))
        WeightRecord.addOrUpdate(WeightRecord(date = now, ymd = now.toYmd(), eveningValue = 64.75))
        val lines = java.io.File(CsvHelper.exportWeightDataToCSV()).readLines()
        // Header fields are quoted and values are not. Today's change is 64.75 - 66.0 = -1.25, the
        // first row's is 0.00, and an empty note leaves a trailing comma.
        assertEquals(listOf("\"Date\",\"Morning weight\",\"Evening weight\",\"Daily change\",\"Note\"",
            "${(now - day).toYmdWithSeparator("/")},66.00,0.00,0.00,a", "${now.toYmdWithSeparator("/")},0.00,64.75,-1.25,"), lines)
    }
}
