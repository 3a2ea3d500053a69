/*
 * Drives the app's PK tab under Robolectric. Each test signs phone A into the install and logs a
 * second phone B into the server only. Server calls then create, join, accept, weigh in and post
 * messages for either side, and the test checks what A's screen shows and what the server records.
 * Screen helpers pump the main looper while they wait. On a miss they save a screenshot and print
 * every visible text before failing. Several tests shift the server clock by whole days through
 * /stub/clock, and the @After hook resets the offset to 0. push() sends the app a RECEIVE_MESSAGE
 * broadcast with JSON extras.
 */
package emmo.golite.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.onNodeWithText
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import emmo.golite.app.entity.db.WeightRecord
import org.robolectric.Shadows.shadowOf
import emmo.golite.app.utils.UserStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The fixed dp points used by tapAt and topIcon assume this 360 × 720 dp screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class PkTest {
    init { AppDriver.startServer() }
    @get:Rule val rule = androidx.compose.ui.test.junit4.v2.createEmptyComposeRule()
    /**
     * Set by openPk. shot, topIcon and push read it, so they need openPk to have run first.
     */
    private lateinit var act: MainActivity

    /**
     * Runs after every test, failed ones included, so a shifted server clock does not carry into
     * the next test.
     */
    @After fun clock() { AppDriver.call("/stub/clock", mapOf("offsetDays" to 0)) }

    private fun nodes(t: String, sub: Boolean = true) = rule.onAllNodes(hasText(t, substring = sub), useUnmergedTree = true)
    /**
     * Idles the main looper on each poll so queued network results reach the UI. On timeout it
     * saves a "missing" screenshot, prints the texts and throws an AssertionError naming the text.
     */
    private fun seen(t: String, ms: Long = 8_000, sub: Boolean = true) = runCatching { rule.waitUntil(ms) { ShadowLooper.idleMainLooper(); nodes(t, sub).fetchSemanticsNodes().isNotEmpty() } }
        .onFailure { shot("missing"); throw AssertionError("not on screen: $t") }
    /**
     * Matches the exact text only, and i picks among equal texts; tap("+0", 2) takes the third.
     * Scrolling is tried first, but a failure there is ignored for nodes outside any scroll
     * container.
     */
    private fun tap(t: String, i: Int = 0) { seen(t, sub = false); nodes(t, false)[i].apply { runCatching { performScrollTo() } }.performClick(); rule.waitForIdle() }
    /**
     * Scrolls the first vertically scrollable node down by 3000 px.
     */
    private fun scrollDown() { rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))[0].performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 3000f) }; rule.waitForIdle() }
    /**
     * Converts (x, y) from dp to px at the root's density. tapAt(180, 671) hits the middle of the
     * 360 dp width, 671 dp down.
     */
    private fun tapAt(x: Int, y: Int) = rule.onAllNodes(isRoot())[0].performTouchInput { click(Offset(x.dp.toPx(), y.dp.toPx())) }
    /**
     * Touch coordinates are node-local, so height is the node's bottom edge; the tap lands dy dp
     * below it, at its horizontal centre.
     */
    private fun tapBelow(t: String, dy: Int) = nodes(t).onFirst().performTouchInput { click(Offset(centerX, height + dy.dp.toPx())) }
    /**
     * getOrDefault keeps a failed text read from hiding the failure being reported.
     */
    private fun shot(n: String) { AppDriver.screenshot(act, n); println("$n: " + runCatching { AppDriver.texts(rule).joinToString(" | ") }.getOrDefault("?")) }
    /**
     * Calls /golite/weight/<path> with the kv pairs as parameters, as the owner of token.
     */
    private fun pk(path: String, token: String, vararg kv: Pair<String, Any?>): JSONObject? = AppDriver.call("/golite/weight/$path", mapOf(*kv), token)

    /** Signs phone A into the install; returns A's token. */
    private fun install(phone: String): String { AppDriver.prepareInstall(phone = phone); return UserStore.token }
    /**
     * Logs phone into the server only, leaving the device alone, and returns its token and userId.
     */
    private fun other(phone: String) = AppDriver.serverLogin(phone).let { it.getString("token") to it.getString("userId") }
    /**
     * Creates a 7-day room with the penalty Buy dinner, starting startDays days from now at 86 400
     * 000 ms per day. The !! makes a failed creation throw here.
     */
    private fun create(token: String, name: String, startDays: Int = 0) =
        AppDriver.call("/golite/weight/pkRoom/create", mapOf("pkName" to name, "durationDays" to 7, "penalties" to "Buy dinner",
            "startDate" to System.currentTimeMillis() + startDays * 86_400_000L), token)!!
    /**
     * Makes two clock calls, offset days then 0, so the clock is back at today afterwards.
     * shift(8) goes past create's 7-day duration before the verdict checks.
     */
    private fun shift(days: Int) { AppDriver.call("/stub/clock", mapOf("offsetDays" to days)); AppDriver.call("/stub/clock", mapOf("offsetDays" to 0)) }
    /**
     * Used after server-side changes, so the PK tab shows the new state once it is entered again.
     */
    private fun reenter() { tap("Record"); tap("PK") }
    /** Taps an icon of the PK top bar, at x dp from the screen's left. */
    private fun topIcon(x: Int) = tapAt(x, (rule.onNodeWithText("1V1").fetchSemanticsNode().boundsInRoot.center.y / act.resources.displayMetrics.density).toInt())
    /** A room of A's, started today, that B has joined. */
    private fun live(a: String, b: String, bId: String, name: String, startDays: Int = 0) = create(a, name, startDays).getString("pkRoomId").also {
        // B asks to join, then A accepts B by userId. The room id is returned.
        pk("pkRoom/join", b, "pkRoomId" to it); pk("pkRoom/agreeToJoin", a, "pkRoomId" to it, "opponentUserId" to bId)
    }
    /**
     * The weigh-in is dated daysAgo whole days before now, and meridiemState and weightType are
     * passed as they are.
     */
    private fun weigh(token: String, id: String, kg: Double, daysAgo: Int = 0) = pk("weightRecord/upload", token, "pkRoomId" to id, "weight" to kg,
        "weightDate" to System.currentTimeMillis() - daysAgo * 86_400_000L, "meridiemState" to 1, "weightType" to 2)
    private fun push(type: Int, vararg kv: Pair<String, Any?>) {
        // pushExtras is a JSON string nested inside the extras JSON. messageId takes nanoTime, so
        // it differs on each push.
        val extras = JSON.toJSONString(mapOf("pushExtras" to JSON.toJSONString(mapOf("type" to "$type", "messageId" to "m${System.nanoTime()}", *kv))))
        // Broadcasts to the app's own package, with an empty message and the payload in extra.
        act.sendBroadcast(Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(act.packageName).putExtra("message", "").putExtra("extra", extras))
        // Idles the main looper so the receiver handles the broadcast before the test goes on.
        shadowOf(Looper.getMainLooper()).idle(); rule.waitForIdle()
    }
    /**
     * Launches the app, keeps the activity in act and opens the PK tab.
     */
    private fun openPk() { act = AppDriver.launch(); tap("PK") }

    @Test fun createAsksToDropPendingRequestFirst() {
        val a = install("13800009101"); val (b, _) = other("13800009102")
        val bRoom = create(b, "B room")
        // A's open request to B's room makes Create PK ask first whether to drop it.
        pk("pkRoom/join", a, "pkRoomId" to bRoom.getString("pkRoomId"))
        openPk()
        tap("Create PK")
        seen("Stop waiting for your friend?"); shot("create1")
        // Cancel in that dialog still leads on to the create form.
        tap("Cancel")
        seen("Create a PK")
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("Summer cut")
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("Loser buys dinner")
        tap("days")
        seen("Choose a duration"); shot("create2")
        // Taps a fixed point in the duration sheet; the room later reports 7 days.
        tapAt(180, 671)
        // Taps 47 dp below the Period label, which leads on to PK details.
        tapBelow("Period", 47)
        seen("PK details"); shot("create3")
        tap("Create PK")
        seen("PK ticket"); shot("create4")
        val room = pk("pkRoom/getPkInfo", a)!!.getJSONObject("pkTotalMsg").getJSONObject("pkRoom")
        // The new room has pkStatus "0".
        assertEquals("Summer cut" to "0", room.getString("pkName") to room.getString("pkStatus"))
        assertEquals("Loser buys dinner" to "7", room.getString("penalties") to room.getString("durationDays"))
        // The room's join code is shown on the ticket.
        seen(room.getString("joinCode"))
        // Creating the room removed A's request to B's room.
        assertEquals(false, pk("pkRoom/hasPKRequest", a)!!.getBoolean("hasRequest"))
    }

    @Test fun joinByCodeAsksTheOwner() {
        val a = install("13800009111"); val (b, bId) = other("13800009112")
        val bRoom = create(b, "B's spring PK")
        openPk()
        tap("Join PK")
        seen("Join a PK")
        // Types B's join code into the only field.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(bRoom.getString("joinCode"))
        tap("Search")
        // B appears as GoLite followed by the last four digits of its phone.
        seen("Challenge from GoLite9112"); shot("join1")
        seen("B's spring PK")
        tap("Join PK")
        seen("Joined the PK"); shot("join2")
        seen("Create PK")
        // A now has an open request, and B sees A among its room's opponents.
        assertEquals(true, pk("pkRoom/hasPKRequest", a)!!.getBoolean("hasRequest"))
        val asks = pk("pkRoom/getOpponentInfo", b, "pkRoomId" to bRoom.getString("pkRoomId"))!!.getJSONArray("opponentInfoList")
        assertEquals("GoLite9111", asks.getJSONObject(0).getString("username"))
    }

    @Test fun waitingRoomShowsTheRequesterAndAgrees() {
        val a = install("13800009121"); val (b, _) = other("13800009122")
        val room = create(a, "A's room")
        // B asks to join before A launches, so the waiting room opens with the request.
        pk("pkRoom/join", b, "pkRoomId" to room.getString("pkRoomId"))
        openPk()
        seen("Asks to join A's room"); shot("wait1")
        seen("GoLite9122"); seen(room.getString("joinCode"))
        // Start PK accepts B: the room reaches pkStatus "2" with B as its opponent.
        tap("Start PK")
        seen("Friends' feed", 10_000); shot("wait2")
        val r = pk("pkRoom/getPkInfo", a)!!.getJSONObject("pkTotalMsg")
        assertEquals("2", r.getJSONObject("pkRoom").getString("pkStatus"))
        assertEquals("GoLite9122", r.getJSONObject("opponentUserInfo").getString("username"))
    }

    @Test fun waitingRoomCopiesCodeDeclinesAndDeletes() {
        val a = install("13800009141"); val (b, _) = other("13800009142")
        val room = create(a, "Solo room"); val id = room.getString("pkRoomId")
        openPk()
        tap("Copy invitation code")
        seen("Copied")
        // The copied clip must equal the room's join code.
        val clip = act.getSystemService(android.content.ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        assertEquals(room.getString("joinCode"), clip.toString())
        pk("pkRoom/join", b, "pkRoomId" to id)
        // Leaves and re-enters the tab so B's request appears.
        tap("Record"); tap("PK")
        tap("Decline"); shot("decl1")
        // Declining removes B from the opponents, which also clears B's own request.
        rule.waitUntil(5_000) { pk("pkRoom/getOpponentInfo", a, "pkRoomId" to id)!!.getJSONArray("opponentInfoList").isEmpty() }
        assertEquals(false, pk("pkRoom/hasPKRequest", b)!!.getBoolean("hasRequest"))
        tap("Cancel PK")
        tap("Yes")
        seen("Create PK"); shot("decl2")
        // After Cancel PK and Yes, A has no room: pkTotalMsg is null.
        assertEquals(null, pk("pkRoom/getPkInfo", a)!!.getJSONObject("pkTotalMsg"))
    }

    @Test fun matchedRoomCancelsBeforeTheStart() {
        val a = install("13800009151"); val (b, bId) = other("13800009152")
        // Starts tomorrow, so the matched room has not begun.
        val id = create(a, "Tomorrow PK", startDays = 1).getString("pkRoomId")
        pk("pkRoom/join", b, "pkRoomId" to id)
        pk("pkRoom/agreeToJoin", a, "pkRoomId" to id, "opponentUserId" to bId)
        openPk()
        seen("Tomorrow PK"); shot("match1")
        tap("Disband team")
        tap("Disband")
        seen("Create PK"); shot("match2")
        // Disbanding leaves B with no room and no verdict.
        assertEquals(null, pk("pkRoom/getPkInfo", b)!!.getJSONObject("pkTotalMsg"))
        assertTrue(pk("pkVerdict/list", b)!!.getJSONArray("pkVerdictList").isEmpty())
    }

    @Test fun inProgressNudgesEncouragesAndShowsTalk() {
        val a = install("13800009131"); val (b, bId) = other("13800009132")
        val id = create(a, "Live PK").getString("pkRoomId")
        pk("pkRoom/join", b, "pkRoomId" to id)
        pk("pkRoom/agreeToJoin", a, "pkRoomId" to id, "opponentUserId" to bId)
        // B's message, posted before launch, shows in the talk area.
        AppDriver.call("/golite/tPkRoomMessage/add", mapOf("pkRoomId" to id, "content" to "Morning run done"), b)
        openPk()
        seen("Morning run done"); scrollDown(); shot("prog1")
        tap("Your friend hasn't recorded today. Remind them!")
        seen("已提醒")
        // The third +0 encourages B, whose own record on the server then shows encourageNums "1".
        tap("+0", 2)
        rule.waitUntil(6_000) { pk("pkRoom/listPkRoomBothWeight", b, "pkRoomId" to id)!!.getJSONArray("pkRoomBothWeightList").getJSONObject(0).getJSONObject("myselfWeight")?.getString("encourageNums") == "1" }
        shot("prog2")
        tap("You haven't recorded today. Go check in!")
        tap("Go to record")
        // Types 69.5 on the keypad and confirms it with a tap at a fixed point.
        listOf("6", "9", ".", "5").forEach { tap(it) }
        tapAt(180, 660)
        tap("PK")
        seen("Checked in"); shot("prog3")
        // Seen from B, A is the opponentWeight: clock-in "1" and weightScore "10".
        val mine = pk("pkRoom/listPkRoomBothWeight", b, "pkRoomId" to id)!!.getJSONArray("pkRoomBothWeightList").getJSONObject(0).getJSONObject("opponentWeight")
        assertEquals("1" to "10", mine.getString("clockIn") to mine.getString("weightScore"))
    }

    @Test fun homeFollowsTheStatusAndShowsTheVerdictOnce() {
        val a = install("13800009161"); val (b, bId) = other("13800009162")
        AppDriver.call("/stub/clock", mapOf("offsetDays" to -1))   // the server's tomorrow is the device's today
        val id = create(a, "Status PK").getString("pkRoomId")
        openPk()
        seen("PK ticket")
        pk("pkRoom/join", b, "pkRoomId" to id); pk("pkRoom/agreeToJoin", a, "pkRoomId" to id, "opponentUserId" to bId)
        // After B joins and A accepts, the tab counts down to the start.
        reenter(); seen("Days until the PK starts")
        // With the offset back at 0 the start date has arrived, and the feed shows.
        shift(0); reenter(); seen("Friends' feed")
        // Eight days on, past the 7-day duration, the verdict names A as winner and B as the one
        // who pays.
        shift(8); reenter()
        seen("GoLite9161 wins!"); seen("Penalty for GoLite9162"); shot("home1")
        tap("OK"); seen("Create PK")
        // The pause gives a verdict dialog time to appear again; none may show after re-entry.
        reenter(); Thread.sleep(1500); rule.waitForIdle()
        assertTrue(nodes("wins!").fetchSemanticsNodes().isEmpty())
    }

    @Test fun pushEventsDriveThePkTab() {
        val a = install("13800009171"); val (b, bId) = other("13800009172")
        // A local morning weight of 58.5, which later shows in the live PK and reaches the server.
        WeightRecord.addOrUpdate(WeightRecord(morningValue = 58.5))
        val id = create(a, "Push PK").getString("pkRoomId")
        openPk(); seen("PK ticket"); tap("Record")
        pk("pkRoom/join", b, "pkRoomId" to id)
        // A type 5 push carrying B's details brings up the join dialog.
        push(5, "pkRoomId" to id, "pkName" to "Push PK", "myUserId" to bId, "myUserName" to "GoLite9172")
        seen("Asks to join Push PK"); tap("Start PK")
        rule.waitUntil(6_000) { nodes("Asks to join").fetchSemanticsNodes().isEmpty() }   // the dialog closes once the server agreed
        tap("PK"); seen("Friends' feed"); seen("58.50kg")
        // Seen from B, A's morning weight is 58.5, so the local record was uploaded.
        assertEquals("58.5", pk("pkRoom/listPkRoomBothWeight", b, "pkRoomId" to id)!!.getJSONArray("pkRoomBothWeightList").getJSONObject(0).getJSONObject("opponentWeight").getString("morningWeight"))
        val msg = AppDriver.call("/golite/tPkRoomMessage/add", mapOf("pkRoomId" to id, "content" to "Pushed hello"), b)!!
        // A type 13 push carries the message fields the server returned.
        push(13, *msg.entries.map { it.key to it.value }.toTypedArray())
        seen("Pushed hello")
        // B cancels on the server, and a type 10 push returns A to Create PK.
        pk("pkRoom/cancelPkInAdvance", b, "pkRoomId" to id)
        push(10, "pkRoomId" to id)
        seen("Create PK")
        // A type 9 push carries a verdict, which the tab shows as a dialog.
        push(9, "pkRoomId" to id, "pkName" to "Push PK", "winnerUsername" to "GoLite9171", "loserUsername" to "GoLite9172", "penalties" to "Buy dinner")
        seen("GoLite9171 wins!"); shot("push1")
        tap("OK")
    }

    @Test fun historyReopensAFinishedPkWithAReadOnlyChat() {
        val a = install("13800009181"); val (b, bId) = other("13800009182")
        val id = live(a, b, bId, "History PK")
        weigh(a, id, 60.0)
        AppDriver.call("/golite/tPkRoomMessage/add", mapOf("pkRoomId" to id, "content" to "Good game"), b)
        shift(8)
        // OK closes the verdict that shows on launch.
        openPk(); tap("OK")
        // The top-bar icon at 326 dp opens PK history.
        topIcon(326)
        seen("PK history"); seen("Checked in 1 days"); seen("GoLite9182"); shot("hist1")
        tap("History PK")
        seen("Good game"); tap("Good game")
        seen("Chat"); seen("Good game"); shot("hist2")
        // No text field means the chat is read-only.
        assertTrue(rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty())
        // A has no unread verdict left.
        assertEquals(null, pk("pkVerdict/notReadPkVerdict", a)!!.getJSONObject("pkVerdict"))
    }

    @Test fun chatSendsToTheOtherMember() {
        val a = install("13800009191"); val (b, bId) = other("13800009192")
        val id = live(a, b, bId, "Chat PK")
        AppDriver.call("/golite/tPkRoomMessage/add", mapOf("pkRoomId" to id, "content" to "Hi from B"), b)
        openPk()
        tap("Hi from B")
        seen("Chat")
        Thread.sleep(1_000); rule.waitForIdle()   // the history loads as a person reads it: a later load would replace the list
        val field = rule.onAllNodes(hasSetTextAction())[0]
        field.performTextInput("Hi from A")
        val y = field.fetchSemanticsNode().boundsInRoot.center.y / act.resources.displayMetrics.density
        // The send button sits at 319 dp on the field's row.
        tapAt(319, y.toInt())
        // Reads a one-item first page of the room's messages from B's side until it holds A's
        // text.
        rule.waitUntil(5_000) { AppDriver.call("/golite/tPkRoomMessage/list", mapOf("pkRoomId" to id, "current" to 1, "size" to 1), b)!!.getJSONArray("records").getJSONObject(0).getString("content") == "Hi from A" }
        seen("Hi from A"); shot("chat1")
    }

    @Test fun rankShowsMyTeamsScore() {
        val a = install("13800009201"); val (b, bId) = other("13800009202")
        val id = live(a, b, bId, "Rank PK")
        weigh(a, id, 60.0); weigh(b, id, 70.0)
        openPk()
        // The top-bar icon at 274 dp opens the rank.
        topIcon(274)
        seen("My team"); seen("Rank PK"); shot("rank1")
        val day = pk("pkRoom/listPkRank", a, "rankType" to "DAY", "pkRoomId" to id)!!.getJSONObject("myRank")
        // A's day score is "20".
        assertEquals("20", day.getString("score"))
        // The rank is shown after N0, so rank 1 reads N01, and the score is followed by pt.
        seen("N0" + day.getString("rank"), sub = false); seen("20pt", sub = false)
    }

    @Test fun rulesOpenFromTheTopBar() {
        install("13800009211")
        openPk()
        topIcon(87)
        seen("PK rules"); seen("Final result"); shot("rules1")
    }

    @Test fun scoreSumsUpToTheSelectedDay() {
        val a = install("13800009221"); val (b, bId) = other("13800009222")
        // The clock steps through two days back, one day back and then today, so each weigh-in
        // lands on its own room day.
        AppDriver.call("/stub/clock", mapOf("offsetDays" to -2))
        val id = live(a, b, bId, "Three days", startDays = -2)
        weigh(a, id, 70.0, 2); weigh(b, id, 80.0, 2)
        AppDriver.call("/stub/clock", mapOf("offsetDays" to -1))
        weigh(a, id, 69.5, 1); weigh(b, id, 80.3, 1)
        AppDriver.call("/stub/clock", mapOf("offsetDays" to 0))
        weigh(a, id, 69.0)
        openPk()
        // Day 3 is today, and the wait holds until the day's scores show.
        seen("Day 3"); rule.waitUntil(5_000) { "4040::2020" in AppDriver.texts(rule).joinToString("") }
        // Yesterday's day of the month labels day 2 in the date strip.
        val day2 = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DATE, -1) }.get(java.util.Calendar.DAY_OF_MONTH).toString()
        // If that date is off screen, swiping the strip right brings earlier days into view.
        if (nodes(day2, false).fetchSemanticsNodes().isEmpty())
            rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))[0].performTouchInput { swipeRight() }
        tap(day2)
        seen("Day 2"); rule.waitUntil(5_000) { "2525::2020" in AppDriver.texts(rule).joinToString("") }
        seen("+15", sub = false); shot("score1")
    }

    @Test fun talkPagesReadOldestFirst() {
        val a = install("13800009231"); val (b, bId) = other("13800009232")
        val id = live(a, b, bId, "Talk PK")
        // 25 messages: even n come from A and odd n from B, with m1 the oldest.
        for (n in 1..25) AppDriver.call("/golite/tPkRoomMessage/add", mapOf("pkRoomId" to id, "content" to "m$n"), if (n % 2 == 0) a else b)
        openPk()
        tap("m25")
        seen("m24", sub = false)
        // The chat opens on the newest page: m24 comes before m25 and m5 is not loaded yet.
        AppDriver.texts(rule).let { assertTrue(it.indexOf("m24") < it.indexOf("m25") && "m5" !in it) }
        // Scrolling to index 0 twice loads older pages, and the pause lets each load land.
        repeat(2) { rule.onAllNodes(hasScrollToIndexAction())[0].performScrollToIndex(0); rule.waitForIdle(); Thread.sleep(500) }
        seen("m1", sub = false); shot("talk1")
        // The oldest messages read in order.
        AppDriver.texts(rule).let { assertTrue(it.indexOf("m1") < it.indexOf("m2") && it.indexOf("m2") < it.indexOf("m3")) }
    }
}

