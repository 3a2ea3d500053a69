package emmo.golite.app

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties.Text
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import emmo.golite.app.constant.FastingType
import emmo.golite.app.entity.db.FastingRecord
import emmo.golite.app.entity.db.ReminderRecord
import emmo.golite.app.utils.GLDateUtils
import emmo.golite.app.utils.alarm.GLReminderManager
import emmo.golite.app.viewmodel.FastingPlan
import emmo.golite.app.viewmodel.FastingViewModel
import emmo.golite.base.extensions.formatDurationMs
import emmo.golite.base.extensions.toHm
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper

/**
 * One hour in milliseconds; the tests build plan times and durations as multiples of it.
 */
private const val H = 3_600_000L

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class FastingRemindersTest {
    /**
     * JUnit makes a new instance for each test method, so this runs before every test, not once
     * per class.
     */
    init { AppDriver.startServer() }
    /**
     * The empty rule launches nothing itself; each test gets its activity from AppDriver.launch
     * and then finds nodes in whatever is composed.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private val mmkv get() = MMKV.defaultMMKV()
    private val alarmShadow get() = shadowOf(F.app.getSystemService(AlarmManager::class.java))
    /**
     * Maps each pending alarm to its PendingIntent request code, so tests can look alarms up by
     * the codes the app uses; if two alarms shared a code, only the last one would stay in the
     * map.
     */
    private fun alarms() = alarmShadow.scheduledAlarms.associateBy { shadowOf(it.operation).requestCode }
    /**
     * An absent or empty stored string gives null, which the tests read as "no plan"; anything
     * else is parsed back into a FastingPlan.
     */
    private fun plan() = mmkv.decodeString("current_fasting_plan", "")?.takeIf { it.isNotEmpty() }?.let { JSON.parseObject(it, FastingPlan::class.java) }
    /**
     * Writes a plan straight into MMKV before launch, so a test can start mid-fast, after a fast,
     * or in an eating window without going through the UI.
     */
    private fun seedPlan(start: Long, end: Long, type: String) = mmkv.encode("current_fasting_plan", JSON.toJSONString(FastingPlan(start, end, type)))

    private fun start(phone: String): Activity {
        AppDriver.prepareInstall(phone = phone)
        // Waits up to ten seconds for the home route, so every test starts from the same screen.
        return AppDriver.launch().also { a -> rule.waitUntil(10_000) { AppDriver.currentRoute(a) == "home" } }
    }
    /**
     * Idles the main looper on each poll so that posted work and timers run; matching is by
     * substring, so a partial label such as a countdown prefix is enough.
     */
    private fun waitText(t: String) = rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); rule.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private fun waitRoute(a: Activity, r: String) = rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); AppDriver.currentRoute(a)?.startsWith(r) == true }
    /**
     * Back presses go through the activity's dispatcher on the UI thread, so they reach the same
     * back handlers a hardware key would.
     */
    private fun back(a: Activity) { a.runOnUiThread { (a as MainActivity).onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }
    private fun click(t: String) = rule.onNodeWithText(t).performClick().also { rule.waitForIdle() }

    /** Taps where a person would; for images without text or description. */
    private fun tap(x: Float, y: Float) { rule.onRoot().performTouchInput { click(Offset(x, y)) }; rule.waitForIdle() }

    /** Turns a wheel one row on (the column at x), as a finger flick does. */
    private fun wheelUp(x: Float) { rule.onRoot().performTouchInput { swipe(Offset(x, 600f), Offset(x, 570f), 300) }; Thread.sleep(1000); rule.waitForIdle() }

    /** StrokeText draws a word letter by letter: tap the first letter of the word. */
    private fun tapStroke(word: String) {
        // Searches the unmerged tree for nodes whose single text is exactly one character: the
        // separate letters StrokeText emits.
        val letters = rule.onAllNodes(SemanticsMatcher("letter") { it.config.getOrNull(Text)?.singleOrNull()?.text?.length == 1 }, true).fetchSemanticsNodes()
        // Slides a window the word's length over the letters in tree order and picks the first run
        // that spells it; if the word is absent, first throws and the test fails.
        val at = letters.windowed(word.length).first { w -> w.joinToString("") { it.config[Text][0].text } == word }[0].boundsInRoot.center
        tap(at.x, at.y)
    }

    /** The next time after now at hour:minute on one of the weekdays (Calendar.SUNDAY..SATURDAY). */
    private fun nextAt(hour: Int, minute: Int, days: Set<Int>): Long {
        val now = System.currentTimeMillis()
        // Tries today and the next seven days; the eighth day lets a time already past today land
        // on the same weekday a week later. For example, at Monday 10:00, nextAt(9, 0, {MONDAY})
        // skips today's 09:00 and returns the following Monday 09:00.
        return (0..7).map { d -> Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, d); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) } }
            .first { it.get(Calendar.DAY_OF_WEEK) in days && it.timeInMillis > now }.timeInMillis
    }
    private fun cal(t: Long) = Calendar.getInstance().apply { timeInMillis = t }

    /**
     * Walks the custom-plan path: the guide, the VIP gate on presets, a custom duration, the
     * alarms it arms, then edit and delete.
     */
    @Test fun choosePlanWithItsAlarmsThenEditAndDeleteIt() {
        val a = start("13800008101")
        click("Fasting")
        click("How to fast")
        waitRoute(a, "fasting_guide")
        back(a)
        click("Create a fasting plan")
        click("12:12")
        waitRoute(a, "vip")                                  // presets need VIP
        back(a)
        click("16 hours")                                    // custom plan: its duration, one hour on
        AppDriver.screenshot(a, "hourwheel")
        // Turns the hour column one row on, so the default 16 hours becomes the 17 asserted below.
        wheelUp(180f)
        tap(180f, 675f)
        AppDriver.screenshot(a, "hourwheel2")
        tap(180f, 640f)
        rule.onNodeWithText("Start fasting now?").assertExists()
        click("Confirm")
        waitText("Fasting now")
        val p = plan()!!
        assertEquals("custom", p.type)
        // 16 default hours plus the one wheel step gives 17 hours between start and end.
        assertEquals(17 * H, p.endTime - p.startTime)
        val al = alarms()
        assertEquals(setOf(33012, 33013, 33014), al.keys)    // the 5-minute and start alarms are past
        // The midpoint alarm is the integer mean of start and end; with a 17-hour plan that is 8.5
        // hours after the start.
        assertEquals((p.startTime + p.endTime) / 2, al[33012]!!.triggerAtTime)
        assertEquals(p.endTime - H / 2, al[33013]!!.triggerAtTime)
        assertEquals(p.endTime, al[33014]!!.triggerAtTime)
        // The end-of-fast alarm is the one checked for an exact window.
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, al[33014]!!.windowLengthMs)

        click("Custom")
        click("Edit plan")
        waitRoute(a, "set_fasting")
        // The edit screen shows the plan's start formatted the same way GLDateUtils renders it,
        // which proves it opened on this plan.
        waitText(GLDateUtils.formatTimestampRelative(p.startTime))   // the plan's start, to edit
        back(a)
        click("Custom")
        click("Delete plan")
        waitText("Create a fasting plan")
        // Deleting clears the stored plan and every fasting alarm.
        assertNull(plan())
        assertTrue(alarms().isEmpty())
    }

    @Test fun vipPicksAPresetPlan() {
        AppDriver.serverLogin("13800008102")
        AppDriver.grantVip("13800008102")
        val a = start("13800008102")
        click("Fasting")
        click("Create a fasting plan")
        click("14:10")
        // As a VIP the preset goes straight to set_fasting instead of the vip route, and that
        // screen has no duration picker.
        assertEquals("set_fasting", AppDriver.currentRoute(a))
        rule.onNodeWithText("Fasting duration").assertDoesNotExist()
        tap(180f, 640f)
        click("Confirm")
        waitText("Fasting now")
        // The preset's type string uses a dash ("14-10") while its label uses a colon.
        assertEquals("14-10", plan()!!.type)
        assertEquals(14 * H, plan()!!.endTime - plan()!!.startTime)
        rule.onNodeWithText("14:10").assertExists()
    }

    @Test fun endAFastAdjustItRateItAndTheCycleRestarts() {
        val now = System.currentTimeMillis()
        val s0 = now - 17 * H
        // Seeds a 16-8 plan that began 17 hours ago and ended an hour ago, so the screen opens on
        // "plan completed".
        seedPlan(s0, now - H, "16-8")
        start("13800008103")
        click("Fasting")
        rule.onNodeWithText("Fasting plan completed").assertExists()
        click("End fasting")
        click("Yes")
        // Tapping the start-time text opens its wheel; the wheel step and the tap below move the
        // start one hour later.
        click(GLDateUtils.formatTimestampRelative(s0))       // the start time: one hour on
        wheelUp(226f)
        tap(180f, 675f)
        tapStroke("Save record")
        rule.onNodeWithText("How did it feel?").assertExists()
        click("Hard")
        click("Done")
        waitText("It's eating time")

        val r = FastingRecord.box.all.single()
        // Feel "Hard" is stored as 2.
        assertEquals(2, r.feel)
        assertTrue(r.endDate in now..System.currentTimeMillis())
        // The hour moves on by one and wraps past midnight through the modulo, so 23 becomes 0.
        assertEquals((cal(s0).get(Calendar.HOUR_OF_DAY) + 1) % 24, cal(r.startDate).get(Calendar.HOUR_OF_DAY))
        assertEquals(cal(s0).get(Calendar.DAY_OF_YEAR), cal(r.startDate).get(Calendar.DAY_OF_YEAR))
        val p = plan()!!
        // After the fast ends, the next 16-8 cycle starts 8 eating hours after the end and runs 16
        // hours. Ending at 12:00 gives a plan from 20:00 to 12:00 the next day.
        assertEquals(FastingPlan(r.endDate + 8 * H, r.endDate + 24 * H, "16-8"), p)
        // With the new start in the future, all five fasting alarms are armed, the pre-start one
        // included.
        assertEquals(setOf(33010, 33011, 33012, 33013, 33014), alarms().keys)
        assertEquals(p.startTime, alarms()[33011]!!.triggerAtTime)
        click("16:8")
        click("Start fasting now")
        waitText("Fasting now")
        assertEquals(setOf(33012, 33013, 33014), alarms().keys)      // the 5-minute and start alarms are past
    }

    @Test fun aCustomPlanEndedWithoutSavingIsDropped() {
        val now = System.currentTimeMillis()
        // A custom plan started three hours ago with one hour left, so the countdown shows 00:59.
        seedPlan(now - 3 * H, now + H, "custom")
        start("13800008104")
        click("Fasting")
        rule.onNodeWithText("Time left 00:59", substring = true).assertExists()
        click("End fasting")
        click("Yes")
        tapStroke("Don't save")
        waitText("Create a fasting plan")
        assertNull(plan())
        // Choosing "Don't save" stores no record and drops the plan.
        assertEquals(0, FastingRecord.box.count())
    }

    @Test fun eatingPhaseCountsDownThenStartFastingNowMovesTheWindow() {
        val now = System.currentTimeMillis()
        // The eating window has two hours left, so the countdown starts with 01:59.
        seedPlan(now + 2 * H, now + 18 * H, "16-8")
        start("13800008105")
        click("Fasting")
        rule.onNodeWithText("It's eating time").assertExists()
        rule.onNodeWithText("01:59:", substring = true).assertExists()
        click("16:8")
        click("Start fasting now")
        waitText("Fasting now")
        // Starting now for 16 hours leaves just under 16 hours, shown as 15:59.
        rule.onNodeWithText("Time left 15:59:", substring = true).assertExists()
        val p = plan()!!
        // The moved plan starts at the moment of the tap, between the test's two clock reads.
        assertTrue(p.startTime in now..System.currentTimeMillis())
        assertEquals(16 * H, p.endTime - p.startTime)
        assertEquals(p.endTime, alarms()[33014]!!.triggerAtTime)
    }

    @Test fun everyPlanTypeRestartsItsCycleAcrossMidnight() {
        val vm = FastingViewModel()
        // The end is tomorrow at 22:00, so an eating window of two or more hours pushes the next
        // start past midnight. For 16-8 it starts 8 hours later, at 06:00 two days on.
        val end = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 22); set(Calendar.MINUTE, 0) }.timeInMillis
        for (type in FastingType.presets) {
            vm.setCurrentFastingPlan(end - 10 * H, end, type.value)
            vm.restartCycle(end)
            val p = plan()!!
            val start = if (type.isCustom) end - 10 * H else end + type.eatingHours * H
            // Presets restart from end plus their eating hours and run their fasting hours; a
            // custom plan keeps its times. The preset's value is the failure message, naming the
            // type that broke.
            assertEquals(type.value, FastingPlan(start, if (type.isCustom) end else start + type.fastingHours * H, type.value), p)
            // Compares every armed alarm with its expected trigger time, so an extra or missing
            // code also fails.
            val al = alarms().mapValues { it.value.triggerAtTime }
            assertEquals(mapOf(33010 to p.startTime - 300_000, 33011 to p.startTime, 33012 to (p.startTime + p.endTime) / 2,
                33013 to p.endTime - H / 2, 33014 to p.endTime), al)
        }
    }

    @Test fun historyByMonthEditAndDelete() {
        val now = System.currentTimeMillis()
        // A record from now, with feel 1, which the list shows as "Moderate".
        FastingRecord.addOrUpdate(FastingRecord(startDate = now, endDate = now + 16 * H, feel = 1))
        // Three days before the first of this month always falls in the previous month.
        val lastMonth = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.DAY_OF_MONTH, -3) }.timeInMillis
        FastingRecord.addOrUpdate(FastingRecord(startDate = lastMonth, endDate = lastMonth + 12 * H))
        val a = start("13800008106")
        click("Fasting")
        tap(326f, 23f)
        waitRoute(a, "fasting_list")
        // The list opens on the current month, so last month's 12-hour record is hidden.
        rule.onNodeWithText("12 hours").assertDoesNotExist()
        click("Moderate")
        waitRoute(a, "fasting_detail")
        rule.onNodeWithText("16 hours").assertExists()
        click("Hard")
        click("Save")
        waitRoute(a, "fasting_list")
        rule.onNodeWithText("Hard").assertExists()
        // The edited record is now feel 2; the other one keeps the default 0. Order follows
        // box.all.
        assertEquals(listOf(2, 0), FastingRecord.box.all.map { it.feel })

        tap(124f, 11f)                                       // previous month
        waitText("12 hours")
        click("12 hours")
        click("Delete")
        waitRoute(a, "fasting_list")
        assertEquals(1, FastingRecord.box.count())
        tap(124f, 11f)                                       // the list came back on this month
        waitText("No fasting records yet")
        val locale = Locale.getDefault()
        try {
            Locale.setDefault(Locale.GERMANY)
            // An explicit English locale gives English words and a dot decimal even while the
            // default locale is German; the finally block restores the default for later tests.
            assertEquals(listOf("1 hour", "1.5 hours"), listOf(H, 3 * H / 2).map { it.formatDurationMs(Locale.ENGLISH) })
        } finally { Locale.setDefault(locale) }
    }

    @Test fun addAWeekdayReminderSwitchItOffAndDeleteIt() {
        val a = start("13800008107")
        click("More")
        rule.onNodeWithText("Reminders").performScrollTo().performClick()
        waitRoute(a, "remind")
        // The add button sits near the bottom centre and has no text, hence the coordinate tap.
        tap(180f, 666f)
        click("Cancel")                                      // the first tap asks for notifications
        Thread.sleep(600)
        tap(180f, 666f)
        waitRoute(a, "remind_edit")
        rule.onNodeWithText("Reminder name").performTextInput("Drink")
        click("Set time")
        wheelUp(143f)
        tap(180f, 675f)
        // Tapping all seven days and then Mon leaves "Mon" as the only stored weekday, as asserted
        // below.
        for (d in listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")) click(d)
        Thread.sleep(600)
        click("Mon")
        // Opens the emoji choice; 💧 becomes the stored emoji.
        click("⏰")
        click("💧")
        click("Save")
        waitText("Monday")
        val r = ReminderRecord.box.all.single()
        assertEquals(listOf("💧", "Drink", "Mon"), listOf(r.emoji, r.title, r.weekdays))
        val t = cal(r.time)
        // Each weekday reminder is armed under its record id as the request code.
        val at = alarms()[r.id.toInt()]!!
        // Both sides are floored to whole minutes, so second and millisecond differences between
        // the stored time and the alarm do not matter.
        assertEquals(nextAt(t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE), setOf(Calendar.MONDAY)) / 60_000, at.triggerAtTime / 60_000)
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, at.windowLengthMs)

        // Switching the reminder off cancels its alarm without deleting the record.
        rule.onNode(isToggleable()).performClick()
        rule.waitUntil(5_000) { !ReminderRecord.box.get(r.id).isEnable }
        assertTrue(alarms().isEmpty())
        click("Drink")
        click("Delete reminder")
        waitRoute(a, "remind")
        assertEquals(0, ReminderRecord.box.count())
    }

    @Test fun homeArmsRemindersAndAFiredOneNotifiesAndReArms() {
        val time = System.currentTimeMillis() + 2 * H
        // Fires every day, two hours from now, so the first alarm is today.
        val id = ReminderRecord.addOrUpdate(ReminderRecord(emoji = "🚶", title = "Walk", time = time, weekdays = "Sun,Mon,Tue,Wed,Thu,Fri,Sat")).toInt()
        mmkv.encode("origin_reminder_enabled", true)
        start("13800008108")
        // Home arms the reminder under its id and, because origin_reminder_enabled is set, the
        // origin alarm under 9999.
        rule.waitUntil(5_000) { alarms().keys == setOf(id, 9999) }
        alarmShadow.fireAlarm(alarms()[id]!!)
        // Idling the main looper lets the fired alarm's receiver run and post its notification.
        shadowOf(Looper.getMainLooper()).idle()
        val n = shadowOf(F.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The title joins the emoji and the title with a space; the text is the time from toHm.
        assertEquals("🚶 Walk", n.extras.getString("android.title"))
        assertEquals(time.toHm(), n.extras.getString("android.text"))
        // Calendar.SUNDAY..SATURDAY is 1..7, so this is every weekday; after firing, the alarm is
        // re-armed for the next occurrence after now.
        assertEquals(nextAt(cal(time).get(Calendar.HOUR_OF_DAY), cal(time).get(Calendar.MINUTE), (1..7).toSet()) / 60_000, alarms()[id]!!.triggerAtTime / 60_000)
    }

    @Test fun aReminderPastTodayWaitsForNextWeekAndOneWithNoDaysIsNotArmed() {
        val now = System.currentTimeMillis()
        val today = cal(now).get(Calendar.DAY_OF_WEEK)
        val earlier = cal(now - H)
        // Calendar's DAY_OF_WEEK runs from 1 for Sunday, so index today-1 picks today's
        // abbreviation; with the time an hour ago, the alarm waits a week.
        GLReminderManager.setSingleReminder(F.app, ReminderRecord(id = 1, time = now - H, weekdays = listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")[today - 1]))
        // Empty weekdays arm nothing, so only the alarm with request code 1 is pending.
        GLReminderManager.setSingleReminder(F.app, ReminderRecord(id = 2, time = now + H, weekdays = ""))
        val at = alarms().values.single()
        assertEquals(1, shadowOf(at.operation).requestCode)
        assertEquals(nextAt(earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE), setOf(today)) / 60_000, at.triggerAtTime / 60_000)
    }

    @Test fun originNoteWithWeeklyReminderAndShare() {
        val a = start("13800008109")
        click("More")
        rule.onNodeWithText("Why I started").performScrollTo().performClick()
        waitRoute(a, "origin")
        tap(303f, 197f)                                      // edit
        waitRoute(a, "origin_edit")
        rule.onNode(hasSetTextAction()).performTextInput("Fit for summer")
        tap(326f, 23f)                                       // save
        waitRoute(a, "origin")
        rule.onNodeWithText("Fit for summer").assertExists()
        assertEquals("Fit for summer", mmkv.decodeString("origin_text", ""))
        rule.onNode(isToggleable()).performClick()
        assertTrue(mmkv.decodeBool("origin_reminder_enabled", false))
        // The origin reminder is armed for the next Monday at 09:00 exactly, with no minute
        // flooring.
        assertEquals(nextAt(9, 0, setOf(Calendar.MONDAY)), alarms()[9999]!!.triggerAtTime)
        AppDriver.screenshot(a, "origin")                    // drawn as a person sees it (Robolectric draws on demand)
        tap(326f, 23f)                                       // share
        waitText("Share your progress with friends")
    }
}
