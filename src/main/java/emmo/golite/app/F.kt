/*
 * Holds process-wide app state and runs startup. GoLiteApplication.onCreate calls init, which in
 * the main process loads fonts, starts MMKV and ObjectBox, and reads the persisted initialize
 * flag. Only when that flag is set does init start the third-party SDKs through initThird;
 * otherwise a later setInitialize(true) starts them at runtime. initThird also registers a
 * lifecycle callback that counts started activities and uploads a VIP or non-VIP load event each
 * time the app comes to the foreground. The remaining members are read-only views over UserStore
 * and the current activity.
 */
package emmo.golite.app

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.core.content.res.ResourcesCompat
import cn.jpush.android.api.JPushInterface
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.User
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.ui.theme.fontRoundedBoldTypeface
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.ui.theme.fontRoundedHeavyTypeface
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.ui.theme.fontRoundedMediumTypeface
import emmo.golite.app.utils.CheckInManager
import emmo.golite.app.utils.GLUtil
import emmo.golite.app.utils.L
import emmo.golite.app.utils.UploadEventManager
import emmo.golite.app.utils.UserStore
import emmo.golite.app.utils.WidgetManager
import emmo.golite.app.utils.third.WxPlatformHelper
import java.io.File

object F {

    /**
     * Assigned first thing in init; reading it earlier throws
     * UninitializedPropertyAccessException, and the resource, MMKV and SDK calls below use it as
     * their Context.
     */
    lateinit var app: GoLiteApplication

    /**
     * In-memory copy of the MMKV key golite_is_initialize, loaded by initInitialize and kept in
     * step by setInitialize; it decides whether third-party SDKs start and whether MainActivity
     * clears the badge.
     */
    var isInitialized = false

    /** 用于控制限时优惠提示框动画播放 */
    var isLimitedOfferAnimationShown = false

    /** 用于控制限时优惠提示框是否已关闭 */
    var isLimitedOfferDismissed = false

    fun init(application: GoLiteApplication) {
        app = application
        val processName = getProcessName()
        // A secondary process gets a different name, such as pkg:remote for a package pkg, and an
        // empty name from a failed read also never matches, so in both cases only
        // WidgetManager.init runs.
        val isMainProcess = processName == app.packageName
        L.d("ProcessName: $processName, isMainProcess: $isMainProcess")

        if (isMainProcess) {
            initFont()
            // MMKV must be initialized before initInitialize calls defaultMMKV, so this must stay
            // ahead of it.
            initMMKV()
            ObjectBox.init(application)
            L.initLog()
            CheckInManager.initObserver()
            initInitialize()
            // With the flag false, the SDKs stay off until setInitialize(true) flips it.
            if (isInitialized) {
                initThird()
            }
        }
        // Outside the if, so it runs in every process, main or not.
        WidgetManager.init()
    }

    /**
     * Reached from init when the stored flag is already true, or from setInitialize when the flag
     * turns from false to true.
     */
    fun initThird() {
        WxPlatformHelper.initWx()
        initUmeng()
        initPush()
        listenAppLifecycle()
    }

