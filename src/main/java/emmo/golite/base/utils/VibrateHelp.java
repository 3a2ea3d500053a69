/*
 * Vibrates the device once for the given number of milliseconds, using the system vibrator
 * service.
 */
package emmo.golite.base.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelp {
    private static Vibrator vibrator;

    public static void vSimple(Context context, int time) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(time);
    }
}
