/*
 * Wraps the WeChat SDK for login and payment in one shared object. initWx creates the IWXAPI,
 * registers the app key, and adds a receiver that registers the key again on each refresh
 * broadcast. login and pay call initWx first if api is unset, then build a request and send it.
 * The login and pay callbacks are only stored and returned here, and nothing in this object
 * invokes them.
 */
package emmo.golite.app.utils.third

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.expand.loadStringRes

object WxPlatformHelper {

    /**
     * Only initWx assigns this. Reading it earlier throws, so login and pay check isInitialized
     * first.
     */
    lateinit var api: IWXAPI
        private set
    private var wxLoginCallback: WxLoginCallback? = null
    private var wxPayCallback: WxPayCallback? = null

    fun initWx() {
        val wxAppKey = loadStringRes(R.string.wx_appkey)
        api = WXAPIFactory.createWXAPI(F.app, wxAppKey, true)
        api.registerApp(wxAppKey)

        // From API 33 the receiver is registered with RECEIVER_EXPORTED so broadcasts from the
        // WeChat app can reach it. Older versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            F.app.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Each broadcast repeats registerApp with the key that was captured when
                    // initWx ran.
                    api.registerApp(wxAppKey)
                }
            }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), Context.RECEIVER_EXPORTED)
        } else {
            F.app.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    api.registerApp(wxAppKey)
                }
            }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        }
    }

    fun login() {
        // Before the app is first initialised F.initThird has not run yet, so WeChat is set up here.
        if (!::api.isInitialized) initWx()
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wx_cc"
        api.sendReq(req)
    }

    fun pay(info: WxPayInfoEntity) {
        if (!::api.isInitialized) initWx()
        val req = PayReq()
        // info.appid is not read. appId comes from the same resource that initWx registered.
        req.appId = loadStringRes(R.string.wx_appkey)
        req.partnerId = info.partnerid
        req.prepayId = info.prepayid
        req.packageValue = info.mPackage
        req.nonceStr = info.noncestr
        req.timeStamp = info.timestamp
        req.sign = info.sign
        api.sendReq(req)
    }

    /**
     * This replaces any earlier callback. Both getters return null until their setter has run.
     */
    fun setWxLoginCallback(callback: WxLoginCallback) {
        this.wxLoginCallback = callback
    }

    fun getWxLoginCallback(): WxLoginCallback? {
        return wxLoginCallback
    }

    fun setWxPayCallback(callback: WxPayCallback) {
        this.wxPayCallback = callback

    }

    fun getWxPayCallback(): WxPayCallback? {
        return wxPayCallback
    }

    interface WxLoginCallback {
        fun onSuccess(code: String)

        fun onCancel()

        fun onError()
    }

    interface WxPayCallback {
        fun onSuccess()
        fun onCancel()
        fun onError(errCode: Int)
    }
}
