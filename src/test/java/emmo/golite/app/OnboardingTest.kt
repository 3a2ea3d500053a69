package emmo.golite.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import com.tencent.mmkv.MMKV
import emmo.golite.app.utils.UserStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp", instrumentedPackages = ["com.tencent.mm.opensdk", "com.umeng"])
class OnboardingTest {
    init { AppDriver.startServer() }

    @get:Rule val rule = createEmptyComposeRule()

    /** A new process starts with no cached user and no recent refresh; earlier tests in this JVM leave both. */
    @Before fun freshUserCache() {
        listOf("mUser" to null, "lastUpdateTime" to 0L).forEach { (name, value) ->
            UserStore::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
    }

    private fun waitText(text: String, ms: Long = 10_000) =
        waitFor(ms) { rule.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    private fun waitFor(ms: Long = 10_000, c: () -> Boolean) = try { rule.waitUntil(ms, c) } catch (e: Throwable) { dump(); throw e }
    private fun dump() {
        val q = android.os.Looper.getMainLooper().queue
        var m = q.javaClass.getDeclaredField("mMessages").apply { isAccessible = true }.get(q) as android.os.Message?
        println("DEBUG now=" + android.os.SystemClock.uptimeMillis() + " token=" + UserStore.token + " idle=" + org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle)
        while (m != null) { println("DEBUG msg when=" + m.`when` + " cb=" + m.callback + " target=" + m.target + " what=" + m.what); m = m.javaClass.getDeclaredField("next").apply { isAccessible = true }.get(m) as android.os.Message? }
        println("DEBUG handling=" + emmo.golite.app.utils.backup.RemoteBackupManager::class.java.getDeclaredField("isHandling").apply { isAccessible = true }.get(null))
    }

    /** Taps a point found from the bounds of the node showing [text] (dp → px given): for images with no label. */
    private fun tapBy(text: String, at: Rect.((Float) -> Float) -> Offset) {
        val node = rule.onNodeWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNode()
        val point = node.boundsInRoot.at { it * node.layoutInfo.density.density }
        rule.onRoot(useUnmergedTree = true).performTouchInput { click(point) }
        rule.waitForIdle()
    }
    private fun tapAbove(text: String, dp: Float) = tapBy(text) { px -> Offset(center.x, top - px(dp)) }
    private fun tapBelow(text: String, dp: Float) = tapBy(text) { px -> Offset(center.x, bottom + px(dp)) }
    private val next = { tapAbove("Your data stays private", 45f) }

    /** Profile set-up from set_sex on: male, the default birthday and height, 70 → 60 kg, then Go. */
    private fun setUpProfile() {
        waitText("What is your sex?")
        tapAbove("Male", 95f)
        next()
        waitText("When is your birthday?")
        next()
        waitText("How tall are you?")
        next()
        waitText("Your current weight")
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("70")
        fields[1].performTextInput("60")
        next()
        waitText("Your starting BMI is")
        tapBelow("Start your calorie-burning journey", 87f)
    }

    /** Taps the words [link] inside the text node that holds them. */
    private fun tapLink(link: String) {
        val n = rule.onNodeWithText(link, substring = true, useUnmergedTree = true)
        val layouts = mutableListOf<TextLayoutResult>()
        n.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        val box = layouts[0].getBoundingBox(layouts[0].layoutInput.text.text.indexOf(link) + 1)
        n.performTouchInput { click(box.center) }
        rule.waitForIdle()
    }

    @org.junit.Ignore @Test fun consentThenProfileSetUpLeadsHome() {
        val activity = AppDriver.launch()
        waitText("Privacy notice")
        tapLink("Terms of Service")
        assertTrue(AppDriver.currentRoute(activity)!!.startsWith("web"))
        assertEquals(activity.getString(R.string.terms_url), AppDriver.navController(activity)!!.currentBackStackEntry!!.arguments!!.getString("url"))
        AppDriver.screenshot(activity, "onboarding-terms")
        activity.runOnUiThread { AppDriver.navController(activity)!!.popBackStack() }
        waitText("Agree")
        rule.onNodeWithText("Agree").performClick()
        rule.waitForIdle()
        assertTrue(MMKV.defaultMMKV().decodeBool("is_agree_privacy", false))

        rule.onNodeWithText("Log my weight").performClick()
        setUpProfile()
        rule.waitUntil(5_000) { AppDriver.currentRoute(activity) == "home" }
        val user = UserStore.user
        assertEquals(listOf("0", "170", "70.0", "60.0"), listOf(user.sex, user.height, user.initialWeight, user.targetWeight))
        assertTrue(user.birthday!!.toLong() < System.currentTimeMillis() - 19 * 365 * 86_400_000L)
        assertTrue(F.isInitialized && MMKV.defaultMMKV().decodeBool("golite_is_initialize", false))
    }

    @Test fun phoneLoginFromTheGuideThenProfileSavedOnServer() {
        val activity = AppDriver.launch()
        waitText("Agree")
        rule.onNodeWithText("Agree").performClick()
        rule.onNodeWithText("Already have an account? Log in").performClick()
        waitText("By logging in you agree")
        tapBy("By logging in you agree") { px -> Offset(left - px(13f), center.y) }   // the agreement tick
        tapAbove("By logging in you agree", 120f)                                     // phone login
        waitText("Log in with phone number")
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(PHONE)
        rule.onNodeWithText("Send code").performClick()
        waitText("Resend in")
        fields[1].performTextInput(AppDriver.call("/stub/smsCode?phone=$PHONE")!!.getString("code"))
        AppDriver.screenshot(activity, "login-phone")
        rule.onNodeWithText("Log in").performClick()
        waitFor(10_000) { AppDriver.currentRoute(activity) == "set_sex" }
        val token = UserStore.token
        assertEquals(PHONE, AppDriver.call("/golite/user/getUser", token = token)!!.getJSONObject("user").getString("mobile"))
        setUpProfile()
        waitFor(10_000) { AppDriver.currentRoute(activity) == "home" }
        val server = AppDriver.call("/golite/user/getUser", token = token)!!.getJSONObject("user")
        assertEquals(listOf("0", "170", "70.0", "60.0"), listOf("sex", "height", "initialWeight", "targetWeight").map { server.getString(it) })
    }

    @Test fun zphoneCopy() {
        val activity = AppDriver.launch()
        waitText("Agree")
        rule.onNodeWithText("Agree").performClick()
        rule.onNodeWithText("Already have an account? Log in").performClick()
        waitText("By logging in you agree")
        tapBy("By logging in you agree") { px -> Offset(left - px(13f), center.y) }   // the agreement tick
        tapAbove("By logging in you agree", 120f)                                     // phone login
        waitText("Log in with phone number")
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(PHONE2)
        rule.onNodeWithText("Send code").performClick()
        waitText("Resend in")
        fields[1].performTextInput(AppDriver.call("/stub/smsCode?phone=$PHONE2")!!.getString("code"))
        AppDriver.screenshot(activity, "login-phone")
        rule.onNodeWithText("Log in").performClick()
        waitFor(10_000) { AppDriver.currentRoute(activity) == "set_sex" }
        val token = UserStore.token
        assertEquals(PHONE2, AppDriver.call("/golite/user/getUser", token = token)!!.getJSONObject("user").getString("mobile"))
        setUpProfile()
        waitFor(10_000) { AppDriver.currentRoute(activity) == "home" }
        val server = AppDriver.call("/golite/user/getUser", token = token)!!.getJSONObject("user")
        assertEquals(listOf("0", "170", "70.0", "60.0"), listOf("sex", "height", "initialWeight", "targetWeight").map { server.getString(it) })
    }

    companion object { const val PHONE = "13800000401"; const val PHONE2 = "13800000402" }
}