    private fun initUmeng() {
        UMConfigure.init(app, loadStringRes(R.string.umeng_appkey), GLUtil.channel, UMConfigure.DEVICE_TYPE_PHONE, "")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    private fun initPush() {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(app)
    }

    private fun listenAppLifecycle() {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Number of activities started but not yet stopped; zero means none is visible.
            private var startCount = 0

            override fun onActivityStarted(activity: Activity) {
                if (startCount == 0) {
                    // 应用从后台进入前台（第一个 Activity 启动）
                    onAppForeground(activity)
                }
                startCount++
            }

            override fun onActivityStopped(activity: Activity) {
                // Clamped at zero because this callback can be registered late through
                // setInitialize while an activity is already started: that activity's stop has no
                // counted start, so the count stays 0 and onAppBackground fires, and the next
                // start then reports the foreground.
                startCount = maxOf(0, startCount - 1)
                if (startCount == 0) {
                    // 应用完全进入后台（最后一个 Activity 停止）
                    onAppBackground(activity)
                }
            }

            override fun onActivityCreated(
                p0: Activity,
                p1: Bundle?
            ) {
            }

            override fun onActivityDestroyed(p0: Activity) {
            }

            override fun onActivityPaused(p0: Activity) {
            }

            override fun onActivityResumed(p0: Activity) {
            }

            override fun onActivitySaveInstanceState(
                p0: Activity,
                p1: Bundle
            ) {
            }

            /**
             * 应用进入前台
             * @param activity 当前进入前台的 Activity
             */
            private fun onAppForeground(activity: Activity) {
                L.d("Lifecycle", ">>> 应用进入前台: ${activity::class.java.simpleName}")
                // The event name follows the VIP state at the moment of each foreground entry, not
                // at startup.
                if (isVip()) {
                    UploadEventManager.uploadEvent("vipLoad")
                } else {
                    UploadEventManager.uploadEvent("notVipLoad")
                }
            }

            /**
             * 应用进入后台
             * @param activity 当前进入后台的 Activity
             */
            private fun onAppBackground(activity: Activity) {
                L.d("Lifecycle", "<<< 应用进入后台")
            }
        })
    }

    private fun initFont() {
        // 处理字体文件
        ResourcesCompat.getFont(app, R.font.sf_compact_rounded_medium)?.let {
            // Each Typeface field keeps its earlier value when getFont returns null.
            fontRoundedMediumTypeface = it
        }
        ResourcesCompat.getFont(app, R.font.sf_compact_rounded_bold)?.let {
            fontRoundedBoldTypeface = it
        }
        ResourcesCompat.getFont(app, R.font.sf_compact_rounded_heavy)?.let {
            fontRoundedHeavyTypeface = it
        }
        // 处理 Compose
        fontRoundedMedium = FontFamily(Font(R.font.sf_compact_rounded_medium))
        fontRoundedBold = FontFamily(Font(R.font.sf_compact_rounded_bold))
        fontRoundedHeavy = FontFamily(Font(R.font.sf_compact_rounded_heavy))
    }

    private fun initInitialize() {
        // When the key is absent, as on a fresh install, this defaults to false, so no third-party
        // SDK starts until setInitialize(true).
        isInitialized = MMKV.defaultMMKV().decodeBool("golite_is_initialize", false)
    }

    /**
     * Persists the flag and starts the SDKs only on a change from false to true. false→true calls
     * initThird, true→true only saves again, and true→false saves false but leaves SDKs already
     * started in this process running.
     */
    fun setInitialize(isInitialized: Boolean) {
        // F.init skipped the third-party SDKs while the flag was false; they start once it turns true.
        val startThird = isInitialized && !this.isInitialized
        this.isInitialized = isInitialized
        MMKV.defaultMMKV().encode("golite_is_initialize", isInitialized)
        if (startThird) {
            initThird()
        }
    }

    /**
     * The last activity resumed, as recorded by GoLiteApplication; null before the first resume.
     */
    val activity: Activity? get() = app.mCurrentActivity

    private fun initMMKV() {
        MMKV.initialize(app)
    }

    val user: User get() = UserStore.user

    /**
     * Login is judged only by a non-empty stored token, with no server check.
     */
    fun isLogin(): Boolean = UserStore.token.isNotEmpty()

    /**
     * Strict string match, so only "1" is VIP; "0" or an empty value is not.
     */
    fun isVip(): Boolean = user.isVip == "1"

    fun getProcessName(): String {
        // API 28 and later ask the framework for the name; older versions read /proc/self/cmdline.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()!!
        } else {
            try {
                val cmdline = File("/proc/self/cmdline").readText()
                // The cmdline content ends in NUL padding, so trimming NULs and characters up to
                // space at both ends turns the name followed by a NUL into the bare name for
                // comparison with packageName.
                cmdline.trim { it <= ' ' || it == '\u0000' }
            } catch (_: Exception) {
                // 读取失败时，返回空字符串
                ""
            }
        }
    }
}
