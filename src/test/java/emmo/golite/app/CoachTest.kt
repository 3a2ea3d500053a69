/*
 * Tests the AI coach from the launched app: trainer choice with and without VIP, preferences saved
 * to MMKV and to the stub server, streamed answers stored per room, and renaming, deleting and
 * history of rooms. Other tests call AIConfiguration directly, and call private
 * AIChatStreamingService methods through reflection. These check the remote configuration,
 * event-stream parsing against a local HttpServer, and which records each data range puts into the
 * prompt. The start helper signs in, optionally grants VIP, sets the trainer, launches and opens
 * Coach.
 */
package emmo.golite.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.alibaba.fastjson.JSON
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import emmo.golite.app.entity.db.AIChatMessage
import emmo.golite.app.entity.db.AIChatRoom
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.network.ai.AIChatStreamingService
import emmo.golite.app.network.ai.AIConfiguration
import emmo.golite.app.network.ai.AIPromptManager
import emmo.golite.app.network.ai.DataRange
import emmo.golite.app.ui.screen.coach.AITrainer
import emmo.golite.app.utils.UserStore
import emmo.golite.base.extensions.toYmd
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress

/** The AI coach tab: entry, AI preferences, streamed chat, history, remote configuration. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class CoachTest {
    /**
     * Resets process-wide state and starts the stub server before each test's launch.
     */
    init { AppDriver.startServer() }

    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var activity: MainActivity
    private val day = 86_400_000L

    /** Dialogs and toasts live in objects: drop what earlier tests (of any class) left open over the home tabs. */
    /** A signed-in install; VIP granted by the stub server before the app signs in, trainer as given. */
    private fun start(phone: String, vip: Boolean = true, trainer: String? = "triangleMan") {
        // The first login, and VIP if asked for, happen before the login that prepareInstall makes
        // for the app.
        AppDriver.serverLogin(phone)
        if (vip) AppDriver.grantVip(phone)
        AppDriver.prepareInstall(phone = phone)
        // A null trainer leaves current_trainer unset.
        trainer?.let { MMKV.defaultMMKV().encode("current_trainer", it) }
        activity = AppDriver.launch()
        tap("Coach")
    }

    private fun has(text: String) = rule.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); has(text) }
    /** Waits for a state outside the screen, letting the main thread run meanwhile. */
    private fun until(condition: () -> Boolean) = rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); condition() }
    private fun route() = AppDriver.currentRoute(activity) ?: ""
    /**
     * Taps the last match unless first is set. A failed scroll is ignored, for nodes that are not
     * inside a scrollable container.
     */
    private fun tap(text: String, first: Boolean = false) {
        waitFor(text)
        val nodes = rule.onAllNodesWithText(text, useUnmergedTree = true)
        val node = if (first) nodes[0] else nodes.onLast()
        runCatching { node.performScrollTo() }
        node.performClick()
        rule.waitForIdle()
    }

    /** Taps the image button (it has no semantics) at the right end of [anchor]'s row, or low in the middle of the sheet titled [anchor]. */
    private fun tapIcon(anchor: String, below: Boolean = false, first: Boolean = false) {
        waitFor(anchor)
        val found = rule.onAllNodesWithText(anchor, useUnmergedTree = true).fetchSemanticsNodes()
        val a = (if (first) found.first() else found.last()).boundsInRoot
        // A second root means a menu or popup is still open.
        rule.waitUntil(5_000) { rule.onAllNodes(isRoot()).fetchSemanticsNodes().size == 1 }  // menus closed
        // Clicks 40 dp in from the root's right edge on the anchor's row, or 50 dp above the
        // root's bottom at its centre.
        rule.onRoot().performTouchInput { click(if (below) Offset(centerX, bottom - 50.dp.toPx()) else Offset(right - 40.dp.toPx(), a.center.y)) }
        rule.waitForIdle()
    }

    private fun rooms() = AIChatRoom.fetchRooms()
    /**
     * Reads the user back from the stub server with the app's token, to see what editUser stored.
     */
    private fun serverUser() = AppDriver.call("/golite/user/getUser", token = UserStore.token)!!.getJSONObject("user")

    /**
     * A VIP user with no stored trainer goes welcome, pick, preferences, chat home. A second pick
     * made from the chat home returns straight home.
     */
    @Test fun vipWithoutTrainerChoosesOneAndReachesTheChatHome() {
        start("13800100101", trainer = null)
        waitFor("Hi, I'm your AI coach")
        tap("Start my experience")
        tap("Choose this coach")
        rule.waitUntil(5_000) { route() == "ai_preference" }
        assertEquals("triangleMan", MMKV.defaultMMKV().decodeString("current_trainer", null))
        tap("Start chatting")
        waitFor("AI Coach")
        assertTrue(has("How did my weight change this week?"))
        // From the chat home a new choice saves and returns there, without the preferences.
        tap("Switch coach")
        tap("Choose this coach")
        rule.waitUntil(5_000) { route() == "home" && has("AI Coach") }
    }

    @Test fun nonVipSeesTheWelcomeAndIsSentToTheVipOffer() {
        // Without VIP the chat home stays hidden. Picking still stores the trainer, then routes to
        // the offer.
        start("13800100201", vip = false, trainer = "owl")
        waitFor("Start my experience")
        assertFalse(has("AI Coach"))
        tap("Start my experience")
        assertTrue(has("Give me a health tip"))
        tap("Choose this coach")
        rule.waitUntil(5_000) { route() == "vip_promotion" }
        assertEquals("owl", MMKV.defaultMMKV().decodeString("current_trainer", null))
    }

    @Test fun preferencesAreSavedLocallyAndByEditUser() {
        start("13800100301")
        tapIcon("Switch coach")
        tap("Preferences")
        tap("Male")
        // Male reaches the server as "0" without any confirm step.
        until { serverUser().getString("sex") == "0" }
        // Each row opens a sheet that is confirmed low in its middle. Waiting for "Saving" to
        // disappear keeps the saves in sequence.
        for ((row, sheet) in listOf("Birthday" to "Your birthday", "Height" to "Choose your height", "Starting weight" to "Starting weight", "Target weight" to "Target weight")) {
            tap(row, first = true)
            tapIcon(sheet, below = true)
            rule.waitUntil(5_000) { !has("Saving") }
        }
        val server = serverUser()
        val local = UserStore.user
        for ((k, v) in mapOf("sex" to local.sex, "birthday" to local.birthday, "height" to local.height, "initialWeight" to local.initialWeight, "targetWeight" to local.targetWeight))
            // All five profile fields must be non-empty locally and equal on the server.
            assertTrue("$k: ${server.getString(k)} / $v", !v.isNullOrEmpty() && server.getString(k) == v)
        tap("My goal"); tap("Fat loss"); tapIcon("My goal")
        tap("Dietary style"); tap("Sport")
        tap("Exercise types"); tap("Yoga"); tap("Swimming"); tapIcon("Choose your exercise types")
        // Preferences are kept as JSON under ai_preference_data, with sportStyle holding the
        // tapped exercises in tap order.
        val saved = JSON.parseObject(MMKV.defaultMMKV().decodeString("ai_preference_data", null))
        assertEquals("fatLoss", saved.getString("targetTags"))
        assertEquals("sport", saved.getString("dietaryStyle"))
        assertEquals(listOf("yoga", "swimming"), saved.getJSONArray("sportStyle").toJavaList(String::class.java))
        val prompt = AIPromptManager.makePromptForTrainer(AITrainer.getTrainer())
        // The trainer's prompt must carry the three saved values, with exercises joined by a
        // slash.
        assertTrue(prompt, prompt.contains("目标：fatLoss") && prompt.contains("饮食风格：sport") && prompt.contains("运动风格：yoga/swimming"))
    }

    @Test fun chatAnswerStreamsWithRecentDataThenRoomIsRenamedAndDeleted() {
        val now = System.currentTimeMillis()
        WeightRecord.box.put(WeightRecord(date = now - 3 * day, morningValue = 62.4))
        WeightRecord.box.put(WeightRecord(date = now, morningValue = 61.5))
        // Clears the cached user info so that the two seeded weights go into the prompt.
        AIChatStreamingService.getInstance().invalidateUserInfoCache()
        start("13800100401")
        val question = "How did my weight change this week?"
        tap(question)
        val seen = mutableListOf<String>()
        /** Collects the coach's bubble answering [asked] as it changes, until it holds [end]. */
        fun answer(asked: String, end: String): String {
            seen.clear()
            rule.waitUntil(20_000) {
                // Keeps each new version of the last bubble that quotes the question, tracing how
                // the answer grew.
                AppDriver.texts(rule).lastOrNull { "you asked: \"$asked" in it }?.let { if (seen.lastOrNull() != it) seen += it }
                // Finished once the bubble holds the expected marker and ends with "doing well.".
                seen.lastOrNull()?.contains(end) == true && seen.last().endsWith("doing well.")
            }
            return seen.last()
        }
        val first = answer(question, "2 weigh-ins")
        // The answer reflects the weights it was sent, and no "#" appears, so headings are
        // rendered rather than shown raw.
        assertTrue(first, first.contains("current weight 61.5 kg") && first.contains("from 62.4 kg") && "Your data" in first && "#" !in first)
        val room = rooms().single()
        assertEquals(question, room.roomName)
        until { AIChatMessage.fetchMessages(room).size == 2 }
        // A long follow-up makes a long answer, which must show up piece by piece in one bubble.
        val followUp = "What should I eat tonight? " + "I skipped lunch and feel hungry. ".repeat(12)
        // The only empty editable field is the chat input. The send button sits at the right end
        // of the row showing the typed text.
        rule.onNode(hasSetTextAction() and hasText("")).performTextInput(followUp)
        tapIcon(followUp)
        val second = answer(followUp.take(20), "1 round")
        // Removes asterisks and # markers so that streamed text and stored text can be compared.
        val plain = { s: String -> s.replace("*", "").replace(Regex("#+ ?"), "").trim() }
        // At least two states must have been seen, and each must be a prefix of the final answer.
        assertTrue("grew piece by piece: $seen", seen.size >= 2 && seen.all { plain(second).startsWith(plain(it)) })
        until { AIChatMessage.fetchMessages(room).size == 4 }
        // Stored messages alternate user and coach.
        assertEquals(listOf(true, false, true, false), AIChatMessage.fetchMessages(room).map { it.isMe })
        assertEquals(plain(second), plain(AIChatMessage.fetchMessages(room)[3].text))

        tapIcon(question, first = true)
        tap("Rename chat")
        // The rename field opens holding the current name.
        val field = rule.onNode(hasSetTextAction() and hasText(question), useUnmergedTree = true)
        field.performTextReplacement("A name longer than twenty-one letters")
        field.assertExists()
        field.performTextReplacement("Weekly weight")
        tapIcon("Rename chat")
        waitFor("Weekly weight")
        assertEquals("Weekly weight", rooms().single().roomName)
        Thread.sleep(500)  // the menu button ignores a tap within 500 ms of its last
        tapIcon("Weekly weight", first = true)
        tap("Delete chat")
        rule.waitUntil(5_000) { route() == "home" }
        assertTrue(rooms().isEmpty())
        // Deletion only sets isDelete. The room stays in the box, and fetchRooms leaves it out.
        assertTrue(AIChatRoom.getBox().all.single().isDelete)
    }

    @Test fun aRecreatedChatDoesNotAskItsFirstQuestionAgain() {
        start("13800100801")
        val question = "How did my weight change this week?"
        tap(question)
        until { rooms().singleOrNull()?.let { AIChatMessage.fetchMessages(it).size == 2 } == true }
        activity.recreate()                                  // as a rotation does
        // The activity field still refers to the old instance; it being destroyed shows the
        // recreation happened.
        until { activity.isDestroyed }
        waitFor(question)
        val t = System.currentTimeMillis()
        // Two seconds with the looper drained gives any repeated send time to be stored.
        until { System.currentTimeMillis() - t > 2_000 }     // time enough for a second send
        assertEquals(listOf(true, false), AIChatMessage.fetchMessages(rooms().single()).map { it.isMe })
    }

    /**
     * Neither a blank name nor one with a sensitive word creates a room or leaves home; only the
     * second case shows a warning.
     */
    @Test fun roomNameMustBeFilledAndFreeOfSensitiveWords() {
        start("13800100501")
        waitFor("AI Coach")
        val input = rule.onNode(hasSetTextAction())
        input.performTextInput("   ")
        input.performImeAction()
        input.performTextReplacement("shit, my diet failed")
        input.performImeAction()
        waitFor("This name contains sensitive words")
        assertEquals("home", route())
        assertTrue(AIChatRoom.getBox().isEmpty)
    }

    /**
     * Two rooms with messages and one without; the history must leave out the empty one.
     */
    @Test fun historyListsRoomsWithMessagesOpensOneAndDropsItOnceDeleted() {
        val breakfast = AIChatRoom.createRoom("Breakfast ideas", "neko")
        AIChatMessage.addMessage("Breakfast ideas", true, breakfast)
        AIChatMessage.addMessage("Oats with fruit", false, breakfast)
        AIChatMessage.addMessage("Why am I tired?", true, AIChatRoom.createRoom("", "owl"))
        AIChatRoom.createRoom("Never asked", "owl")
        start("13800100601")
        tapIcon("Switch coach")
        tap("History")
        waitFor("2 chats")
        assertTrue(has("Breakfast ideas") && has("Why am I tired?") && !has("Never asked"))
        // A room without a name takes its first message as its name.
        until { rooms().any { it.roomName == "Why am I tired?" } }
        tap("Breakfast ideas")
        waitFor("Oats with fruit")
        tapIcon("Breakfast ideas", first = true)
        tap("Delete chat")
        waitFor("1 chats")
        assertFalse(has("Breakfast ideas"))
    }

    /**
     * Key and model names come from the stub server's dictionary. Every URL is the app's host
     * string followed by an ai/ path.
     */
    @Test fun dictionaryFromTheServerSetsKeysAndModelsWhileUrlsStayOnTheHost() {
        AppDriver.prepareInstall(phone = "13800100701")
        val host = F.app.getString(R.string.host)
        val config = runBlocking { AIConfiguration.getConfig() }
        assertEquals("local-stub-key", config.deepSeekApiKey)
        assertEquals("local-stub-chat", config.deepSeekModel)
        assertEquals("local-stub-vision", config.doubaoModel)
        assertEquals(listOf("ai/chat/completions", "ai/chat/completions", "ai/responses").map { host + it },
            listOf(config.deepSeekApiUrl, config.doubaoApiUrl, config.doubaoResponsesUrl))
    }

    @Test fun deepThinkingSwitchIsReadUnderTheNameItIsSavedUnder() {
        AppDriver.prepareInstall()
        activity = AppDriver.launch()
        tap("More")
        tap("Preferences")
        tap("Deep thinking")
        tapIcon("Deep thinking")
        assertTrue(AIConfiguration.isDeepThinking())
    }

    /**
     * Runs hand-written event streams through executeStreamingRequest and records text chunks,
     * completion and errors in the order they arrive.
     */
    @Test fun sseParsingJoinsDataLinesSkipsNoiseAndStopsAtDoneOrEndOfStream() {
        fun chunk(text: String) = "data: {\"choices\":[{\"delta\":{\"content\":\"$text\"}}]}\n\n"
        // /done mixes a role-only delta, a comment line, a non-JSON data line and one event split
        // over two data lines that must join. The chunk after [DONE] must never appear. /eof stops
        // without a closing blank line.
        val bodies = mapOf(
            "/done" to "data: {\"choices\":[{\"delta\":{\"role\":\"assistant\"}}]}\n\n: keep-alive\n\ndata: not json\n\n" +
                chunk("Hel") + "data: {\"choices\":[{\"delta\":\ndata: {\"content\":\"lo\"}}]}\n\n\n\ndata: [DONE]\n\n" + chunk("late"),
            "/eof" to chunk("A") + chunk("B").trimEnd(),
        )
        // Port 0 lets the system choose a free port. Any other path gets 500 with the body "boom".
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = bodies[ex.requestURI.path]?.toByteArray()
            ex.sendResponseHeaders(if (body == null) 500 else 200, 0)
            ex.responseBody.use { it.write(body ?: "boom".toByteArray()) }
        }
        server.start()
        val service = AIChatStreamingService()
        // Found by name, so its parameter types need not be written out.
        val execute = AIChatStreamingService::class.java.declaredMethods.single { it.name == "executeStreamingRequest" }.apply { isAccessible = true }
        fun stream(path: String): List<String> {
            val events = mutableListOf<String>()
            // The last three arguments are the chunk, completion and error callbacks. Markers
            // starting with "<" set the last two apart from text.
            execute.invoke(service, "http://127.0.0.1:${server.address.port}$path", "key", emptyMap<String, Any>(),
                { s: String -> events += s }, { events += "<complete>" }, { e: Throwable -> events += "<error ${e.message}>" })
            val deadline = System.currentTimeMillis() + 10_000
            // Callbacks may be posted to the main looper, so the loop drains it while waiting up
            // to ten seconds for a marker.
            while (events.none { it.startsWith("<") } && System.currentTimeMillis() < deadline) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
            // The extra wait lets any late chunk or second callback show up in the list.
            Thread.sleep(200); ShadowLooper.idleMainLooper()
            return events
        }
        try {
            assertEquals(listOf("Hel", "lo", "<complete>"), stream("/done"))
            assertEquals(listOf("A", "B", "<complete>"), stream("/eof"))
            assertEquals(listOf("<error HTTP 500: boom>"), stream("/fail"))
        } finally { server.stop(0) }
    }

    @Test fun promptCarriesTheRecordsOfTheChosenRangeOnly() {
        val now = System.currentTimeMillis()
        for ((ago, kg) in listOf(0 to 61.5, 3 to 62.4, 20 to 64.0, 100 to 68.0)) WeightRecord.box.put(WeightRecord(date = now - ago * day, morningValue = kg))
        WaterRecord.box.put(WaterRecord(date = now, volume = 250.0))
        WaterRecord.box.put(WaterRecord(date = now - 3 * day, volume = 300.0))
        // The method is private, so it is called through reflection, each time on a new service.
        val generate = AIChatStreamingService::class.java.getDeclaredMethod("generateUserInfo", DataRange::class.java).apply { isAccessible = true }
        fun info(range: DataRange) = generate.invoke(AIChatStreamingService(), range) as String?
        val day3 = "${(now - 3 * day).toYmd()} = 62.4 kg"
        val week = info(DataRange.WEEK)!!
        // DAY holds only today's 61.5 kg and 250 ml. WEEK holds the 3-day weight and 250 + 300 =
        // 550 ml, but not the 20-day weight. MONTH reaches 20 days but not 100, and ALL reaches
        // 100.
        assertTrue(info(DataRange.DAY)!!.let { it.contains("今天 = 61.5 kg") && !it.contains("62.4") && it.contains("今天总计 = 250.0ml") })
        assertTrue(week, week.contains(day3) && !week.contains("64.0") && week.contains("总计 = 550.0ml"))
        assertTrue(info(DataRange.MONTH)!!.let { it.contains("64.0 kg") && !it.contains("68.0") })
        assertTrue(info(DataRange.ALL)!!.contains("68.0 kg"))
        // NONE yields no text at all.
        assertNull(info(DataRange.NONE))
    }
}
