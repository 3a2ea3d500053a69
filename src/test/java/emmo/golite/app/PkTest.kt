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
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.alibaba.fastjson.JSONObject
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

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class PkTest {
    init { AppDriver.startServer() }
    @get:Rule val rule = androidx.compose.ui.test.junit4.v2.createEmptyComposeRule()
    private lateinit var act: MainActivity

    @After fun clock() { AppDriver.call("/stub/clock", mapOf("offsetDays" to 0)) }

    private fun nodes(t: String, sub: Boolean = true) = rule.onAllNodes(hasText(t, substring = sub), useUnmergedTree = true)
    private fun seen(t: String, ms: Long = 8_000, sub: Boolean = true) = runCatching { rule.waitUntil(ms) { nodes(t, sub).fetchSemanticsNodes().isNotEmpty() } }
        .onFailure { shot("missing"); throw AssertionError("not on screen: $t") }
    private fun tap(t: String, i: Int = 0) { seen(t, sub = false); nodes(t, false)[i].apply { runCatching { performScrollTo() } }.performClick(); rule.waitForIdle() }
    private fun scrollDown() { rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))[0].performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 3000f) }; rule.waitForIdle() }
    private fun tapAt(x: Int, y: Int) = rule.onAllNodes(isRoot())[0].performTouchInput { click(Offset(x.dp.toPx(), y.dp.toPx())) }
    private fun tapBelow(t: String, dy: Int) = nodes(t).onFirst().performTouchInput { click(Offset(centerX, height + dy.dp.toPx())) }
    private fun shot(n: String) { AppDriver.screenshot(act, n); println("$n: " + runCatching { AppDriver.texts(rule).joinToString(" | ") }.getOrDefault("?")) }
    private fun pk(path: String, token: String, vararg kv: Pair<String, Any?>): JSONObject? = AppDriver.call("/golite/weight/$path", mapOf(*kv), token)

    /** Signs phone A into the install; returns A's token. */
    private fun install(phone: String): String { AppDriver.prepareInstall(phone = phone); return UserStore.token }
    private fun other(phone: String) = AppDriver.serverLogin(phone).let { it.getString("token") to it.getString("userId") }
    private fun create(token: String, name: String, startDays: Int = 0) =
        AppDriver.call("/golite/weight/pkRoom/create", mapOf("pkName" to name, "durationDays" to 7, "penalties" to "Buy dinner",
            "startDate" to System.currentTimeMillis() + startDays * 86_400_000L), token)!!
    private fun openPk() { act = AppDriver.launch(); tap("PK") }

    @Test fun createAsksToDropPendingRequestFirst() {
        val a = install("13800009101"); val (b, _) = other("13800009102")
        val bRoom = create(b, "B room")
        pk("pkRoom/join", a, "pkRoomId" to bRoom.getString("pkRoomId"))
        openPk()
        tap("Create PK")
        seen("Stop waiting for your friend?"); shot("create1")
        tap("Cancel")
        seen("Create a PK")
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("Summer cut")
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("Loser buys dinner")
        tap("days")
        seen("Choose a duration"); shot("create2")
        tapAt(180, 671)
        tapBelow("Period", 47)
        seen("PK details"); shot("create3")
        tap("Create PK")
        seen("PK ticket"); shot("create4")
        val room = pk("pkRoom/getPkInfo", a)!!.getJSONObject("pkTotalMsg").getJSONObject("pkRoom")
        assertEquals("Summer cut" to "0", room.getString("pkName") to room.getString("pkStatus"))
        assertEquals("Loser buys dinner" to "7", room.getString("penalties") to room.getString("durationDays"))
        seen(room.getString("joinCode"))
        assertEquals(false, pk("pkRoom/hasPKRequest", a)!!.getBoolean("hasRequest"))
    }

    @Test fun joinByCodeAsksTheOwner() {
        val a = install("13800009111"); val (b, bId) = other("13800009112")
        val bRoom = create(b, "B's spring PK")
        openPk()
        tap("Join PK")
        seen("Join a PK")
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(bRoom.getString("joinCode"))
        tap("Search")
        seen("Challenge from GoLite9112"); shot("join1")
        seen("B's spring PK")
        tap("Join PK")
        seen("Joined the PK"); shot("join2")
        seen("Create PK")
        assertEquals(true, pk("pkRoom/hasPKRequest", a)!!.getBoolean("hasRequest"))
        val asks = pk("pkRoom/getOpponentInfo", b, "pkRoomId" to bRoom.getString("pkRoomId"))!!.getJSONArray("opponentInfoList")
        assertEquals("GoLite9111", asks.getJSONObject(0).getString("username"))
    }

    @Test fun waitingRoomShowsTheRequesterAndAgrees() {
        val a = install("13800009121"); val (b, _) = other("13800009122")
        val room = create(a, "A's room")
        pk("pkRoom/join", b, "pkRoomId" to room.getString("pkRoomId"))
        openPk()
        seen("Asks to join A's room"); shot("wait1")
        seen("GoLite9122"); seen(room.getString("joinCode"))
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
        val clip = act.getSystemService(android.content.ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        assertEquals(room.getString("joinCode"), clip.toString())
        pk("pkRoom/join", b, "pkRoomId" to id)
        tap("Record"); tap("PK")
        tap("Decline"); shot("decl1")
        rule.waitUntil(5_000) { pk("pkRoom/getOpponentInfo", a, "pkRoomId" to id)!!.getJSONArray("opponentInfoList").isEmpty() }
        assertEquals(false, pk("pkRoom/hasPKRequest", b)!!.getBoolean("hasRequest"))
        tap("Cancel PK")
        tap("Yes")
        seen("Create PK"); shot("decl2")
        assertEquals(null, pk("pkRoom/getPkInfo", a)!!.getJSONObject("pkTotalMsg"))
    }

    @Test fun matchedRoomCancelsBeforeTheStart() {
        val a = install("13800009151"); val (b, bId) = other("13800009152")
        val id = create(a, "Tomorrow PK", startDays = 1).getString("pkRoomId")
        pk("pkRoom/join", b, "pkRoomId" to id)
        pk("pkRoom/agreeToJoin", a, "pkRoomId" to id, "opponentUserId" to bId)
        openPk()
        seen("Tomorrow PK"); shot("match1")
        tap("Disband team")
        tap("Disband")
        seen("Create PK"); shot("match2")
        assertEquals(null, pk("pkRoom/getPkInfo", b)!!.getJSONObject("pkTotalMsg"))
        assertTrue(pk("pkVerdict/list", b)!!.getJSONArray("pkVerdictList").isEmpty())
    }

    @Test fun inProgressNudgesEncouragesAndShowsTalk() {
        val a = install("13800009131"); val (b, bId) = other("13800009132")
        val id = create(a, "Live PK").getString("pkRoomId")
        pk("pkRoom/join", b, "pkRoomId" to id)
        pk("pkRoom/agreeToJoin", a, "pkRoomId" to id, "opponentUserId" to bId)
        AppDriver.call("/golite/tPkRoomMessage/add", mapOf("pkRoomId" to id, "content" to "Morning run done"), b)
        openPk()
        seen("Morning run done"); scrollDown(); shot("prog1")
        tap("Your friend hasn't recorded today. Remind them!")
        seen("已提醒")
        tap("+0", 2)
        rule.waitUntil(6_000) { pk("pkRoom/listPkRoomBothWeight", b, "pkRoomId" to id)!!.getJSONArray("pkRoomBothWeightList").getJSONObject(0).getJSONObject("myselfWeight")?.getString("encourageNums") == "1" }
        shot("prog2")
        tap("You haven't recorded today. Go check in!")
        tap("Go to record")
        rule.waitForIdle(); shot("prog3")
        println("fields: " + rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size)
    }
}

// LOCAL ONLY (i9): wait until this JVM can own the stub's port, so its own stubs/ code serves the app.
