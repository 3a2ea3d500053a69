package emmo.golite.app

import android.Manifest
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ClipboardManager
import android.net.Uri
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.compose.ui.test.isToggleable
import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import com.tencent.mmkv.MMKV
import emmo.golite.app.constant.DecimalType
import emmo.golite.app.constant.WeightUnit
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.constant.MoodType
import emmo.golite.app.entity.db.CheckInRecord
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.utils.UserStore
import emmo.golite.app.utils.backup.RemoteBackupManager
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.widget.TodayMoodWidget
import emmo.golite.app.view.widget.TodayWeightWidget
import emmo.golite.app.view.widget.WeightCalendarWidget
import emmo.golite.app.view.widget.WeightMoodCalendarWidget
import emmo.golite.app.view.widget.WeightStatusSummaryWidget
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.toDisplayStringByApp
import emmo.golite.app.expand.toKg
import emmo.golite.base.extensions.toYmd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.Calendar

/** The More tab: check-in, units, preferences, backup and sync, widgets, support pages. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class MoreTest {
    init { AppDriver.startServer() }
    @get:Rule val rule = createEmptyComposeRule()

    private val day = 86_400_000L

    // The app caches its preferences in memory; each test starts from the stored (fresh) ones.
    // The process outlives each test here: drop what the last test's app left in memory.
    @Before fun freshProcess() {
        AppConfigProvider.mAppConfig = null
        GlobalDialog.dismissAll(); GlobalTopToast.clear()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    private fun start(phone: String? = null, setup: () -> Unit = {}): MainActivity {
        AppDriver.prepareInstall(phone)
        setup()
        val a = AppDriver.launch()
        waitText("More")
        return a
    }
    private fun waitText(t: String, ms: Long = 10_000) =
        rule.waitUntil(ms) { rule.onAllNodes(hasText(t), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    private fun has(t: String) = rule.onAllNodes(hasText(t), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    private fun click(t: String) {
        val n = rule.onAllNodesWithText(t, useUnmergedTree = true).onFirst()
        runCatching { n.performScrollTo() }
        n.performClick(); rule.waitForIdle()
    }
    // Taps the screen point (in dp) on the topmost window that covers it.
    private fun tap(x: Float, y: Float) {
        val d = F.app.resources.displayMetrics.density
        val roots = rule.onAllNodes(isRoot())
        val i = roots.fetchSemanticsNodes().indexOfLast { n -> n.positionOnScreen.let { x * d >= it.x && y * d >= it.y && x * d < it.x + n.size.width && y * d < it.y + n.size.height } }
        val at = roots[i].fetchSemanticsNode().positionOnScreen
        roots[i].performTouchInput { click(Offset(x * d - at.x, y * d - at.y)) }
        rule.waitForIdle()
    }
    private fun back(a: MainActivity) { a.runOnUiThread { a.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }
    private fun shot(a: Activity, name: String) {
        rule.waitForIdle(); AppDriver.screenshot(a, name)
        println("== $name ${AppDriver.currentRoute(a)}: " + rule.onAllNodes(isRoot()).fetchSemanticsNodes().joinToString(" // ") { r -> texts(r).joinToString(" | ") })
    }
    private fun texts(n: androidx.compose.ui.semantics.SemanticsNode): List<String> =
        (n.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + n.children.flatMap { texts(it) }
    private fun nextIntent(): Intent? = shadowOf(F.app).nextStartedActivity

    @Test fun savedRecordChecksInAndTheStreakShows() {
        val a = start("13800011101")
        tap(313f, 607f)                                   // the record button → weight sheet
        click("6"); click("1")
        tap(180f, 660f)                                   // save
        rule.waitUntil(5_000) { CheckInRecord.box.count() == 1L }
        assertEquals(System.currentTimeMillis().toYmd(), CheckInRecord.box.all[0].ymd)
        click("More")
        waitText("1")
        tap(45f, 23f)                                     // the streak chip
        waitText("D+1")
        assertTrue(has(System.currentTimeMillis().toYmd()))
        shot(a, "checkin")
        tap(335f, 25f)                                    // share
        shot(a, "checkin_share")
        tap(230f, 663f)                                   // share to
        val chooser = nextIntent()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("image/png", (chooser.getParcelableExtra(Intent.EXTRA_INTENT) as Intent?)!!.type)
        shadowOf(F.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(50f, 663f)                                    // save image
        waitText("Image saved")
    }

    @Test fun vipReChecksInAMissedDay() {
        val phone = "13800011102"
        AppDriver.serverLogin(phone); AppDriver.grantVip(phone)
        val a = start(phone)
        click("More"); tap(45f, 23f); waitText("D+0")
        click(Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString())   // today: nothing to make up
        assertFalse(has("Makeup check-in"))
        tap(124f, 316f)                                   // previous month
        click("15")
        shot(a, "recheck")
        click("Use makeup card")
        waitText("Check-in made up")
        val missed = Calendar.getInstance().apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 15) }.timeInMillis.toYmd()
        assertEquals(listOf(missed to "recheck"), CheckInRecord.box.all.map { it.ymd to it.source })
        click("15")                                       // now checked: no second card
        assertFalse(has("Makeup check-in"))
    }

    @Test fun streakAndBestStreakAcrossGaps() {
        val now = System.currentTimeMillis()
        fun days(vararg ago: Int) = ago.map { CheckInRecord(date = now - it * day, ymd = (now - it * day).toYmd()) }
        fun ymds(vararg d: String) = d.map { CheckInRecord(ymd = it) }
        val streak = CheckInRecord.Companion::getContinuousCheckInDays
        val best = CheckInRecord.Companion::getMaxCheckInDays
        assertEquals(0, streak(emptyList()))
        assertEquals(2, streak(days(0, 1, 3, 4, 5)))       // stops at the first gap
        assertEquals(3, best(days(0, 1, 3, 4, 5)))
        assertEquals(3, streak(days(1, 2, 3)))             // not yet checked in today: yesterday's streak holds
        assertEquals(0, streak(days(2, 3, 4)))             // a missed day breaks it
        assertEquals(3, best(days(2, 3, 4)))
        assertEquals(2, streak(days(0, 0, 1)))             // two check-ins on a day count once
        assertEquals(3, best(ymds("2025-12-30", "2025-12-31", "2026-01-01", "2026-02-28", "2026-03-01")))
        assertEquals(1, best(ymds("2026-02-28", "2026-03-02")))
    }

    @Test fun unitsChangeWhatScreensShow() {
        val a = start { WeightRecord.addOrUpdate(WeightRecord(morningValue = 60.0)) }
        waitText("60.00")
        click("More"); click("Units")
        click("Pounds (lb)"); click("Feet/inches (ft)")
        back(a)
        click("Record")
        waitText("132.28")
        assertTrue(has("lb"))
        assertEquals(2, MMKV.defaultMMKV().decodeInt("weight_unit", 0))
        assertEquals(1, MMKV.defaultMMKV().decodeInt("height_unit", 0))
        shot(a, "units")
    }

    @Test fun unitConversionsOnDisplay() {
        fun shown(unit: WeightUnit, decimals: DecimalType = DecimalType.TWO): String {
            AppConfigProvider.updateAppConfig(AppConfigProvider.appConfig.copy(weightUnit = unit, decimalType = decimals))
            return 60.0.kg2Unit().glDecimalString() + unit.toDisplayStringByApp()
        }
        assertEquals("60.00kg", shown(WeightUnit.KG))
        assertEquals("120.00jin", shown(WeightUnit.JIN))
        assertEquals("132.28lb", shown(WeightUnit.POUND))
        assertEquals("9.45st", shown(WeightUnit.STONE))
        assertEquals("132.3lb", shown(WeightUnit.POUND, DecimalType.ONE))
        for (u in WeightUnit.entries) {                    // what the sheet reads back in kg
            AppConfigProvider.updateAppConfig(AppConfigProvider.appConfig.copy(weightUnit = u))
            assertEquals(60.0, 60.0.kg2Unit().toKg(), 1e-9)
        }
    }

    @Test fun preferencesChangeWhatScreensShow() {
        val a = start { WeightRecord.addOrUpdate(WeightRecord(morningValue = 60.0, eveningValue = 61.0)) }
        waitText("60.00")
        val vibrator = shadowOf(F.app.getSystemService(Vibrator::class.java))
        click("More")
        assertTrue(vibrator.isVibrating)                  // touch feedback is on by default
        click("Preferences")
        click("Sunday"); click(".0"); click("Evening first")
        rule.onAllNodes(isToggleable()).onFirst().performClick()   // vibration feedback off
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        back(a)
        click("Record")
        assertFalse(vibrator.isVibrating)
        waitText("61.0")                                  // the evening weight, one decimal
        click("Today")                                    // the month calendar
        waitText("Sun")
        val labels = AppDriver.texts(rule).filter { it in listOf("Mon", "Sun") }
        assertEquals("Sun", labels.first())
        shot(a, "prefs")
    }



    @Test fun syncDecidesByMd5AndTime() = runBlocking {
        AppDriver.prepareInstall("13800011104")
        val mmkv = MMKV.defaultMMKV()
        fun lastMd5() = AppDriver.call("/golite/user/userDataFile/getLast", token = UserStore.token)!!.getString("fileMd5")
        WeightRecord.addOrUpdate(WeightRecord(morningValue = 60.0))
        mmkv.encode("cloud_auto_backup", false)
        RemoteBackupManager.syncIfNeeded()
        assertEquals("", lastMd5())                       // switched off
        mmkv.encode("cloud_auto_backup", true)
        mmkv.encode("cloud_backup_time", System.currentTimeMillis() - day / 2)
        RemoteBackupManager.syncIfNeeded()
        assertEquals("", lastMd5())                       // synced less than a day ago
        mmkv.encode("cloud_backup_time", System.currentTimeMillis() - day - 60_000)
        RemoteBackupManager.syncIfNeeded()
        val pushed = lastMd5()
        assertEquals(pushed, mmkv.decodeString("local_backup_md5", ""))
        assertEquals(RemoteBackupManager.SyncResult.NO_CHANGE, RemoteBackupManager.sync().result)   // same md5 both ways
        assertEquals(pushed, lastMd5())
        WeightRecord.addOrUpdate(WeightRecord(date = System.currentTimeMillis() - day, ymd = (System.currentTimeMillis() - day).toYmd(), morningValue = 61.0))
        assertEquals(RemoteBackupManager.SyncResult.SUCCESS, RemoteBackupManager.sync().result)     // changed data goes up
        assertNotEquals(pushed, lastMd5())
        UserStore.updateToken("")
        assertEquals(RemoteBackupManager.SyncResult.ERROR, RemoteBackupManager.sync().result)       // signed out
    }

    @Test fun widgetsShowTodaysData() {
        val a = start()
        val m = shadowOf(AppWidgetManager.getInstance(F.app))
        val ids = listOf(
            TodayWeightWidget::class.java to R.layout.widget_today_weight, TodayMoodWidget::class.java to R.layout.widget_today_mood,
            WeightStatusSummaryWidget::class.java to R.layout.widget_weight_status_summary,
            WeightCalendarWidget::class.java to R.layout.widget_weight_calendar, WeightMoodCalendarWidget::class.java to R.layout.widget_weight_mood_calendar
        ).map { (c, l) -> m.createWidget(c, l) }
        fun texts(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        fun shown(i: Int) = texts(m.getViewFor(ids[i]))
        assertEquals(listOf("---", "---"), shown(0).filter { it.startsWith("-") })
        assertTrue(shown(1).contains("How are you today?"))
        tap(313f, 607f); click("6"); click("1"); tap(180f, 660f)     // a weight saved in the app
        rule.waitUntil(5_000) { shown(0).any { it == "61.00kg" } }
        assertTrue(shown(2).any { it == "61.00kg" })
        assertTrue(shown(3).contains("61.00"))
        assertTrue(shown(4).contains("61.00"))
        DailyRecord.addOrUpdate(DailyRecord(mood = MoodType.happy.name))
        Thread.sleep(2000); rule.waitForIdle(); println("MOOD: " + shown(1) + " title=" + MoodType.happy.title + " daily=" + DailyRecord.box.all)
        rule.waitUntil(5_000) { shown(1).contains(MoodType.happy.title) }
        // the widget screen lists all five
        click("More"); click("Widgets")
        for (d in listOf("Today's weight, morning and evening", "Today's mood", "Weight and status summary", "Weight calendar", "Weight and mood calendar")) assertTrue(d, has(d))
        tap(335f, 25f)
        waitText("How to add a widget")
        shot(a, "widgets")
    }


    private fun findWebView(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findWebView(v.getChildAt(it)) }
        else -> null
    }
}
