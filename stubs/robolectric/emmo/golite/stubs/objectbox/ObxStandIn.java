// A stand-in for ObjectBox's native library (libobjectbox-jni), for machines it has no build for here
// (io.objectbox:objectbox-linux holds only linux x86_64; the Arm build is not served).
// This file decides, once per test JVM, whether tests run on the real library or on the stand-in:
// Robolectric finds this GlobalConfigProvider through META-INF/services; when the real library can't
// be loaded (a child JVM tries it), or -Dobjectbox.standin=true / env OBJECTBOX_STANDIN=true forces it,
// the base Config of every test class gets the shadows of ObxShadows, which route ObjectBox's native
// methods to the pure-Java, in-memory engine ObxEngine. All classes get the same Config: one sandbox.
package emmo.golite.stubs.objectbox;

import java.io.File;
import java.util.concurrent.TimeUnit;
import org.robolectric.annotation.Config;
import org.robolectric.pluginapi.config.GlobalConfigProvider;

public class ObxStandIn implements GlobalConfigProvider {
    private static Boolean use;

    /** true when the stand-in replaces the native library in this JVM */
    public static synchronized boolean active() {
        if (use == null) {
            String forced = System.getProperty("objectbox.standin", System.getenv("OBJECTBOX_STANDIN"));
            use = forced != null && !forced.isEmpty() ? Boolean.parseBoolean(forced) : !nativeLoads();
            System.out.println("[ObjectBox] " + (use ? "in-memory stand-in for the native library" : "native library"));
        }
        return use;
    }

    /** Loading the library in this JVM would tie it to this class loader, not the sandbox's: ask a child JVM. */
    private static boolean nativeLoads() {
        try {
            Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-cp", System.getProperty("java.class.path"), ObxStandIn.class.getName())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** The child JVM: exits 0 when the native library loads and answers. */
    public static void main(String[] args) {
        try {
            System.exit(io.objectbox.BoxStore.getVersionNative() != null ? 0 : 1);
        } catch (Throwable t) {
            System.exit(1);
        }
    }

    @Override
    public Config get() {
        Config.Builder b = new Config.Builder();
        if (active()) b.setShadows(ObxShadows.ALL);
        return b.build();
    }
}
