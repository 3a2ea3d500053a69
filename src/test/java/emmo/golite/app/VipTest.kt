/*
 * Drives the VIP screens with Robolectric against the local server. It covers the promotion offer
 * and product page, WeChat and Alipay payments that end unpaid, restore and redeem codes, VIP
 * status taken from the server's user, and the share-for-reward flow. Helpers look up nodes by
 * exact text and fall back to substring matches, keep only nodes with width, and click the last
 * one laid out, sleeping 550 ms before each tap. Server state is set through AppDriver's stub
 * endpoints, and results are read from F.isVip(), routes and visible texts.
 */
package emmo.golite.app

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import emmo.golite.app.utils.UserStore
import emmo.golite.app.wxapi.WXPayEntryActivity
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** VIP: upsell and gating, purchase (unpaid), restore, redeem codes; Amway share-for-reward. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class VipTest {
    init { AppDriver.startServer() }
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Exact matches come first; substring matches are tried only when no exact match has non-zero
     * width.
     */
    private fun nodes(t: String) = rule.onAllNodes(hasText(t), useUnmergedTree = true).fetchSemanticsNodes().filter { it.size.width > 0 }
        .ifEmpty { rule.onAllNodes(hasText(t, substring = true), useUnmergedTree = true).fetchSemanticsNodes().filter { it.size.width > 0 } }
    private fun has(t: String) = nodes(t).isNotEmpty()
    /**
     * Addresses a node by its semantics id, so a node chosen from fetched data can be acted on.
     */
    private fun byId(id: Int) = rule.onNode(SemanticsMatcher("id $id") { it.id == id }, useUnmergedTree = true)
    /**
     * Prefers the last match with non-empty bounds; if every match has empty bounds, the first one
     * is used.
     */
    private fun node(t: String) = byId(nodes(t).let { all -> all.lastOrNull { !it.boundsInRoot.isEmpty } ?: all.first() }.id)
    private fun waitText(t: String, ms: Long = 5_000) = try { rule.waitUntil(ms) { ShadowLooper.idleMainLooper(); has(t) } } catch (e: Throwable) { println("NO '$t' :: " + runCatching { AppDriver.texts(rule) }.getOrNull()); throw e }
    /**
     * Idles, sleeps 400 ms and idles again, so work posted after the first idle can also finish.
     */
    private fun settle() { rule.waitForIdle(); Thread.sleep(400); rule.waitForIdle() }
    /**
     * If every match has empty bounds the node is off screen, so a scroll is tried first, wrapped
     * in runCatching because it may fail.
     */
    private fun tap(t: String) { waitText(t); Thread.sleep(550); if (nodes(t).all { it.boundsInRoot.isEmpty }) runCatching { node(t).performScrollTo() }; node(t).performClick(); settle() }
    private fun tapAt(x: Float, y: Float) { Thread.sleep(550); rule.onAllNodes(isRoot()).onFirst().performTouchInput { click(Offset(x, y)) }; settle() }
    /**
     * On timeout it saves a screenshot named after the route with only lowercase letters and
     * underscores kept ("milestone_edit?uuid={uuid}" gives "fail_milestone_edituuiduuid"), logs
     * the texts and rethrows.
     */
    private fun route(a: MainActivity, r: String) = try { rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); AppDriver.currentRoute(a) == r } } catch (e: Throwable) {
        AppDriver.screenshot(a, "fail_$r".replace(Regex("[^a-z_]"), "")); println("ROUTE ${AppDriver.currentRoute(a)} != $r :: " + runCatching { AppDriver.texts(rule) }.getOrNull()); throw e }
    /**
     * Replaces the first text field's content, so a second code overwrites the first.
     */
    private fun type(text: String) { rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement(text); rule.waitForIdle() }
    private fun shot(a: MainActivity, n: String) = AppDriver.screenshot(a, "vip_$n")
    /** As when the app is opened anew later: no toasts, the user refresh due, the offer not dismissed. */
    private fun freshProcess() {
        emmo.golite.app.view.GlobalTopToast.clear(); F.isLimitedOfferDismissed = false
        // lastUpdateTime is private, so reflection sets it to 0, which makes the next refresh
        // check treat the last update as long past.
        UserStore::class.java.getDeclaredField("lastUpdateTime").apply { isAccessible = true }.setLong(UserStore, 0L)
    }
    /**
     * The path to the products page: More, the promotion, then Get it now.
     */
    private fun toVip(a: MainActivity) { tap("More"); tap("Unlock all features"); route(a, "vip_promotion"); tap("Get it now"); route(a, "vip"); waitText("Monthly VIP") }

    /** As WeChat does when the user leaves its pay page: its reply reaches WXPayEntryActivity. */
    private fun weChatAnswers(errCode: Int) {
        val content = "weixin://sendresp"; val sdk = 0x27000D00; val pkg = "com.tencent.mm"
        // A PayResp with the given errCode is written into the Bundle that WXPayEntryActivity
        // reads.
        val extras = Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it) }
        ActivityScenario.launch<WXPayEntryActivity>(Intent(F.app, WXPayEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", pkg)
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdk, pkg)))
        settle()
    }

    @Test fun promotionShowsYearOfferThenProducts() {
        AppDriver.prepareInstall(phone = "13800071201")
        val a = AppDriver.launch()
        tap("More"); tap("Unlock all features")
        route(a, "vip_promotion")
        // 134.40 is 20% off 168.00, and 134.40 / 12 gives 11.20 a month.
        waitText("Now ￥134.40")
        assertTrue(has("Was ￥168.00") && has("20%") && has("Only ￥11.20 a month"))
        // The extra second and settle let the offer screen finish before the screenshot.
        Thread.sleep(1000); settle()
        shot(a, "promotion")
        tap("Skip")
        route(a, "vip")
        waitText("Monthly VIP")
        assertTrue(has("￥18.00") && has("Yearly VIP"))
        shot(a, "vip")
    }

    @Test fun payByWeChatOrAlipayStaysUnpaid() {
        AppDriver.prepareInstall(phone = "13800071204")
        val a = AppDriver.launch()
        toVip(a)
        tap("Unlock now")      // WeChat Pay is chosen first: an order is made, WeChat is asked to pay
        // ERR_USER_CANCEL makes the app report the payment as cancelled.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL)
        waitText("Payment cancelled")
        tap("Alipay"); tap("Unlock now")
        waitText("Payment failed", 15_000)   // Alipay's PayTask answers: not paid
        // Neither payment grants VIP, and the user stays on the vip route.
        assertFalse(F.isVip())
        assertEquals("vip", AppDriver.currentRoute(a))
    }

    @Test fun restoreAndRedeemCodes() {
        val phone = "13800071202"
        AppDriver.prepareInstall(phone = phone)
        val a = AppDriver.launch()
        toVip(a)
        tap("Restore")
        waitText("No purchase found to restore")
        // An unknown code is refused with the server's message.
        tap("Redeem code"); type("NOPE-1"); tap("Redeem")
        waitText("invalid redeem code")   // the server's message
        assertFalse(F.isVip())
        // Makes I7-GOOD redeemable on the stub server.
        AppDriver.call("/stub/redeemCode", mapOf("code" to "I7-GOOD"))
        type("I7-GOOD"); tap("Redeem")
        waitText("Redeemed successfully")
        // A successful redeem grants VIP and returns to home.
        rule.waitUntil(5_000) { F.isVip() && AppDriver.currentRoute(a) == "home" }
        AppDriver.navigate(a, "vip"); route(a, "vip")
        // Using the same code again is refused.
        tap("Redeem code"); type("I7-GOOD"); tap("Redeem")
        waitText("this redeem code has already been used")
        AppDriver.navigate(a, "milestone"); route(a, "milestone")
        tap("New goal")
        route(a, "milestone_edit?uuid={uuid}")   // a VIP-only feature opens
    }

    /** VIP comes from the server's user: the More tab shows the offer, then (after a refresh) the status. */
    @Test fun vipStateFromUserAndLimitedOffer() {
        val phone = "13800071205"
        AppDriver.prepareInstall(phone = phone)
        val a = AppDriver.launch()
        waitText("Limited-time offer")
        tap("Limited-time offer")
        route(a, "vip_promotion")
        a.runOnUiThread { a.onBackPressedDispatcher.onBackPressed() }; settle()
        // The close icon sits just left of the text, so the click lands 15 px left of the node's
        // centre-left point.
        node("Limited-time offer").performTouchInput { click(centerLeft - Offset(15f, 0f)) }; settle()   // its close icon
        assertFalse(has("Limited-time offer"))
        assertTrue(F.isLimitedOfferDismissed)
        tap("More")
        assertTrue(has("Unlock all features"))
        AppDriver.grantVip(phone); freshProcess()   // as when the 5-minute refresh throttle has passed
        tap("Record")   // a tab change refreshes the user from the server
        rule.waitUntil(5_000) { F.isVip() }
        tap("More")
        waitText("Yearly VIP")
        // With VIP, More shows the status in place of the unlock entry.
        assertFalse(has("Unlock all features"))
        shot(a, "vip_more")
    }

    @Test fun amwayShareForReward() {
        AppDriver.prepareInstall(phone = "13800071203")
        val a = AppDriver.launch()
        tap("More"); tap("Share GoLite, get VIP")
        route(a, "amway")
        tap("Join now")
        route(a, "amway_join")
        // A 40x80 PNG is written to the app's external Pictures folder before the screenshot box
        // is tapped.
        val dir = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.apply { mkdirs() }
        File(dir, "post.png").outputStream().use { Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        type("https://www.xiaohongshu.com/explore/1")
        val t = node("Screenshot").fetchSemanticsNode().boundsInRoot
        // The screenshot box has no text, so it is tapped 88 px below the bottom of the Screenshot
        // title.
        tapAt(92f, t.bottom + 88f)   // the screenshot box
        Thread.sleep(1500); settle()
        shot(a, "amway_join")
        tap("Submit")
        waitText("Submitted. We will review it soon.")
        route(a, "amway")
        // The server's activity list must show the submission with the typed link and a picture
        // URL under /store/.
        val list = AppDriver.call("/golite/operate/operateActivities/list", token = UserStore.token)!!.getJSONArray("operateActivitiesList")
        assertEquals("https://www.xiaohongshu.com/explore/1", list.getJSONObject(0).getString("workLink"))
        assertTrue(list.getJSONObject(0).getString("picUrl").contains("/store/"))
        // The stub approves the submission, so the history shows it as Approved.
        AppDriver.call("/stub/reviewAmway", mapOf("operateActivitiesId" to list.getJSONObject(0).getString("operateActivitiesId"), "approve" to true))
        tapAt(325f, 25f)   // history
        route(a, "amway_history")
        waitText("Approved")
        tap("View code")
        shot(a, "amway_history")
    }
}
