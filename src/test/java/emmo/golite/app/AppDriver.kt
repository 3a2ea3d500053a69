package emmo.golite.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.onRoot
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController
import androidx.test.core.app.ActivityScenario
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tencent.mmkv.MMKV
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.User
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.stubs.server.StubServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.IdentityHashMap

/**
 * Test helpers that look at the running app the way a person would: the texts on screen, a
 * picture of the window, and the route the app's own NavController is on.
 */
object AppDriver {

    /**
     * The local stand-in for the app's servers, on the port the `host` string names. Called as each
     * test begins, it also drops what the last test's app left in memory: the JVM outlives each app.
     */
    fun startServer(): String {
        listOf("mUser" to null, "lastUpdateTime" to 0L).forEach { (name, value) ->
            UserStore::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        AppConfigProvider.mAppConfig = null
        F.isLimitedOfferDismissed = false
        GlobalDialog.dismissAll(); GlobalTopToast.clear()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        return StubServer.start(18765)
    }

    /** A test's own call on the stub server (POST with a JSON body); returns the reply's data. */
    fun call(path: String, body: Map<String, Any?> = emptyMap(), token: String = ""): JSONObject? {
        val c = URL(StubServer.baseUrl() + path.removePrefix("/")).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("token", token)
        c.outputStream.use { it.write(JSON.toJSONString(body).toByteArray()) }
        val reply = JSON.parseObject(c.inputStream.use { String(it.readAllBytes()) })
        check(reply.getIntValue("code") == 200) { "$path: ${reply.getString("msg")}" }
        return reply.getJSONObject("data")
    }

    /** Clears the stub server's state, so each test starts with no users or contests. */
    fun resetServer() {
        call("/stub/reset")
    }

    /** Signs a phone in on the stub server, as the app's login does; returns the login data. */
    fun serverLogin(phone: String): JSONObject {
        call("/golite/user/verification/sendPhone", mapOf("phone" to phone))
        val code = call("/stub/smsCode?phone=$phone")!!.getString("code")
        return call("/golite/user/login", mapOf("phone" to phone, "code" to code))!!
    }

    /**
     * The state a set-up install has: privacy agreed, profile set, optionally signed in with the
     * stub server (which then holds the profile too). Call it before the activity starts.
     */
    fun prepareInstall(phone: String? = null, profile: User = User(sex = "1", birthday = "631152000000", height = "165", initialWeight = "60", targetWeight = "55")) {
        MMKV.defaultMMKV().encode("is_agree_privacy", true)
        MMKV.defaultMMKV().encode("golite_is_initialize", true)
        F.isInitialized = true
        var user = profile
        if (phone != null) {
            val login = serverLogin(phone)
            UserStore.updateToken(login.getString("token"))
            user = JSON.parseObject(login.getJSONObject("user").toJSONString(), User::class.java)
                .copy(sex = profile.sex, birthday = profile.birthday, height = profile.height, initialWeight = profile.initialWeight, targetWeight = profile.targetWeight)
            // the profile set-up saves it on the server too, which the app's refresh reads back
            mapOf("sex" to user.sex, "birthday" to user.birthday, "height" to user.height, "initialWeight" to user.initialWeight,
                "targetWeight" to user.targetWeight).filterValues { it != null }.takeIf { it.isNotEmpty() }
                ?.let { call("/golite/user/editUser", it, UserStore.token) }
        }
        UserStore.updateLocalUser(user)
    }

    /** Grants VIP to the signed-in phone on the stub server (only a test may). */
    fun grantVip(phone: String) {
        call("/stub/grantVip", mapOf("phone" to phone))
    }

    /** Starts MainActivity from its launcher intent, as a tap on the app's icon does. */
    fun launch(): MainActivity {
        var activity: MainActivity? = null
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        return activity!!
    }

    /** Navigates the app's own NavController, on the main thread, as a tap on a link would. */
    fun navigate(activity: Activity, route: String) {
        activity.runOnUiThread { navController(activity)!!.navigate(route) }
    }

    /** Every text and content description on screen, top to bottom as the tree orders them. */
    fun texts(rule: SemanticsNodeInteractionsProvider): List<String> {
        val out = mutableListOf<String>()
        fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            node.children.forEach { walk(it) }
        }
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return out.filter { it.isNotBlank() }
    }

    /**
     * Writes a PNG of the app's windows (the activity and any dialog or popup over it, in their
     * order) to target/screenshots/NAME.png and returns the file.
     */
    fun screenshot(activity: Activity, name: String): File {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>)
            .filter { it.isAttachedToWindow && it.width > 0 }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (view in views) {
            val at = IntArray(2).also { view.getLocationOnScreen(it) }
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        val dir = File("screenshots").apply { mkdirs() }
        val file = File(dir, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * The current route of the app's NavController. The NavHost observes the activity's
     * lifecycle, so the controller is found among the activity's lifecycle observers.
     */
    fun currentRoute(activity: Activity): String? =
        navController(activity)?.currentBackStackEntry?.destination?.route

    fun navController(activity: Activity): NavController? {
        val registry = (activity as LifecycleOwner).lifecycle as LifecycleRegistry
        val map = field(registry, "observerMap") ?: return null
        val seen = IdentityHashMap<Any, Boolean>()
        val iterator = map.javaClass.getMethod("iterator").invoke(map) as Iterator<*>
        for (entry in iterator) {
            val key = (entry as Map.Entry<*, *>).key ?: continue
            find(key, 4, seen)?.let { return it }
        }
        return null
    }

    private fun find(obj: Any, depth: Int, seen: IdentityHashMap<Any, Boolean>): NavController? {
        if (obj is NavController) return obj
        if (depth == 0 || seen.put(obj, true) != null) return null
        var type: Class<*>? = obj.javaClass
        while (type != null && type != Any::class.java) {
            for (f in type.declaredFields) {
                if (f.type.isPrimitive || java.lang.reflect.Modifier.isStatic(f.modifiers)) continue
                val value = runCatching { f.isAccessible = true; f.get(obj) }.getOrNull() ?: continue
                if (value.javaClass.name.startsWith("java.")) continue
                find(value, depth - 1, seen)?.let { return it }
            }
            type = type.superclass
        }
        return null
    }

    private fun field(obj: Any, name: String): Any? {
        var type: Class<*>? = obj.javaClass
        while (type != null) {
            runCatching { return type.getDeclaredField(name).apply { isAccessible = true }.get(obj) }
            type = type.superclass
        }
        return null
    }
}
