/*
 * Robolectric UI tests for the More tab on a 360x720 dp screen, plus direct calls into the streak,
 * unit, backup, restore and sync code behind it. A UI test calls start, which prepares an install,
 * runs the setup lambda to seed data before launch, launches the activity and waits for the tab
 * bar. From there the helpers drive the screen: click by text, tap by dp point on the topmost
 * window, and back through the dispatcher. Results are read from the record boxes, MMKV keys, the
 * server's last uploaded md5, started intents and widget views. The main looper stays paused
 * unless a helper idles it, which is why every wait polls through ShadowLooper.
 */
package emmo.golite.app

import android.Manifest
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import com.tencent.mmkv.MMKV
import emmo.golite.app.constant.DecimalType
import emmo.golite.app.constant.MoodType
import emmo.golite.app.constant.WeightUnit
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.CheckInRecord
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.toDisplayStringByApp
import emmo.golite.app.expand.toKg
import emmo.golite.app.utils.UserStore
import emmo.golite.app.utils.backup.BackupHelper
import emmo.golite.app.utils.backup.RemoteBackupManager
import emmo.golite.app.utils.backup.RestoreHelper
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.widget.TodayMoodWidget
import emmo.golite.app.view.widget.TodayWeightWidget
import emmo.golite.app.view.widget.WeightCalendarWidget
import emmo.golite.app.view.widget.WeightMoodCalendarWidget
import emmo.golite.app.view.widget.WeightStatusSummaryWidget
import emmo.golite.base.extensions.toYmd
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** The More tab: check-in, units, preferences, backup and sync, widgets, support pages. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class MoreTest {
    /**
     * Drawn once when the class loads, so every test in one run shares it. With runId 123456,
     * phone(11) is "13110123456", and each test's n keeps its account apart.
     */
    companion object { val runId = (100000..999999).random() }
    /**
     * JUnit builds a new instance for each test method, so this runs before every test, not once
     * per class.
     */
    init { AppDriver.startServer() }
    /**
     * The rule launches nothing itself; start opens the activity through AppDriver, and the rule
     * only queries whatever Compose content is showing.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private val day = 86_400_000L
    /**
     * Fixed when the instance is built, so ymd(0) and the record dates seeded in one test always
     * name the same days.
     */
    private val now = System.currentTimeMillis()
    // The stub server may outlive this JVM (another run's), so the phones are new on every run.
    private fun phone(n: Int) = "13${n}0$runId"


    /**
     * prepareInstall must come before setup so the seeded records land in the fresh install rather
     * than being wiped. The wait for "More" makes sure the tab bar is up before any test taps.
     */
    private fun start(phone: String? = null, setup: () -> Unit = {}): MainActivity {
        AppDriver.prepareInstall(phone)
        setup()
        return AppDriver.launch().also { waitText("More") }
    }
    /**
     * Returns a boolean rather than asserting, so it serves both the polling waits and the
     * negative checks. useUnmergedTree lets it find text inside merged clickable nodes.
     */
    private fun has(t: String) = rule.onAllNodes(hasText(t), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * Each poll idles the main looper so work posted to the UI runs between checks. waitUntil
     * throws after 10 s if the text never appears.
     */
    private fun waitText(t: String) = rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); has(t) }
    // Waits for a state outside the screen, letting the main thread run what was posted to it.
    private fun until(condition: () -> Boolean) = rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); condition() }
    /**
     * Always acts on the first match, so tests that expect repeated text such as a day number rely
     * on the first occurrence being the intended one.
     */
    private fun click(t: String) {
        val n = rule.onAllNodesWithText(t, useUnmergedTree = true).onFirst()
        // Wrapped in runCatching because nodes outside any scrollable container make
        // performScrollTo throw; such nodes are simply clicked where they are.
        runCatching { n.performScrollTo() }
        n.performClick(); rule.waitForIdle()
    }
    // The app drops a second tap on the same item within 500 ms: a person's pause.
    private fun again(t: String) { Thread.sleep(500); click(t) }
    // Taps a point (dp) on the topmost window there.
    private fun tap(x: Float, y: Float) {
        // The tests give points in dp, while semantics positions and sizes are in pixels. At
        // density 2, for example, (45, 23) becomes (90, 46).
        val d = F.app.resources.displayMetrics.density
        val roots = rule.onAllNodes(isRoot())
        // Dialogs and popups are separate roots listed after the main one, so indexOfLast picks
        // the last root whose bounds contain the point, which is the one drawn on top.
        val i = roots.fetchSemanticsNodes().indexOfLast { n -> n.positionOnScreen.let { x * d >= it.x && y * d >= it.y && x * d < it.x + n.size.width && y * d < it.y + n.size.height } }
        val at = roots[i].fetchSemanticsNode().positionOnScreen
        // The click offset is relative to the chosen root, so that root's screen origin is
        // subtracted from the pixel point.
        roots[i].performTouchInput { click(Offset(x * d - at.x, y * d - at.y)) }
        rule.waitForIdle()
    }
    /**
     * Goes through the dispatcher on the UI thread so registered back callbacks, such as a
     * screen's own back handler, get the event.
     */
    private fun back(a: MainActivity) { a.runOnUiThread { a.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }
    /**
     * Opens the entry keypad, taps each digit key by its text, then taps save; "61" presses "6"
     * and then "1".
     */
    private fun saveWeight(digits: String) { tap(313f, 607f); digits.forEach { click("$it") }; tap(180f, 660f) }
    /**
     * Pops the intent from the shadow queue, so each call consumes one started activity and
     * returns null when none is left.
     */
    private fun nextIntent(): Intent? = shadowOf(F.app).nextStartedActivity
    private fun ymd(daysAgo: Int) = (now - daysAgo * day).toYmd()
    /**
     * Asks the stub server for the newest uploaded file under the current token. The tests read an
     * empty string as nothing uploaded yet.
     */
    private fun lastMd5() = AppDriver.call("/golite/user/userDataFile/getLast", token = UserStore.token)!!.getString("fileMd5")

    @Test fun savedRecordChecksInAndTheStreakShows() {
        start(phone(11))
        saveWeight("61")
        // The check-in is written after the save without blocking, hence the wait instead of an
        // immediate count.
        rule.waitUntil(5_000) { CheckInRecord.box.count() == 1L }
        assertEquals(ymd(0), CheckInRecord.box.all[0].ymd)
        click("More")
        waitText("1")
        tap(45f, 23f)                                     // the streak chip
        waitText("D+1")
        assertTrue(has(ymd(0)))                           // the streak's first day
        tap(335f, 25f)                                    // share: the card
        tap(230f, 663f)                                   // "Share to"
        // The share sheet arrives as a chooser whose EXTRA_INTENT carries the actual image intent.
        val chooser = nextIntent()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("image/png", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        // Granted before "Save image" so the save goes straight through with no permission prompt
        // in the way.
        shadowOf(F.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(50f, 663f)                                    // "Save image"
        waitText("Image saved")
    }

    @Test fun vipReChecksInAMissedDay() {
        val p = phone(12)
        AppDriver.serverLogin(p); AppDriver.grantVip(p)
        start(p)
        click("More"); tap(45f, 23f); waitText("D+0")
        // Today's day number in the calendar; the first match is taken, so this assumes today's
        // cell is the first with that text.
        click(Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString())   // today: nothing to make up
        assertFalse(has("Makeup check-in"))
        tap(124f, 316f)                                   // previous month
        click("15")
        click("Use makeup card")
        waitText("Check-in made up")
        // Built the same way the test navigated, one month back on day 15, so the stored ymd can
        // be compared exactly.
        val missed = Calendar.getInstance().apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 15) }.timeInMillis.toYmd()
        // The only check-in in the box is the made-up one, tagged "recheck", so tapping today
        // created nothing.
        assertEquals(listOf(missed to "recheck"), CheckInRecord.box.all.map { it.ymd to it.source })
        again("15")                                       // checked now: no second card
        assertFalse(has("Makeup check-in"))
    }

    @Test fun streakAndBestStreakAcrossGaps() {
        // Records with both a timestamp and a ymd, placed the given number of days before now;
        // ymds below sets the date string alone.
        fun days(vararg ago: Int) = ago.map { CheckInRecord(date = now - it * day, ymd = ymd(it)) }
        fun ymds(vararg d: String) = d.map { CheckInRecord(ymd = it) }
        val streak = CheckInRecord.Companion::getContinuousCheckInDays
        val best = CheckInRecord.Companion::getMaxCheckInDays
        assertEquals(0, streak(emptyList()))
        // Days 0 and 1 are consecutive, giving a streak of 2; days 3, 4 and 5 form the longest
        // run, 3.
        assertEquals(2, streak(days(0, 1, 3, 4, 5)))       // stops at the first gap
        assertEquals(3, best(days(0, 1, 3, 4, 5)))
        assertEquals(3, streak(days(1, 2, 3)))             // not yet checked in today: yesterday's streak holds
        assertEquals(0, streak(days(2, 3, 4)))             // a missed day breaks it
        assertEquals(3, best(days(2, 3, 4)))
        // Days 0, 0, 1 hold two distinct dates, so the streak is 2 rather than 3.
        assertEquals(2, streak(days(0, 0, 1)))             // two check-ins on a day count once
        // Two runs cross boundaries: the last two days of one year plus the first of the next
        // count 3, and February 28 to March 1 counts 2 in a year with no February 29, so the best
        // is 3.
        assertEquals(3, best(ymds("2025-12-30", "2025-12-31", "2026-01-01", "2026-02-28", "2026-03-01")))
        // Without February 29 these dates are two days apart, so neither run is longer than 1.
        assertEquals(1, best(ymds("2026-02-28", "2026-03-02")))
    }

    @Test fun unitsChangeWhatScreensShow() {
        val a = start { WeightRecord.addOrUpdate(WeightRecord(morningValue = 60.0)) }
        waitText("60.00")
        click("More"); click("Units")
        click("Pounds (lb)"); click("Feet/inches (ft)")
        back(a)
        click("Record")
        // 60 kg at about 2.20462 lb per kg is 132.277, which shows as 132.28 with two decimals.
        waitText("132.28")
        assertTrue(has("lb"))
        // The unit choices are stored as ints under these keys, which other screens read back.
        assertEquals(2, MMKV.defaultMMKV().decodeInt("weight_unit", 0))
        assertEquals(1, MMKV.defaultMMKV().decodeInt("height_unit", 0))
    }

    @Test fun unitConversionsOnDisplay() {
        fun shown(unit: WeightUnit, decimals: DecimalType = DecimalType.TWO): String {
            // Changes the shared app config, so each call leaves its unit and decimals in place
            // for whatever runs next.
            AppConfigProvider.updateAppConfig(AppConfigProvider.appConfig.copy(weightUnit = unit, decimalType = decimals))
            return 60.0.kg2Unit().glDecimalString() + unit.toDisplayStringByApp()
        }
        assertEquals("60.00kg", shown(WeightUnit.KG))
        // One jin is half a kilogram, so 60 kg doubles to 120.
        assertEquals("120.00jin", shown(WeightUnit.JIN))
        assertEquals("132.28lb", shown(WeightUnit.POUND))
        // A stone is 14 lb, or about 6.35029 kg, so 60 kg comes to 9.448, rounded to 9.45.
        assertEquals("9.45st", shown(WeightUnit.STONE))
        // The same 132.277 lb rounded to one decimal gives 132.3.
        assertEquals("132.3lb", shown(WeightUnit.POUND, DecimalType.ONE))
        for (u in WeightUnit.entries) {                    // what the weight sheet reads back, in kg
            AppConfigProvider.updateAppConfig(AppConfigProvider.appConfig.copy(weightUnit = u))
            // Converting to a unit and back must return the kg value within 1e-9 for every unit,
            // or saved entries would drift.
            assertEquals(60.0, 60.0.kg2Unit().toKg(), 1e-9)
        }
    }

    @Test fun preferencesChangeWhatScreensShow() {
        val a = start { WeightRecord.addOrUpdate(WeightRecord(morningValue = 60.0, eveningValue = 61.0)) }
        waitText("60.00")
        val vibrator = shadowOf(F.app.getSystemService(Vibrator::class.java))
        click("More")
        // Tapping the tab alone vibrates, before any preference has been changed.
        assertTrue(vibrator.isVibrating)                  // touch feedback is on by default
        click("Preferences")
        click("Sunday"); click(".0"); click("Evening first")
        rule.onAllNodes(isToggleable()).onFirst().performClick()   // vibration feedback off
        // Advances the paused looper by one second of clock time so delayed work posted by the
        // toggle runs before leaving the screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        back(a)
        click("Record")
        assertFalse(vibrator.isVibrating)
        // With evening first and one decimal, the 61.0 evening value replaces the 60.00 morning
        // one.
        waitText("61.0")                                  // the evening weight, one decimal
        click("Today")                                    // the month calendar
        waitText("Sun")
        // The first weekday header found in screen order must be Sun, which shows the week now
        // starts on Sunday.
        assertEquals("Sun", AppDriver.texts(rule).first { it == "Mon" || it == "Sun" })
    }

    @Test fun exportedBackupImportsIntoAFreshInstall() {
        val a = start {
            WeightRecord.addOrUpdate(WeightRecord(morningValue = 60.0))
            WeightRecord.addOrUpdate(WeightRecord(date = now - 3 * day, ymd = ymd(3), morningValue = 61.0))
        }
        // Two weight records but a single check-in: only today's entry checks in.
        rule.waitUntil(5_000) { CheckInRecord.box.count() == 1L }
        click("More"); click("Data backup"); click("Export backup file")
        rule.waitUntil(10_000) { shadowOf(F.app).peekNextStartedActivity() != null }
        val share = nextIntent()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/zip", share.type)
        val zip = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Empties the queue of activities started for a result so the next read is the import
        // picker, not something left from the export.
        while (shadowOf(a).nextStartedActivityForResult != null) Unit
        // the file opened on a fresh install (no records yet), twice
        WeightRecord.box.removeAll(); CheckInRecord.box.removeAll()
        // Imports twice to show the second import adds no duplicate weights or check-ins.
        repeat(2) {
            again("Import backup file")
            val pick = shadowOf(a).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
            // Hands the exported zip URI back as the picker's result, as if the user had chosen
            // that file.
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(zip))
            waitText("Imported")
            // Cleared so the second round's wait sees a new "Imported" toast, not the one still
            // showing.
            GlobalTopToast.clear()
            assertEquals(listOf(60.0, 61.0), WeightRecord.box.all.map { it.morningValue }.sorted())
            assertEquals(listOf(ymd(0)), CheckInRecord.box.all.map { it.ymd })
        }
    }

    @Test fun backupRoundTripMergesWithoutDuplicates() {
        AppDriver.prepareInstall()
        val weight = WeightRecord(date = now - 3 * day, ymd = ymd(3), morningValue = 61.0, updatedAt = now - 3 * day)
        WeightRecord.addOrUpdate(weight)
        WaterRecord.box.put(WaterRecord(date = now - 3 * day, ymd = ymd(3), volume = 250.0))
        CheckInRecord.box.put(CheckInRecord(date = now - 3 * day, ymd = ymd(3)))
        // The backup holds the older 61.0 weight, the water entry and one check-in, all three days
        // back.
        val zip = File(BackupHelper.backup())
        // on this device meanwhile: the weight edited, the water deleted, a day checked in again
        WeightRecord.addOrUpdate(weight.copy(morningValue = 60.5, updatedAt = now))
        WaterRecord.box.removeAll(); CheckInRecord.box.removeAll()
        CheckInRecord.box.put(CheckInRecord(date = now - 3 * day, ymd = ymd(3)))
        repeat(2) {
            // Restores the same file twice; each pass must leave the boxes identical.
            assertTrue(RestoreHelper.restore(Uri.fromFile(zip)).success)
            // Gives any work that follows a restore time to finish before the boxes are read.
            Thread.sleep(500)
            // The local edit has the newer updatedAt, so it beats the backup's 61.0.
            assertEquals(listOf(60.5), WeightRecord.box.all.map { it.morningValue })   // the newer edit stays
            // Water removed locally after the backup comes back, because the backup still holds
            // it.
            assertEquals(listOf(250.0), WaterRecord.box.all.map { it.volume })
            assertEquals(listOf(ymd(3)), CheckInRecord.box.all.map { it.ymd })           // restoring or editing another day checks today not in
        }
    }

    @Test fun cloudSyncPushesAndASecondInstallPullsIt() {
        start(phone(13)) { WeightRecord.addOrUpdate(WeightRecord(morningValue = 58.0)) }
        // the daily automatic sync on start: pushed, then noted locally
        rule.waitUntil(10_000) { lastMd5().isNotEmpty() && lastMd5() == MMKV.defaultMMKV().decodeString("local_backup_md5", "") }
        click("More"); click("Data backup")
        assertTrue(rule.onAllNodes(hasText("Last backup", substring = true)).fetchSemanticsNodes().isNotEmpty())
        click("Sync backup")
        // Local and cloud md5 now match, so a manual sync reports nothing to do.
        waitText("Already up to date")
        // a second install of the same account: no records, nothing synced yet
        WeightRecord.box.removeAll(); CheckInRecord.box.removeAll()
        // Without the local md5 and with no records, the next sync sees local data that differs
        // from the cloud and pulls the cloud file down.
        MMKV.defaultMMKV().removeValueForKey("local_backup_md5")
        again("Sync backup")
        rule.waitUntil(10_000) { WeightRecord.box.count() == 1L }
        assertEquals(58.0, WeightRecord.box.all[0].morningValue, 0.0)
    }

    @Test fun syncDecidesByMd5AndTime() = runBlocking {
        AppDriver.prepareInstall(phone(14))
        val mmkv = MMKV.defaultMMKV()
        WeightRecord.addOrUpdate(WeightRecord(morningValue = 60.0))
        // With auto backup off, syncIfNeeded must upload nothing, whatever the last sync time.
        mmkv.encode("cloud_auto_backup", false)
        RemoteBackupManager.syncIfNeeded()
        assertEquals("", lastMd5())                       // switched off
        mmkv.encode("cloud_auto_backup", true)
        // Half a day since the last sync is within the one-day limit, so nothing is pushed.
        mmkv.encode("cloud_backup_time", now - day / 2)
        RemoteBackupManager.syncIfNeeded()
        assertEquals("", lastMd5())                       // synced less than a day ago
        // One day and one minute ago is past the limit, so this call uploads and records the md5
        // locally.
        mmkv.encode("cloud_backup_time", now - day - 60_000)
        RemoteBackupManager.syncIfNeeded()
        val pushed = lastMd5()
        assertEquals(pushed, mmkv.decodeString("local_backup_md5", ""))
        assertEquals(RemoteBackupManager.SyncResult.NO_CHANGE, RemoteBackupManager.sync().result)   // same md5 both ways
        assertEquals(pushed, lastMd5())
        // A new record changes the backup content, so its md5 differs and sync uploads it.
        WeightRecord.addOrUpdate(WeightRecord(date = now - day, ymd = ymd(1), morningValue = 61.0))
        assertEquals(RemoteBackupManager.SyncResult.SUCCESS, RemoteBackupManager.sync().result)     // changed data goes up
        assertNotEquals(pushed, lastMd5())
        // An empty token stands for signed out, so sync returns ERROR instead of reaching the
        // server.
        UserStore.updateToken("")
        assertEquals(RemoteBackupManager.SyncResult.ERROR, RemoteBackupManager.sync().result)       // signed out
    }

    @Test fun widgetsShowTodaysData() {
        val a = start()
        val m = shadowOf(AppWidgetManager.getInstance(F.app))
        // One instance of each provider with its layout; the list order fixes the index that
        // shown(i) uses.
        val ids = listOf(
            TodayWeightWidget::class.java to R.layout.widget_today_weight, TodayMoodWidget::class.java to R.layout.widget_today_mood,
            WeightStatusSummaryWidget::class.java to R.layout.widget_weight_status_summary,
            WeightCalendarWidget::class.java to R.layout.widget_weight_calendar, WeightMoodCalendarWidget::class.java to R.layout.widget_weight_mood_calendar
        ).map { (c, l) -> m.createWidget(c, l) }
        // Collects the text of every TextView in the widget's view tree, depth first.
        fun texts(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        fun shown(i: Int) = texts(m.getViewFor(ids[i]))
        // With no record yet, the weight widget shows two dash placeholders, one for morning and
        // one for evening.
        assertEquals(listOf("---", "---"), shown(0).filter { it.startsWith("-") })
        assertTrue(shown(1).contains("How are you today?"))
        saveWeight("61")
        // Widget refreshes are posted to the main thread, so the check polls through until rather
        // than reading once.
        until { shown(0).contains("61.00kg") }
        assertTrue(shown(2).contains("61.00kg"))
        assertTrue(shown(3).contains("61.00"))
        assertTrue(shown(4).contains("61.00"))
        // A mood saved through DailyRecord updates the mood widget by its title text.
        DailyRecord.addOrUpdate(DailyRecord(mood = MoodType.happy.name))
        until { shown(1).contains(MoodType.happy.title) }
        // the widget screen: all five, and how to add one
        click("More"); click("Widgets")
        for (d in listOf("Today's weight, morning and evening", "Today's mood", "Weight and status summary", "Weight calendar", "Weight and mood calendar")) assertTrue(d, has(d))
        tap(335f, 25f)
        waitText("How to add a widget")
    }

    @Test fun supportPagesOpen() {
        val p = phone(15)
        AppDriver.serverLogin(p); AppDriver.grantVip(p)              // the AI help sits on the coach's home: VIP with a coach
        val a = start(p) { MMKV.defaultMMKV().encode("current_trainer", "triangleMan") }
        click("More")
        rule.onAllNodes(hasScrollAction()).onFirst().performTouchInput { swipeUp() }   // to the end, above the tab bar
        assertTrue(has("Copyright\u00a9 2026 GoLite 1.0"))
        fun web(item: String, url: String) {
            click(item)
            // Waits until the first WebView in the activity's view tree has loaded exactly the
            // expected URL, then goes back.
            rule.waitUntil(5_000) { findWebView(a.window.decorView)?.let { shadowOf(it).lastLoadedUrl } == url }
            back(a)
        }
        web("Privacy Policy", F.app.getString(R.string.privacy_url))
        web("Terms of Service", F.app.getString(R.string.terms_url))
        web("Our story", "file:///android_asset/story_html/OurStory.html")
        // Confirms the bundled page the WebView loaded exists and is not empty.
        assertTrue(F.app.assets.open("story_html/OurStory.html").readBytes().isNotEmpty())
        click("Suggestions and encouragement")
        // Feedback opens the store listing for this app's package instead of an in-app page.
        assertEquals("market://details?id=emmo.golite.app", nextIntent()!!.dataString)
        click("Blogger collaboration")
        waitText("Xiaohongshu")
        GlobalDialog.dismissAll()
        click("Contact us")
        // Tapping the address copies it; the clipboard's first item must hold the same text.
        click("support@golite.example")
        assertEquals("support@golite.example", F.app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        GlobalDialog.dismissAll()
        // The coach tab shows the AI help entry only with VIP and a trainer set, as seeded in
        // setup.
        click("Coach")
        web("How to use", "file:///android_asset/ai_usage_html/aiusage.html")
        assertTrue(F.app.assets.open("ai_usage_html/aiusage.html").readBytes().isNotEmpty())
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree has none.
     */
    private fun findWebView(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findWebView(v.getChildAt(it)) }
        else -> null
    }
}
