// Stand-in for Walle's channel reader (com.meituan.android.walle:library, not served here).
// The real one reads the channel from the APK Signature Scheme v2 block that Walle's packaging
// writes; no build here writes one, so there is no channel to read and the default is returned.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    public static String getChannel(Context context, String defaultChannel) { return defaultChannel; }
}
