// Stand-in for the JPush Android client (cn.jiguang.sdk:jpush): not served here, and the real one
// needs native code and JPush's servers. init() "registers" this install: it makes a registration
// id once and keeps it in the "jpush_stub" SharedPreferences, so it stays the same across launches.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import java.util.UUID;

public class JPushInterface {
    private static boolean debugMode;

    public static void setDebugMode(boolean enable) { debugMode = enable; }

    public static void init(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.contains("registration_id")) {
            p.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "").substring(0, 19)).commit();
        }
        if (debugMode) Log.d("JPush", "registered: " + getRegistrationID(context));
    }

    /** No launcher badge here: the number is only kept, under "badge_number" in "jpush_stub". */
    public static void setBadgeNumber(Context context, int num) { prefs(context).edit().putInt("badge_number", num).apply(); }

    /** The id made by init(); "" before this install's first init, as JPush gives before registering. */
    public static String getRegistrationID(Context context) { return prefs(context).getString("registration_id", ""); }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE);
    }
}
