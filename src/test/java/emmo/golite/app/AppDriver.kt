package emmo.golite.app

import android.app.Activity
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController
import emmo.golite.stubs.server.StubServer
import java.io.File
import java.util.IdentityHashMap

/**
 * Test helpers that look at the running app the way a person would: the texts on screen, a
 * picture of the window, and the route the app's own NavController is on.
 */
object AppDriver {

    /** The local stand-in for the app's servers, on the port the `host` string names. */
    fun startServer(): String = StubServer.start(18765)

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

    /** Writes a PNG of the window to target/screenshots/NAME.png and returns the file. */
    fun screenshot(rule: SemanticsNodeInteractionsProvider, name: String): File {
        val bitmap = rule.onRoot().captureToImage().asAndroidBitmap()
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
