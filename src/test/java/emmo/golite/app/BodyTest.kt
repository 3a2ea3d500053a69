/*
 * Tests the Body screens from the launched app: circumference per part, progress photos with their
 * viewer and gallery, coloured self-talk notes and their limit, and milestones. Each test prepares
 * an install through AppDriver and may seed records straight into their stores. It then launches
 * MainActivity and drives it with text taps, taps at fixed points and field replacement, and
 * checks routes and stored records. The helpers share one path: wait for a text while draining the
 * main looper, scroll it into the upper part of the page, then tap and settle.
 */
package emmo.golite.app

import android.graphics.Bitmap
import android.os.Environment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import com.tencent.mmkv.MMKV
import emmo.golite.app.entity.db.CircumferenceRecord
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.MilestoneRecord
import emmo.golite.app.entity.db.SelfTalkRecord
import emmo.golite.app.entity.db.WeightRecord
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Body: circumference per part, progress photos and the gallery, self-talk notes, milestones. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class BodyTest {
    /**
     * The constructor runs before the empty compose rule, so every test launches against a running
     * stub server and freshly reset process state.
     */
    init { AppDriver.startServer() }
    @get:Rule val rule = createEmptyComposeRule()
    private val day = 86_400_000L

    /**
     * Exact matches come first, and a substring match is used only when no exact node has width.
     * Zero-width copies are dropped. For example, "note " has no exact match but finds "note 0".
     */
    private fun nodes(t: String) = rule.onAllNodes(hasText(t), useUnmergedTree = true).fetchSemanticsNodes().filter { it.size.width > 0 }
        .ifEmpty { rule.onAllNodes(hasText(t, substring = true), useUnmergedTree = true).fetchSemanticsNodes().filter { it.size.width > 0 } }
    private fun has(t: String) = nodes(t).isNotEmpty()
    private fun byId(id: Int) = rule.onNode(SemanticsMatcher("id $id") { it.id == id }, useUnmergedTree = true)
    /**
     * Prefers a node with non-empty bounds and otherwise takes the first. The click then targets
     * that one node by its semantics id rather than every match.
     */
    private fun node(t: String) = byId(nodes(t).let { all -> all.firstOrNull { !it.boundsInRoot.isEmpty } ?: all.first() }.id)
    /**
     * Drains the Robolectric main looper on each poll so that posted work can run. On a timeout it
     * prints the visible texts before rethrowing.
     */
    private fun waitText(t: String, ms: Long = 5_000) = try { rule.waitUntil(ms) { ShadowLooper.idleMainLooper(); has(t) } } catch (e: Throwable) { println("NO '$t' :: " + runCatching { AppDriver.texts(rule) }.getOrNull()); throw e }
    /**
     * The sleep between two idle waits gives time to work that waitForIdle alone does not wait
     * for.
     */
    private fun settle() { rule.waitForIdle(); Thread.sleep(400); rule.waitForIdle() }
    /** Scrolls the page until the text sits in its upper part, clear of the floating buttons. */
    private fun reveal(t: String) {
        waitText(t)
        // Every node with a vertical scroll range; the first one is treated as the page.
        val page = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange), true)
        repeat(12) {
            val b = nodes(t).map { it.boundsInRoot }.firstOrNull { !it.isEmpty }
            // Stops once the text's top lies between 60 and 420. Gives up after 12 steps, or at
            // once if nothing can scroll.
            if (b != null && b.top in 60f..420f) return
            if (page.fetchSemanticsNodes().isEmpty()) return
            // Moves the text's top towards y=250, or scrolls 300 when the text has no bounds yet.
            // For example, a top at 600 scrolls by 350.
            page.onFirst().performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, if (b == null) 300f else b.top - 250f) }
            rule.waitForIdle()
        }
    }
    /**
     * The pause lets the scroll come to rest, so the click lands where the node finally sits.
     */
    private fun tap(t: String) { reveal(t); Thread.sleep(550); node(t).performClick(); settle() }
    /** Taps an icon that has no label, (dx, dy) from a text's centre. */
    private fun tapBeside(t: String, dx: Float, dy: Float) { waitText(t); node(t).performTouchInput { click(center + Offset(dx, dy)) }; settle() }
    private fun tapAt(x: Float, y: Float) { Thread.sleep(550); rule.onAllNodes(isRoot()).onFirst().performTouchInput { click(Offset(x, y)) }; settle() }
    /**
     * On a timeout it saves a screenshot whose name keeps only lowercase letters and underscores
     * (circumference/{part} gives fail_circumferencepart) and prints the actual route.
     */
    private fun route(a: MainActivity, r: String) = try { rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); AppDriver.currentRoute(a) == r } } catch (e: Throwable) {
        AppDriver.screenshot(a, "fail_$r".replace(Regex("[^a-z_]"), "")); println("ROUTE ${AppDriver.currentRoute(a)} != $r :: " + runCatching { AppDriver.texts(rule) }.getOrNull()); throw e }
    /**
     * Replaces, rather than appends to, the text of the index-th editable field in tree order.
     */
    private fun type(text: String, index: Int = 0) { rule.onAllNodes(hasSetTextAction())[index].performTextReplacement(text); rule.waitForIdle() }
    private fun shot(a: MainActivity, n: String) = AppDriver.screenshot(a, "body_$n")
    /**
     * Writes a 60x90 solid-colour PNG into the app's external Pictures directory, so that the
     * photo pick later in the test has an image to find.
     */
    private fun png(a: MainActivity, name: String) {
        val dir = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.apply { mkdirs() }
        File(dir, name).outputStream().use { Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    /**
     * VIP is granted after the sign-in, so the app learns about it from the server later; the
     * milestone test waits for F.isVip before relying on it.
     */
    private fun signInVip(phone: String) {
        AppDriver.prepareInstall(phone = phone)
        AppDriver.grantVip(phone)
    }
    /** The circumference sheet's save icon sits at the right of its title bar, above the value label. */
    private fun saveCircumference() { val b = node("Circumference").fetchSemanticsNode().boundsInRoot; tapAt(328f, b.top - 35f) }

    /**
     * Adds 80.5 and 79 for the waist, edits 80.5 to 81, then deletes 81 by swiping its row open.
     * The store is checked after each step.
     */
    @Test fun circumferenceAddEditDeleteAndChart() {
        AppDriver.prepareInstall()
        val a = AppDriver.launch()
        tap("Waist")
        route(a, "circumference/{part}")
        // Each round taps the add area near the bottom, types a value and saves.
        for (v in listOf("80.5", "79")) { tapAt(180f, 662f); type(v); saveCircumference() }
        shot(a, "circumference")
        waitText("79 Centimeters (cm)")
        assertEquals(listOf(79.0, 80.5), CircumferenceRecord.getAllRecords("waist").map { it.valueCM }.sorted())
        assertTrue(has("Circumference (cm)"))   // the chart's legend
        tap("80.5 Centimeters (cm)"); type("81"); saveCircumference()
        waitText("81 Centimeters (cm)")
        assertEquals(listOf(79.0, 81.0), CircumferenceRecord.getAllRecords("waist").map { it.valueCM }.sorted())
        // Swiping from 120 right of the row's centre to 60 left of it opens the row's actions.
        node("81 Centimeters (cm)").performTouchInput { swipeLeft(centerX + 120f, centerX - 60f) }
        settle()
        val y = node("81 Centimeters (cm)").fetchSemanticsNode().boundsInRoot.center.y   // the opened row's delete
        // Several Delete nodes may exist. The one vertically closest to the opened row belongs to
        // 81.
        byId(nodes("Delete").minBy { kotlin.math.abs(it.boundsInRoot.center.y - y) }.id).performClick()
        // One record, the 79, must remain in the store.
        rule.waitUntil(5_000) { CircumferenceRecord.box.count() == 1L }
        assertFalse(has("81 Centimeters (cm)"))
    }

    /** The record tab shows the newest value of each part; the screen lists only the chosen part. */
    @Test fun circumferenceIsPerPart() {
        AppDriver.prepareInstall()
        val now = System.currentTimeMillis()
        // The waist value from one day ago (78.5) is newer than the one from three days ago (82),
        // so 78.5 is the one the record tab must show.
        listOf("waist" to 82.0 to now - 3 * day, "waist" to 78.5 to now - day, "hip" to 95.0 to now - 2 * day)
            .forEach { (pv, t) -> CircumferenceRecord.addOrUpdate(CircumferenceRecord(part = pv.first, valueCM = pv.second, date = t)) }
        val a = AppDriver.launch()
        reveal("Waist")
        // Each value precedes its part's name, with - for a part without records: chest -, waist
        // 78.5, hips 95, upper arm -.
        assertTrue(AppDriver.texts(rule).joinToString("|").contains("-|Chest|78.5|Waist|95|Hips|-|Upper arm"))
        tap("Hips")
        waitText("95 Centimeters (cm)")
        assertFalse(has("78.5 Centimeters (cm)"))
        tap("Waist")
        waitText("78.5 Centimeters (cm)")
        assertTrue(has("82 Centimeters (cm)") && !has("95 Centimeters (cm)"))
        shot(a, "circumference_parts")
    }

    @Test fun progressPhotoUploadViewShareDeleteAndGallery() {
        AppDriver.prepareInstall()
        val a = AppDriver.launch()
        // The image has to exist before the tap, because the tap picks a photo straight away.
        png(a, "front.png")
        tap("Front")   // no photo yet: the tap picks one (EasyPhotos) and uploads it (CloudStore)
        rule.waitUntil(10_000) { DailyRecord.box.all.any { it.frontPhoto.isNotEmpty() } }
        // The URL shows the upload went through the stub server on port 18765.
        assertTrue(DailyRecord.box.all.single().frontPhoto.startsWith("http://127.0.0.1:18765/store/"))
        tap("Front")   // with a photo: full-screen, with delete, edit and share
        route(a, "view_image")
        Thread.sleep(1000); settle()
        // The viewer's buttons have no labels, so fixed points are used.
        tapAt(254f, 670f)  // share
        // Sharing shows up as a chooser intent, recorded by Robolectric's shadow of the activity.
        assertEquals(android.content.Intent.ACTION_CHOOSER, shadowOf(a).nextStartedActivity?.action)
        tapAt(106f, 670f)  // delete
        tap("Delete")
        rule.waitUntil(5_000) { DailyRecord.box.all.single().frontPhoto.isEmpty() }
        route(a, "home")
        png(a, "side.png")
        tap("Side")
        // The Side slot fills backPhoto on the same single daily record.
        rule.waitUntil(10_000) { DailyRecord.box.all.single().backPhoto.isNotEmpty() }
        tap("More"); tap("Gallery")
        route(a, "gallery")
        Thread.sleep(500); settle()
        shot(a, "gallery")
        tapAt(66f, 140f)   // the month's photo
        route(a, "view_image")
    }

    /**
     * Lavender is chosen once. Both notes then take #E9DDF5, and MMKV keeps it as the colour for
     * the next note.
     */
    @Test fun selfTalkColouredNotes() {
        AppDriver.prepareInstall()
        val a = AppDriver.launch()
        tap("Write a few kind words")
        route(a, "self_talk")
        tapAt(40f, 685f)   // the colour swatch
        tap("Lavender")
        // The same field is reused for each note; the send icon sits at the bottom right.
        for (t in listOf("Well done", "Keep going")) { type(t); tapAt(327f, 685f) }
        rule.waitUntil(5_000) { SelfTalkRecord.selfTalkCount() == 2L }
        shot(a, "selftalk")
        assertEquals(listOf("Well done" to "#E9DDF5", "Keep going" to "#E9DDF5"), SelfTalkRecord.getAllRecords().map { it.text to it.colorHex })
        assertEquals("#E9DDF5", MMKV.defaultMMKV().decodeString("self_talk_last_color_hex", null))
        a.runOnUiThread { a.onBackPressedDispatcher.onBackPressed() }
        waitText("Keep going")
    }

    /** Past 50 notes a new one needs VIP: the 52nd sends a non-VIP user to the VIP offer. */
    @Test fun selfTalkLimit() {
        // A signed-in user without VIP. Seeding 50 notes leaves only the 51st and 52nd to enter
        // through the screen.
        AppDriver.prepareInstall(phone = "13800070902")
        repeat(50) { SelfTalkRecord.addTalkRecord("note $it", "#BEC1D3") }
        val a = AppDriver.launch()
        tap("note ")
        route(a, "self_talk")
        type("fifty-one"); tapAt(327f, 685f)
        rule.waitUntil(5_000) { SelfTalkRecord.selfTalkCount() == 51L }
        type("fifty-two"); tapAt(327f, 685f)
        route(a, "vip_promotion")
        assertEquals(51L, SelfTalkRecord.selfTalkCount())
    }

    /**
     * Creates a 70 to 60 goal, edits the target to 62, then logs 65 kg. The home block must show
     * -5.00 kg, which is 65 minus 70.
     */
    @Test fun milestoneShowsProgressFromWeights() {
        signInVip("13800070901")
        val a = AppDriver.launch()
        rule.waitUntil(5_000) { F.isVip() }
        waitText("Go to record"); settle()
        tap("No stage goal yet")
        route(a, "milestone")
        tap("New goal")
        route(a, "milestone_edit?uuid={uuid}")
        waitText("New milestone")
        // In tree order, field 0 is the start weight and field 1 the target.
        type("70", 0); type("60", 1)
        tapAt(325f, 25f)   // confirm
        route(a, "milestone")
        waitText("In progress")
        tap("Days in progress")   // edit it
        route(a, "milestone_edit?uuid={uuid}")
        waitText("Edit milestone")
        type("62", 1); tapAt(325f, 25f)
        route(a, "milestone")
        val m = MilestoneRecord.getAll().single()
        assertEquals(70.0 to 62.0, m.startWeightKG to m.targetWeightKG)
        WeightRecord.addOrUpdate(WeightRecord(morningValue = 65.0))
        a.runOnUiThread { a.onBackPressedDispatcher.onBackPressed() }
        reveal("Stage goal")
        waitText("-5.00 kg")
        shot(a, "milestone")
    }

    /** Ongoing, upcoming and completed milestones; a completed one's progress from the weight at its end. */
    @Test fun milestoneStatesAndProgress() {
        AppDriver.prepareInstall(phone = "13800070903")
        val now = System.currentTimeMillis()
        MilestoneRecord.addOrUpdate(MilestoneRecord(startDate = now - 40 * day, endDate = now - 10 * day, startWeightKG = 80.0, targetWeightKG = 70.0))
        MilestoneRecord.addOrUpdate(MilestoneRecord(startDate = now - 5 * day, endDate = now + 5 * day, startWeightKG = 72.0, targetWeightKG = 68.0))
        MilestoneRecord.addOrUpdate(MilestoneRecord(startDate = now + 10 * day, endDate = now + 40 * day, startWeightKG = 68.0, targetWeightKG = 70.0))
        // The completed goal ended 10 days ago. The 72 kg from 11 days ago is the weight at its
        // end, not the 71 from one day ago.
        WeightRecord.addOrUpdate(WeightRecord(date = now - 11 * day, morningValue = 72.0))
        WeightRecord.addOrUpdate(WeightRecord(date = now - day, morningValue = 71.0))
        val a = AppDriver.launch()
        tap("Days in progress")   // the block shows the ongoing milestone
        route(a, "milestone")
        waitText("In progress")
        shot(a, "milestones")
        // The tops of the three labels must already be ascending: in progress, not started,
        // completed.
        val order = listOf("In progress", "Not started", "Completed").map { node(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(order.sorted(), order)
        assertTrue(has("80%"))   // 80 -> 72 of 80 -> 70
        tap("New goal")
        // This account has no VIP.
        route(a, "vip_promotion")   // adding needs VIP
    }
}
