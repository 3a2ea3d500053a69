/*
 * Drives the record tab's water, caffeine, calorie, meal, food-camera and workout flows under
 * Robolectric, then checks the entity boxes and MMKV keys the screens write. Helpers find nodes by
 * text in the unmerged tree and scroll or swipe them clear of the bottom bars. Icons without text
 * are tapped at dp offsets from a text or a screen edge, and failures dump a screenshot plus the
 * visible texts. start prepares the install, runs an optional seeding hook and launches, so seeded
 * records are there on the first screen. The last tests call the day-filtering, preset, calorie
 * and AI-parsing functions directly.
 */
package emmo.golite.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Environment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.tencent.mmkv.MMKV
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.CaffeineRecord
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.FoodMealRecord
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.entity.db.WorkoutRecord
import emmo.golite.app.entity.User
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.entity.db.recognitionResult
import emmo.golite.app.entity.db.withRecognitionResult
import emmo.golite.app.network.ai.CameraAIManager
import emmo.golite.app.network.ai.FoodAIResponse
import emmo.golite.app.network.ai.WorkoutAIManager
import emmo.golite.app.network.ai.WorkoutAIResponse
import emmo.golite.app.ui.screen.home.DEFAULT_WATER_OPTIONS
import emmo.golite.app.ui.screen.home.loadCaffeineRecordOptions
import emmo.golite.app.ui.screen.home.loadWaterRecordOptions
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.dialog.DefaultCaloriePlan
import emmo.golite.base.view.wheelpicker.utils.DateUtils
import java.util.Calendar
import emmo.golite.app.view.dialog.calRecommendCalorie
import emmo.golite.base.extensions.toYmd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Water, caffeine, calories, meals, the food camera and workouts, from the record tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class FoodTest {
    init { AppDriver.startServer() }
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Set by start on each launch; the helpers and the failure messages read it.
     */
    private lateinit var act: MainActivity

    /**
     * Searches the unmerged tree, so text inside merged rows and buttons is found too.
     */
    private fun has(text: String, sub: Boolean = false) = rule.onAllNodes(hasText(text, substring = sub), true).fetchSemanticsNodes().isNotEmpty()
    /**
     * Idles the main looper between polls; on timeout it takes a "fail" shot and throws an
     * AssertionError naming the missing text and the current route instead of the bare timeout.
     */
    private fun see(text: String, sub: Boolean = false, ms: Long = 8_000) = try {
        rule.waitUntil(ms) { ShadowLooper.idleMainLooper(); has(text, sub) }
    } catch (e: Throwable) { shot("fail"); throw AssertionError("no \"$text\" on ${AppDriver.currentRoute(act)}") }
    /**
     * Several nodes can match, such as a preset and a total with the same text; the first in tree
     * order is used.
     */
    private fun node(text: String, sub: Boolean = false) = rule.onAllNodes(hasText(text, substring = sub), true).onFirst()
    /**
     * Always brings the text into view before clicking, so a node under the bottom bars isn't
     * clicked off screen.
     */
    private fun tap(text: String, sub: Boolean = false, lift: Boolean = false) { bringUp(text, sub, lift); node(text, sub).performClick(); rule.waitForIdle() }
    /** The app window's root (a popup may add another). */
    private fun root() = rule.onAllNodes(isRoot()).let { all ->
        all[all.fetchSemanticsNodes().withIndex().maxBy { it.value.size.width * it.value.size.height }.index] }
    /** Scrolls a text clear of the floating bars at the bottom, as a person's swipe would. */
    private fun bringUp(text: String, sub: Boolean = false, lift: Boolean = false) {
        // performScrollTo throws when the node has no scrollable parent, so failures are ignored
        // and the node simply stays where it is.
        see(text, sub); runCatching { node(text, sub).performScrollTo() }; rule.waitForIdle()
        if (!lift) return
        // Heights are in pixels, from the root's measured size.
        val h = root().fetchSemanticsNode().size.height
        // Up to three swipes; each one first checks whether the text's centre is still below 60%
        // of the height.
        repeat(3) {
            val y = node(text, sub).fetchSemanticsNode().boundsInRoot.center.y
            // Each swipe starts at 55% and moves up by the gap to 40%, capped at 45% of the
            // height. With h = 1000 and y = 800, it swipes 400 px, from 550 to 150.
            if (y > h * 0.6f) root().performTouchInput { swipe(Offset(centerX, h * 0.55f), Offset(centerX, h * 0.55f - minOf(y - h * 0.4f, h * 0.45f)), 800) }
            rule.waitForIdle()
        }
    }
    /**
     * Pixels per dp, used to turn the dp offsets of tapAt, tapNear and swipeDelete into touch
     * coordinates.
     */
    private val dp get() = act.resources.displayMetrics.density
    /** Taps an icon that has no text: at x,y dp, each measured from the right/bottom edge when negative. */
    private fun tapAt(x: Float, y: Float) {
        val s = root().fetchSemanticsNode().size
        // Negative values count back from the right or bottom edge. On a 360 dp wide screen, x =
        // -36 taps at 324 dp.
        root().performTouchInput { click(Offset(if (x < 0) s.width + x * dp else x * dp, if (y < 0) s.height + y * dp else y * dp)) }
        rule.waitForIdle()
    }
    /** Taps an icon at dx,dy dp from a text's centre; dx < 0 is measured from the screen's right edge. */
    private fun tapNear(text: String, dx: Float, dy: Float, sub: Boolean = false, lift: Boolean = false) {
        bringUp(text, sub, lift)
        val b = node(text, sub).fetchSemanticsNode().boundsInRoot
        val w = root().fetchSemanticsNode().size.width
        // Only dx switches to the right edge; dy is always taken from the text's centre.
        val x = if (dx < 0) w + dx * dp else b.center.x + dx * dp
        root().performTouchInput { click(Offset(x, b.center.y + dy * dp)) }
        rule.waitForIdle()
    }
    /** Swipes the list row holding a text to the left and taps the Delete it uncovers. */
    private fun swipeDelete(text: String) {
        bringUp(text)
        val y = node(text).fetchSemanticsNode().boundsInRoot.center.y
        // Swipes the row from 70% to 30% of the width at the text's height to uncover its Delete
        // action.
        root().performTouchInput { swipe(Offset(width * 0.7f, y), Offset(width * 0.3f, y), 500) }
        rule.waitForIdle()
        // The uncovered Delete sits 51 dp in from the right edge, on the row's line; y is divided
        // by density back into dp because tapAt takes dp.
        tapAt(-51f, y / dp)
    }
    private fun type(index: Int, text: String, replace: Boolean = false) {
        // Counts only nodes that accept SetText, in tree order, so index 0 is the first editable
        // field on screen.
        val field = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetText), true)[index]
        if (replace) field.performTextReplacement(text) else field.performTextInput(text)
        rule.waitForIdle()
    }
    private fun back() { act.runOnUiThread { act.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }
    private fun shot(name: String) {
        // A failing screenshot is ignored, so shot never hides the real failure.
        runCatching { AppDriver.screenshot(act, name) }
        // Prints the route, the number of roots (more than one means a popup is open) and every
        // visible text.
        println("SHOT $name @ ${AppDriver.currentRoute(act)} roots=${rule.onAllNodes(isRoot()).fetchSemanticsNodes().size}: " + runCatching { AppDriver.texts(rule).joinToString(" | ") }.getOrElse { "?" })
    }
    /** A set-up install on a fresh process: signed in as [phone], VIP when the server says so. */
    private fun start(phone: String? = null, vip: Boolean = false, before: () -> Unit = {}) {
        AppDriver.prepareInstall(phone)
        // Granting VIP needs a phone; with vip = true and no phone, the !! throws.
        if (vip) AppDriver.grantVip(phone!!)
        before()
        // Cleared before each launch, so the static config is not carried over from an earlier
        // launch in this JVM.
        AppConfigProvider.mAppConfig = null
        act = AppDriver.launch()
        // "Can still eat" on the calorie panel marks the record tab as loaded.
        see("Can still eat")
        // For VIP installs, waits until the app itself reports VIP before any test step that
        // depends on it.
        if (vip) rule.waitUntil(8_000) { F.isVip() }
    }
    private fun foodPhoto(): File {
        // The picture goes in the app's external Pictures directory, created if missing.
        val dir = act.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.apply { mkdirs() }
        val bmp = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)
        Canvas(bmp).apply {
            drawColor(Color.WHITE)
            drawCircle(160f, 160f, 100f, Paint().apply { color = Color.rgb(230, 160, 40) })
        }
        // Writes a 320×320 white PNG with an orange disc as meal.png, replacing any earlier file
        // of that name.
        return File(dir, "meal.png").apply { outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    @Test fun waterQuickAddListTargetAndPresets() {
        start()
        tapNear("Goal", -41.5f, -40f, lift = true) // the + on the water card
        tap("100ml")
        rule.waitUntil(5_000) { WaterRecord.box.count() == 1L }
        // The quick-added 100 ml appears on the card.
        see("100")
        tap("Goal", lift = true)                  // the card opens the day's list
        see("Records（1）")
        tap("50ml")
        // The list adds 50 ml to the earlier 100, for a 150 ml total.
        see("150ml")
        assertEquals(2L, WaterRecord.box.count())
        see("Records（2）")
        swipeDelete("50")
        see("Records（1）")
        // Swiping away the "50" row leaves only the 100 ml record.
        assertEquals(listOf(100.0), WaterRecord.box.all.map { it.volume })
        tapAt(-36f, 25f)                          // the gear in the title bar
        see("Daily water goal")
        tap("Daily water goal")
        see("Choose a water goal")
        // Drags the 2000 row 68 dp up to turn the wheel; the test then checks only that the stored
        // goal changed, not to what.
        node("2000").performTouchInput { swipe(center, Offset(centerX, centerY - 68 * dp), 600) }
        rule.waitForIdle()
        tapAt(180f, -49f)                         // the wheel's confirm button
        val target = MMKV.defaultMMKV().getInt("water_target", 2000)
        assertTrue("target $target", target != 2000)
        see("${target}ml")
        tap("Record options")
        tap("Add option")
        // 150 typed into the new option's field.
        type(0, "150")
        tapNear("Add record option", -54f, 0f)
        see("150ml")
        rule.waitUntil(5_000) { !has("Add record option") }
        // Opens the 100 ml option for editing; replacing it with 250 clashes with an option
        // already in the list.
        tap("100ml")
        type(0, "250", replace = true)
        tapNear("Edit record option", -54f, 0f)
        see("This option already exists")
        // 150 is stored in sorted order and 100 is still there, since the clashing edit was
        // refused.
        assertEquals("[50,100,150,250,500,800,1000]", MMKV.defaultMMKV().decodeString("water_record_options", ""))
        // Three backs return through options and settings to the record tab, where the new goal
        // and the 150 ml option must still show.
        back(); back(); back()
        see("Goal:")
        shot("w-back")
        see("${target}ml")
        see("150ml")
    }

    @Test fun caffeineVipQuickAddPromptsWaterThenListAndDelete() {
        start("13800006002", vip = true)
        tapNear("You can still have", -41.5f, -40f, lift = true)
        // 8 mg typed into the caffeine sheet's amount field.
        type(0, "8")
        tapNear("Today ", -38.5f, 0f, sub = true)  // the sheet's add button
        rule.waitUntil(5_000) { CaffeineRecord.box.count() == 1L }
        see("Remember to drink water with your coffee")
        tap("100ml")
        rule.waitUntil(5_000) { WaterRecord.box.count() == 1L }
        // With the limit at its fallback of 100 mg, 8 mg consumed leaves 92 mg.
        see("92mg")
        tap("You can still have", lift = true)
        see("8mg")
        see("Records（1）")
        swipeDelete("8")
        rule.waitUntil(5_000) { CaffeineRecord.box.count() == 0L }
        // After the delete, the day's intake shows 0 mg.
        see("0mg")
        tapAt(-36f, 25f)                          // the gear: limit and presets
        tap("Daily caffeine limit")
        see("Choose a caffeine limit")
        // Same 68 dp drag as the water wheel, from the default 100 row.
        node("100").performTouchInput { swipe(center, Offset(centerX, centerY - 68 * dp), 600) }
        rule.waitForIdle()
        tapAt(180f, -49f)
        val target = MMKV.defaultMMKV().getInt("caffeine_target", 100)
        assertTrue("target $target", target != 100)
        see("${target}mg")
        tap("Record options")
        tap("Add option")
        type(0, "30")
        tapNear("Add record option", -54f, 0f)
        see("30mg")
        // The new 30 mg option is stored first, in sorted order.
        assertEquals("[30,50,80,120,150,200,250]", MMKV.defaultMMKV().decodeString("caffeine_record_options", ""))
        back(); back()
        see("30mg")
        see("${target}mg")
        shot("c-back")
    }

    @Test fun caloriePanelSumsTheDaysMealsAndWorkoutsAndPlanSavesACustomTarget() {
        val now = System.currentTimeMillis()
        start {
            // Today has 500 kcal eaten and 200 burned; yesterday 300 and 100. Yesterday's records
            // must not count in today's panel.
            for ((date, kcal, burn) in listOf(Triple(now, 500, 200), Triple(now - 86_400_000L, 300, 100))) {
                val day = DailyRecord(date = date, ymd = date.toYmd()).also { DailyRecord.addOrUpdate(it) }
                FoodMealRecord(mealType = "lunch", content = "rice", calorie = kcal).also { it.dailyRecord.target = day; FoodMealRecord.addOrUpdate(it) }
                WorkoutRecord.addOrUpdate(WorkoutRecord(date = date, ymd = date.toYmd(), name = "Run", duration = 20.0, calorie = burn))
            }
        }
        // The expected budget comes from the same function the panel uses, so the test holds for
        // any profile.
        val rec = calRecommendCalorie(now)
        see("$rec kcal")                          // budget: the recommended plan
        see("${rec - 500 + 200}")                 // can still eat: budget - eaten + burned
        see("500"); see("200")
        shot("k-home")
        tap("Budget", lift = true)
        see("Recommended budget")
        tap("Custom")
        type(0, "1800")
        tap("Save")
        // Saving a custom budget stores the figure and sets calorie_plan_type to 1.
        assertEquals(1800, MMKV.defaultMMKV().getInt("calorie_target", 0))
        assertEquals(1, MMKV.defaultMMKV().getInt("calorie_plan_type", 0))
        see("1800 kcal")
        // 1800 − 500 + 200 = 1500 left to eat.
        see("${1800 - 500 + 200}")
    }

    @Test fun mealWithPhotoAndAiEstimateShowsInDetailAndDeletes() {
        start("13800006004", vip = true)
        // The file must exist before the photo tile is tapped.
        foodPhoto()
        tap("ADD", lift = true)
        see("AI estimate")
        type(0, "2 eggs")
        // The second editable field, which the test treats as the calorie field; the photo tile is
        // found relative to its bottom edge.
        val field = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetText), true)[1].fetchSemanticsNode().boundsInRoot
        // 64 dp from the left and 63 dp below that field's bottom edge, converted from pixels to
        // dp.
        tapAt(64f, (field.bottom / dp) + 15f + 48f)   // the add-photo tile under the calorie field
        // Waits up to 15 seconds for the upload to end before asking for an estimate.
        rule.waitUntil(15_000) { !has("Uploading", true) }
        tap("AI estimate")
        see("Use this result", ms = 15_000)
        // The AI estimate must be exactly 144 kcal; it is then saved as the meal's calorie.
        see("~ 144 kcal")
        tap("Use this result")
        see("144")
        tapAt(-37f, 25f)                          // save
        rule.waitUntil(5_000) { FoodMealRecord.box.count() == 1L }
        val meal = FoodMealRecord.box.all.single()
        assertEquals("2 eggs", meal.content)
        assertEquals(144, meal.calorie)
        // The stored media path contains "/store/"; the assertion message prints the medias string
        // on failure.
        assertTrue(meal.medias, meal.medias.contains("/store/"))
        see("Can still eat"); see("144")          // the calorie panel's intake
        tapNear("Diet", 40f, 90f, lift = true)    // the breakfast tile
        see("2 eggs")
        swipeDelete("2 eggs")
        tap("Yes")
        rule.waitUntil(5_000) { FoodMealRecord.box.count() == 0L }
    }

    @Test fun blankMealIsRefusedOnADayWithARecord() {
        val now = System.currentTimeMillis()
        // Seeds a record for today so the blank meal is refused on a day that already has a
        // DailyRecord.
        start { DailyRecord.addOrUpdate(DailyRecord(date = now, ymd = now.toYmd())) }
        tap("ADD", lift = true)
        see("AI estimate")
        tapAt(-37f, 25f)                          // save with nothing entered
        see("Nothing entered yet")
        // Saving with nothing entered shows a message and stores no meal.
        assertEquals(0L, FoodMealRecord.box.count())
    }

    @Test fun caloriePlanFormulaUsesTheSelectedDaysWeight() {
        val now = System.currentTimeMillis()
        // 70 kg a week ago and 80 kg today.
        start { for ((t, kg) in listOf(now - 7 * 86_400_000L to 70.0, now to 80.0)) WeightRecord.addOrUpdate(WeightRecord(date = t, ymd = t.toYmd(), morningValue = kg)) }
        val y = node("80.00").fetchSemanticsNode().boundsInRoot.center.y
        // A left-to-right swipe across the row showing today's 80.00 moves the week strip back a
        // week.
        root().performTouchInput { swipe(Offset(width * 0.1f, y), Offset(width * 0.9f, y), 400) }   // the week strip back a week
        see("70.00")
        tap("Budget", lift = true)
        // The budget screen's formula starts with 10 × 70, so it uses the selected day's 70 kg,
        // not today's 80.
        see("BMR = 10×70+", sub = true)
    }

    @Test fun foodPhotoIsRecognisedAndSavedAsAMeal() {
        start("13800006005")
        foodPhoto()
        tapAt(-99f, -123f)                        // the camera button over the record tab
        see("Put the food in the frame")
        tapAt(180f, -76f)                         // the album button
        // Waits up to 30 seconds for recognition to show its total.
        see("Total calories", ms = 30_000)
        tap("Save to diet")
        rule.waitUntil(5_000) { FoodMealRecord.box.count() == 1L }
        val meal = FoodMealRecord.box.all.single()
        // A meal from the camera is marked calorieSource "ai".
        assertEquals("ai", meal.calorieSource)
        assertTrue(meal.medias, meal.medias.contains("/store/"))
        // isSticker must be true on the stored recognition result.
        assertTrue("the food was cut out", meal.recognitionResult!!.isSticker)
        // The panel shows whatever calorie total was saved.
        see("${meal.calorie}")
    }

    @Test fun workoutFromPresetWithAiEstimateIsSavedListedAndDeleted() {
        start("13800006006")
        // The workout card is found by its "消耗" text.
        tap("消耗", sub = true, lift = true)       // the workout card
        tap("+ New workout")
        tap("Please select")
        tap("Running")
        see("Running")
        type(0, "30")
        tap("AI estimate")
        see("Use this result", ms = 15_000)
        see("~ 294 kcal")
        tap("Use this result")
        tapAt(-37f, 25f)
        rule.waitUntil(5_000) { WorkoutRecord.box.count() == 1L }
        val w = WorkoutRecord.box.all.single()
        assertEquals(294, w.calorie)
        assertEquals("ai", w.calorieSource)
        // Duration is stored as a Double; the 0.0 delta requires exactly 30.
        assertEquals(30.0, w.duration, 0.0)
        see("Records（1）")
        back()
        // The card sums today's workouts: 294 kcal over one session.
        see("消耗 294kcal  次数 x1")
        tap("消耗", sub = true, lift = true)
        swipeDelete("Running")
        rule.waitUntil(5_000) { WorkoutRecord.box.count() == 0L }
        // The workout type stays in recent_workout after its record is deleted.
        assertEquals("[${w.activityTypeRaw}]", MMKV.defaultMMKV().decodeString("recent_workout", ""))
    }

    // ---- rules the jobs rest on

    @Test fun dayListsAndTotalsKeepEachRecordToItsOwnDay() {
        // Day start for today; the four times are 1 ms before it, at it, at 23:59:59 and at the
        // next day's start.
        val day = DateUtils.getDayStartByTime(System.currentTimeMillis())
        for (t in listOf(day - 1, day, day + 86_399_000, day + 86_400_000)) {
            WaterRecord.addOrUpdate(WaterRecord(date = t, volume = 250.7))
            CaffeineRecord.addOrUpdate(CaffeineRecord(date = t, volume = 40.0))
            WorkoutRecord.addOrUpdate(WorkoutRecord(date = t, calorie = 100, duration = 10.0))
        }
        val noon = day + 43_200_000
        // Only the two times inside the day count: the day start and 23:59:59.
        assertEquals(2, WaterRecord.getDayRecordByTime(noon).size)
        assertEquals(2, CaffeineRecord.getDayRecordByTime(noon).size)
        // 2 × 100 kcal inside the day; the neighbouring days' records are left out.
        assertEquals(200, WorkoutRecord.getDayRecordByTime(noon).sumOf { it.calorie })
        // presets: stored lists are read back, anything unreadable falls back to the defaults
        MMKV.defaultMMKV().encode("caffeine_record_options", "[120,0,30]")
        // The stored "[120,0,30]" reads back as [30, 120]: the zero is dropped and the list
        // sorted.
        assertEquals(listOf(30, 120), loadCaffeineRecordOptions())
        MMKV.defaultMMKV().encode("water_record_options", "not json")
        // Text that is not JSON falls back to the defaults.
        assertEquals(DEFAULT_WATER_OPTIONS, loadWaterRecordOptions())
    }

    @Test fun calorieRecommendationUsesLatestWeightSexAndAge() {
        val now = System.currentTimeMillis()
        // The age the formula uses is the current year minus 1990.
        val age = Calendar.getInstance().get(Calendar.YEAR) - 1990
        AppDriver.prepareInstall(profile = User(sex = "0", birthday = "631152000000", height = "175", initialWeight = "70"))
        // 10 × 70 kg = 700, plus 6.25 × 175 cm = 1093.75, minus 5 × age, plus 5 for sex "0"; the
        // result is truncated to an Int.
        assertEquals((700 + 1093.75 - 5 * age + 5).toInt(), calRecommendCalorie(now))
        WeightRecord.addOrUpdate(WeightRecord(date = now - 3_600_000, morningValue = 80.0))
        // The latest weight record (80 kg, an hour old) replaces the profile's initial 70 kg.
        assertEquals((800 + 1093.75 - 5 * age + 5).toInt(), calRecommendCalorie(now))
        UserStore.updateLocalUser(UserStore.user.copy(sex = "1"))
        // Sex "1" subtracts 161 instead of adding 5.
        assertEquals((800 + 1093.75 - 5 * age - 161).toInt(), calRecommendCalorie(now))
        UserStore.updateLocalUser(UserStore.user.copy(height = ""))
        // With a blank height, the function returns DefaultCaloriePlan instead of the formula.
        assertEquals(DefaultCaloriePlan, calRecommendCalorie(now))
    }

    @Test fun aiAnswersAreReadFromTheirFirstJsonObject() {
        // Looks up a private parser by name prefix and calls it on the WorkoutAIManager object.
        fun parse(name: String, text: String) = WorkoutAIManager::class.java.declaredMethods.first { it.name.startsWith(name) }
            .apply { isAccessible = true }.invoke(WorkoutAIManager, text)   // a Result: the value, or a failure box
        // The first JSON object is used and the one after it ignored; 320.8 kcal becomes 320,
        // dropping the fraction.
        val food = parse("parseFoodResponse", "Sure! Here it is: {\"calorie\": 320.8, \"aiComment\": \"ok\"} {\"calorie\": 1}")
        assertEquals(FoodAIResponse(320, "ok"), food)
        // Text with no JSON does not yield a FoodAIResponse.
        assertTrue(parse("parseFoodResponse", "no json here") !is FoodAIResponse)
        // The object inside the code fence is read; 294.6 becomes 294 and the string "80" becomes
        // the number 80.
        val run = parse("parseWorkoutResponse", "```json\n{\"name\":\"Run\",\"calorie\":294.6,\"aiComment\":\"good\",\"distance\":3.2,\"aiScore\":\"80\"}\n```")
        assertEquals(WorkoutAIResponse("Run", 294, "good", 3.2, 80), run)
        // The recognition parser also takes the object out of surrounding prose.
        val seen = CameraAIManager.parseFoodRecognitionResult("Here: {\"foodItems\":[{\"foodName\":\"Egg\",\"weightInGrams\":50}]} done")
        assertEquals("Egg", seen.foodItems.single().foodName)
    }

    @Test fun recognitionResultMapsOntoTheMeal() {
        // Three items: a blank-named one between Rice and Egg, and an image URL.
        val result = CameraAIManager.parseFoodRecognitionResult("""{"foodItems":[
            {"foodName":"Rice","weightInGrams":180,"nutritionPer100Grams":{"calories":116.4}},
            {"foodName":" ","weightInGrams":10,"nutritionPer100Grams":{"calories":100}},
            {"foodName":"Egg","weightInGrams":50,"nutritionPer100Grams":{"calories":144}}],"imageURL":"http://x/store/a.png"}""")
        val meal = FoodMealRecord(medias = "[\"old.png\"]", calorieSource = "manual").withRecognitionResult(result)
        // The blank name " " is left out of the content but stays among the items, as the count of
        // 3 shows.
        assertEquals("Rice, Egg", meal.content)
        assertEquals(291, meal.calorie)                      // 209.52 + 10 + 72, whole kcal
        assertEquals("ai", meal.calorieSource)
        // The recognition image replaces the old media list, and calorieSource becomes "ai".
        assertEquals("[\"http://x/store/a.png\"]", meal.medias)
        assertEquals(3, meal.recognitionResult!!.foodItems.size)
        val noImage = FoodMealRecord(medias = "[\"old.png\"]").withRecognitionResult(result.copy(imageURL = null))
        // With no imageURL, the existing medias are kept.
        assertEquals("[\"old.png\"]", noImage.medias)
        val cleared = meal.withRecognitionResult(null)
        // Applying null empties content and medias and zeroes the calorie.
        assertEquals(listOf("", "", 0), listOf(cleared.content, cleared.medias, cleared.calorie))
        assertEquals(null, cleared.recognitionResult)
    }
}
