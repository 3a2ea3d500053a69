/*
 * Drives the app's onboarding and account screens under Robolectric through an empty Compose rule.
 * It checks each result on screen and also against the server that AppDriver starts and answers
 * through AppDriver.call. The private helpers wait by idling between checks and find nodes by
 * their visible text. Images with no label are tapped at points worked out from the bounds of
 * nearby text, converted from dp to pixels. Each test launches the activity itself, after
 * AppDriver.prepareInstall where it needs a signed-in install. It then follows one path through
 * consent, login, profile set-up, home and More, asserting on routes, UserStore fields, MMKV keys
 * and the server's user record.
 */
package emmo.golite.app

import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mmkv.MMKV
import emmo.golite.app.utils.UserStore
import emmo.golite.app.wxapi.WXEntryActivity
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Onboarding and account: consent, profile set-up, WeChat and phone login, session, my profile, avatar, nickname, target. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class OnboardingTest {
    /**
     * Starts the server before any test body runs, since every test reaches it through
     * AppDriver.call or through the launched app.
     */
    init { AppDriver.startServer() }

    /**
     * The empty rule launches nothing, so each test starts the activity itself with
     * AppDriver.launch once any install state is prepared.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /** rule.waitUntil alone doesn't run the main looper under Robolectric, where network results queue. */
    private fun waitFor(ms: Long = 30_000, c: () -> Boolean) = rule.waitUntil(ms) { rule.waitForIdle(); c() }
    /**
     * Searches the unmerged tree by substring, so text inside merged buttons or longer sentences
     * still counts. It returns false instead of throwing when nothing matches.
     */
    private fun has(text: String) = rule.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitText(text: String) = waitFor { has(text) }
    /**
     * Waits for the text first and then clicks the merged node that shows it. onNodeWithText fails
     * if the exact text is shown by more than one node.
     */
    private fun click(text: String) { waitText(text); rule.onNodeWithText(text).performClick(); rule.waitForIdle() }
    /**
     * The !! makes this throw when the call gives no result; the logout test relies on that
     * through runCatching once the token is gone.
     */
    private fun server(token: String) = AppDriver.call("/golite/user/getUser", token = token)!!.getJSONObject("user")
    /**
     * Fills the text fields in screen order, with the i-th value replacing the text of the i-th
     * node that has a set-text action. For example, fields("70", "60") sets the current and then
     * the target weight. Fields past the last value are left as they are.
     */
    private fun fields(vararg values: String) = values.forEachIndexed { i, v -> rule.onAllNodes(hasSetTextAction())[i].performTextReplacement(v) }
    /**
     * Reads back from the server the code it issued for this phone, so the test can type what a
     * person would receive.
     */
    private fun smsCode(phone: String) = AppDriver.call("/stub/smsCode?phone=$phone")!!.getString("code")

    /** Taps a point given from the bounds of the node showing [text] (dp → px): for images with no label. */
    private fun tapBy(text: String, at: Rect.((Float) -> Float) -> Offset) {
        val n = rule.onNodeWithText(text, substring = true, useUnmergedTree = true)
        val node = n.fetchSemanticsNode()
        // The at block receives a dp-to-px converter and returns a point in root coordinates. For
        // example, top - px(45f) is 45 dp above the node's top edge.
        val point = node.boundsInRoot.at { it * node.layoutInfo.density.density }
        // performTouchInput expects node-local coordinates, so the node's top-left is subtracted.
        // The point may fall outside the node, which is how taps reach the images beside the text.
        n.performTouchInput { click(point - node.boundsInRoot.topLeft) }
        rule.waitForIdle()
    }
    /**
     * Example: tapAbove("Male", 95f) clicks at the text's horizontal centre, 95 dp above its top
     * edge.
     */
    private fun tapAbove(text: String, dp: Float) = tapBy(text) { px -> Offset(center.x, top - px(dp)) }
    private fun tapBelow(text: String, dp: Float) = tapBy(text) { px -> Offset(center.x, bottom + px(dp)) }
    /** The confirm (+) button at the right end of a sheet's title bar (the title is centred); it ignores a tap within 500 ms of the last. */
    private fun confirmSheet(title: String) { Thread.sleep(500); tapBy(title) { px -> Offset(2 * center.x - px(40f), center.y) } }

    /** Taps the words [link] inside the text that holds them. */
    private fun tapLink(link: String) {
        val n = rule.onNodeWithText(link, substring = true, useUnmergedTree = true)
        val layouts = mutableListOf<TextLayoutResult>()
        // The semantics action fills layouts with the text's TextLayoutResult, which gives the
        // positions of single characters.
        n.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        // The + 1 takes the box of the second character of link in the full text. For "Terms of
        // Service" that is the box of its "e".
        val box = layouts[0].getBoundingBox(layouts[0].layoutInput.text.text.indexOf(link) + 1)
        // The box is in the text node's own coordinates, which is what performTouchInput expects.
        n.performTouchInput { click(box.center) }
        rule.waitForIdle()
    }

    /**
     * Works from the privacy notice of a fresh install: accept it, then leave the guide for the
     * login screen.
     */
    private fun freshInstallToLogin() {
        click("Agree")
        click("Already have an account? Log in")
    }

    /** On the login screen: tick the agreement, then tap the button [dp] above it (120 phone, 55 WeChat). */
    private fun agreeAndLogIn(dp: Float) {
        waitText("By logging in you agree")
        // The agreement tick box sits 13 dp left of the sentence, at its vertical centre.
        tapBy("By logging in you agree") { px -> Offset(left - px(13f), center.y) }
        tapAbove("By logging in you agree", dp)
    }

    /** Profile set-up from set_sex on: male, the default birthday and height, 70 → 60 kg, then Go; [atWeights] runs first on the weight screen. */
    private fun setUpProfile(atWeights: () -> Unit = {}) {
        // Every set-up step advances with the button 45 dp above the privacy line at the bottom of
        // the screen.
        val next = { tapAbove("Your data stays private", 45f) }
        waitText("What is your sex?")
        // The Male choice is an image 95 dp above its label.
        tapAbove("Male", 95f)
        next()
        waitText("When is your birthday?")
        next()
        waitText("How tall are you?")
        next()
        waitText("Your current weight")
        // Runs before the valid weights go in, so the consent test can first enter a target that
        // is out of range.
        atWeights()
        fields("70", "60")
        next()
        waitText("Your starting BMI is")
        // The Go button sits 87 dp below the journey caption.
        tapBelow("Start your calorie-burning journey", 87f)
    }

    private fun openMore() = click("More")

    @Test fun consentThenProfileSetUpLeadsHome() {
        val activity = AppDriver.launch()
        waitText("Privacy notice")
        // The Terms link opens the in-app web route, with its url argument taken from
        // R.string.terms_url.
        tapLink("Terms of Service")
        // The route string carries query arguments, so only the part before '?' is compared.
        assertEquals("web", AppDriver.currentRoute(activity)!!.substringBefore('?'))
        assertEquals(activity.getString(R.string.terms_url), AppDriver.navController(activity)!!.currentBackStackEntry!!.arguments!!.getString("url"))
        // Back returns to the privacy notice. The dispatcher is driven on the UI thread.
        activity.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        click("Agree")
        // Consent is stored in MMKV under is_agree_privacy. The false default makes the check fail
        // if the key was never written.
        assertTrue(MMKV.defaultMMKV().decodeBool("is_agree_privacy", false))
        click("Log my weight")
        setUpProfile {
            fields("70", "10")
            rule.onAllNodes(hasSetTextAction())[1].performImeAction()        // the keyboard's Next on the target
            // A target of 10 kg is below the 20 kg bound, so Next keeps the route at set_weight
            // and shows the range error.
            assertEquals("set_weight", AppDriver.currentRoute(activity))
            waitText("Please enter a weight between 20.00 and 300.00 KG")
        }
        waitFor { AppDriver.currentRoute(activity) == "home" }
        val user = UserStore.user
        // Sex is "0" after tapping Male, 170 is the untouched default height, and the weights are
        // kept as doubles, so 70 becomes "70.0".
        assertEquals(listOf("0", "170", "70.0", "60.0"), listOf(user.sex, user.height, user.initialWeight, user.targetWeight))
        // The untouched default birthday lies more than 19 years of 365 days before now.
        assertTrue(user.birthday!!.toLong() < System.currentTimeMillis() - 19 * 365 * 86_400_000L)
        assertTrue(F.isInitialized && MMKV.defaultMMKV().decodeBool("golite_is_initialize", false))
    }

    @Test fun phoneLoginFromTheGuideThenProfileSavedOnServer() {
        val activity = AppDriver.launch()
        freshInstallToLogin()
        // The phone login button is 120 dp above the agreement line.
        agreeAndLogIn(120f)
        waitText("Log in with phone number")
        fields(PHONE)
        click("Send code")
        // The countdown label appearing shows that the code request was accepted.
        waitText("Resend in")
        // Refills both fields: the phone again, then the code read from the server.
        fields(PHONE, smsCode(PHONE))
        click("Log in")
        waitFor { AppDriver.currentRoute(activity) == "set_sex" }
        // the user refresh that entering a route starts lands before a person's first tap would
        waitFor { UserStore::class.java.getDeclaredField("lastUpdateTime").apply { isAccessible = true }.getLong(null) > 0 }
        val token = UserStore.token
        // The server account behind the new token carries the phone number used to log in.
        assertEquals(PHONE, server(token).getString("mobile"))
        setUpProfile()
        waitFor { AppDriver.currentRoute(activity) == "home" }
        // The server holds the same set-up values that the consent test finds locally.
        assertEquals(listOf("0", "170", "70.0", "60.0"), server(token).let { u -> listOf("sex", "height", "initialWeight", "targetWeight").map { u.getString(it) } })
    }

    @Test fun codeCountdownBlocksResendUntilItEnds() {
        AppDriver.launch()
        freshInstallToLogin()
        agreeAndLogIn(120f)
        waitText("Log in with phone number")
        fields(PHONE_COUNTDOWN)
        click("Send code")
        waitText("Resend in 60s")
        val first = smsCode(PHONE_COUNTDOWN)
        // Tapping the label while it counts down must not send a new code, so the server still
        // holds the first one.
        click("Resend in 60s")
        assertEquals(first, smsCode(PHONE_COUNTDOWN))
        // The paused main looper advances 30 s of Robolectric time, which moves the label from 60
        // s to 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitText("Resend in 30s")
        // Another 30 s ends the countdown, and the button reads Send code again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        click("Send code")
        waitText("Resend in 60s")
        // A fresh send issues a code that differs from the first.
        assertNotEquals(first, smsCode(PHONE_COUNTDOWN))
    }

    /** WeChat answers the app's SendAuth request by starting its WXEntryActivity; the merge keeps remote values and fills gaps from local ones. */
    @Test fun weChatLoginMergesTheLocalProfile() {
        // Creates the WeChat account on the server first and raises its height to 180, so the
        // merge has a remote value to keep.
        val wxToken = AppDriver.call("/golite/user/authLogin", mapOf("callback" to mapOf("code" to WX_CODE)))!!.getString("token")
        AppDriver.call("/golite/user/editUser", mapOf("height" to "180"), wxToken)
        AppDriver.prepareInstall()                                   // local profile: female, 165 cm, 60 → 55 kg
        val activity = AppDriver.launch()
        openMore()
        click("Set a nickname")                                      // a guest is sent to log in
        // The WeChat login button is 55 dp above the agreement line.
        agreeAndLogIn(55f)
        // The reply WeChat would give: errCode 0, the code the server already knows, and state
        // wx_cc.
        val resp = SendAuth.Resp().apply { errCode = 0; code = WX_CODE; state = "wx_cc" }
        // send starts an activity in the app's own package. The content carries the app id from
        // R.string.wx_appkey.
        MMessageActV2.send(F.app, MMessageActV2.Args().apply {
            targetPkgName = F.app.packageName
            content = "weixin://sendresp?appid=" + F.app.getString(R.string.wx_appkey)
            // Puts the serialized response into the bundle, with wx_token_key beside it.
            bundle = Bundle().also { resp.toBundle(it) }.apply { putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        // Robolectric does not run the started activity on its own. The intent is taken from the
        // queue of started activities and WXEntryActivity is built from it.
        Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(F.app).nextStartedActivity).setup()
        waitFor { AppDriver.currentRoute(activity) == "home" && UserStore.token.isNotEmpty() }
        val remote = server(UserStore.token)
        // The remote account keeps height 180 and takes sex 1 and the weights 60 and 55 from the
        // local profile.
        assertEquals(listOf("1", "180", "60", "55"), listOf("sex", "height", "initialWeight", "targetWeight").map { remote.getString(it) })
        // Locally, the user now carries the server's userId and its 180 cm height.
        assertEquals(listOf(remote.getString("userId"), "180", "55"), UserStore.user.let { listOf(it.userId, it.height, it.targetWeight) })
    }

    @Test fun resumeRefreshesTheUserFromTheServer() {
        AppDriver.prepareInstall(PHONE_SESSION)
        // Renames the account on the server after the install is prepared but before launch, so
        // the More screen must show the name it fetches.
        AppDriver.call("/golite/user/editUser", mapOf("username" to "Renamed"), UserStore.token)
        AppDriver.launch()
        openMore()
        // The nickname is shown with an @ prefix.
        waitText("@Renamed")
    }

    @Test fun rejectedTokenLogsOutLocallyKeepingTheProfile() {
        AppDriver.prepareInstall(PHONE_EXPIRED)
        AppDriver.call("/golite/user/logout", token = UserStore.token)   // the server answers 1103 to this token from now on
        AppDriver.launch()
        // The token the server rejects is cleared locally.
        waitFor { UserStore.token.isEmpty() }
        // The profile fields survive the logout. userId may be null, so it is mapped to "" for the
        // comparison.
        assertEquals(listOf("1", "165", "60", "55", ""), UserStore.user.let { listOf(it.sex, it.height, it.initialWeight, it.targetWeight, it.userId ?: "") })
        openMore()
        // A guest sees Set a nickname in place of a name.
        waitText("Set a nickname")
    }

    @Test fun myProfileChangesSexRebindsPhoneCopiesIdAndLogsOut() {
        AppDriver.prepareInstall(PHONE_INFO)
        val token = UserStore.token
        val activity = AppDriver.launch()
        openMore()
        click("My profile")
        click("Male")
        // Choosing Male saves sex "0" on the server.
        waitFor { server(token).getString("sex") == "0" }
        // Tapping the phone number shown opens the change-phone sheet.
        click(PHONE_INFO)
        waitText("Change phone number")
        fields(PHONE_REBOUND)
        click("Send code")
        waitText("Resend in")
        fields(PHONE_REBOUND, smsCode(PHONE_REBOUND))
        click("Bind")
        // Both the server and the screen must show the new number.
        waitFor { server(token).getString("mobile") == PHONE_REBOUND && has(PHONE_REBOUND) }
        waitFor { !has("Change phone number") }; Thread.sleep(500)   // the sheet has closed, its scrim too
        val id = UserStore.user.userId!!
        // Tapping the ID row copies the id to the clipboard.
        click("ID:$id")
        assertEquals(id, activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        click("Log out")
        click("Yes")
        waitFor { AppDriver.currentRoute(activity) == "home" && UserStore.token.isEmpty() }
        // After logout the server no longer answers for the old token, so server() throws.
        assertTrue(runCatching { server(token) }.isFailure)
        // The local profile keeps the sex "0" chosen earlier and the height 165 from the prepared
        // install.
        assertEquals(listOf("0", "165"), UserStore.user.let { listOf(it.sex, it.height) })
    }

    @Test fun avatarUploadsAndNicknameSaves() {
        AppDriver.prepareInstall(PHONE_AVATAR)
        val token = UserStore.token
        val activity = AppDriver.launch()
        // Writes a solid red 2400 × 1800 PNG into the app's external Pictures directory. The size
        // and colour checks below compare against it.
        val photo = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.apply { mkdirs() }, "me.png")
        photo.outputStream().use { Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        openMore()
        val name = "@" + UserStore.user.username
        tapAbove(name, 80f)                                          // the avatar above the nickname
        waitFor { !UserStore.user.avatarUrl.isNullOrEmpty() }          // saved on the server, then locally
        val url = server(token).getString("avatarUrl")
        assertEquals(url, UserStore.user.avatarUrl)
        // The uploaded file lives under the app's host followed by store/.
        assertTrue(url.startsWith(activity.getString(R.string.host) + "store/"))
        val uploaded = URL(url).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // 2400 × 1800 halves to 1200 × 900, which keeps the 4:3 ratio.
        assertEquals(listOf(1200, 900), listOf(uploaded.width, uploaded.height))   // compressed (JPEG), not cropped
        // Pixel (9, 9) stays red within the JPEG tolerance: red above 240 and green below 16.
        assertTrue(uploaded.getPixel(9, 9).let { Color.red(it) > 240 && Color.green(it) < 16 })
        // Tapping the @name opens the nickname sheet.
        click(name)
        waitText("Set nickname")
        fields("Lena")
        confirmSheet("Set nickname")
        waitFor { server(token).getString("username") == "Lena" && has("@Lena") }
    }

    /** The More target block saves both weights; each must lie within 20–300 kg. */
    @Test fun targetWeightsSaveWithinTheValidRange() {
        AppDriver.prepareInstall(PHONE_TARGET)
        val token = UserStore.token
        AppDriver.launch()
        openMore()
        click("Total goal")
        waitText("Set your goal")
        // Two rejected pairs: an initial weight of 301 is above the top bound, then a target of
        // 19.9 is below the bottom one. Each pair shows the error and saves nothing.
        for ((initial, target) in listOf("301" to "50", "300" to "19.9")) {
            fields(initial, target)
            confirmSheet("Set your goal")
            waitText("Please enter a weight between 20.00 and 300.00 kg")
        }
        assertEquals("60", server(token).getString("initialWeight"))      // unchanged
        // The bounds themselves are accepted.
        fields("300", "20")
        confirmSheet("Set your goal")
        waitFor { server(token).getString("targetWeight") == "20.0" }
        assertEquals("300.0", server(token).getString("initialWeight"))
        // The screen shows 300 with two decimals.
        waitText("300.00kg")
        assertEquals(listOf("300.0", "20.0"), UserStore.user.let { listOf(it.initialWeight, it.targetWeight) })
    }

    /**
     * Each test signs in with its own number, so no two tests share an account or a code. WX_CODE
     * is the auth code used by both the server call and the WeChat response.
     */
    companion object {
        const val PHONE = "13800000401"
        const val PHONE_COUNTDOWN = "13800000402"
        const val PHONE_SESSION = "13800000403"
        const val PHONE_EXPIRED = "13800000404"
        const val PHONE_INFO = "13800000405"
        const val PHONE_REBOUND = "13800000406"
        const val PHONE_AVATAR = "13800000407"
        const val PHONE_TARGET = "13800000408"
        const val WX_CODE = "i4-wechat-code"
    }
}
