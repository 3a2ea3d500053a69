/*
 * Application entry point: onCreate first registers a lifecycle callback that tracks the resumed
 * activity and a foreground flag, then hands startup to F.init. The callback keeps a
 * started-activity count and ignores stops caused by configuration changes, so rotation does not
 * flip the flag.
 */
package emmo.golite.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

class GoLiteApplication : Application() {
    /**
     * Updated on each resume and read through F.activity.
     */
    var mCurrentActivity: Activity? = null // 全局Activity
    private var activityReferences = 0
    private var isActivityChangingConfigurations = false
    var isAppForeground = true // 初始为前台状态

    override fun onCreate() {
        super.onCreate()
        // Registered before F.init so activity tracking is in place ahead of any activity start.
        initGlobalActivity()
        F.init(this)
    }

    private fun initGlobalActivity() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
                if (++activityReferences == 1 && !isActivityChangingConfigurations) {
                    isAppForeground = true
                }
            }

            override fun onActivityResumed(activity: Activity) {
                mCurrentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {
                // On rotation, the old instance stops with isChangingConfigurations true: the
                // count drops to 0 but the flag stays true. The new instance starts and the count
                // returns to 1, and the next real stop resets this field.
                isActivityChangingConfigurations = activity.isChangingConfigurations
                if (--activityReferences == 0 && !isActivityChangingConfigurations) {
                    isAppForeground = false
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
