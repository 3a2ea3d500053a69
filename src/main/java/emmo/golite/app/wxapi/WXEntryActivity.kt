/*
 * Receives the result of a WeChat login request from the SDK, forwards it to the login callback
 * held by WxPlatformHelper, then closes itself. Success passes the auth code, cancellation calls
 * onCancel and denied authorisation calls onError. Any other error code notifies nobody but still
 * finishes the activity.
 */
package emmo.golite.app.wxapi

import android.app.Activity
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import emmo.golite.app.R
import emmo.golite.app.utils.third.WxPlatformHelper

/**
 * 微信登录
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_result)
        WxPlatformHelper.api.handleIntent(intent, this)
    }

    override fun onResp(baseResp: BaseResp) {
        // May be null, in which case every branch below does nothing.
        val callback = WxPlatformHelper.getWxLoginCallback()
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                val code = (baseResp as SendAuth.Resp).code
                callback?.onSuccess(code)
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> callback?.onCancel()
            BaseResp.ErrCode.ERR_AUTH_DENIED -> callback?.onError()
        }
        finish()
    }

    override fun onReq(baseReq: BaseReq) {
    }
}
