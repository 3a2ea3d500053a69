// Stand-in for JPush's JCommonService (JPush client not served here). The real one hosts JCore's
// long connection; with no JPush servers there is nothing to host, so it binds nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override public IBinder onBind(Intent intent) { return null; }
}
