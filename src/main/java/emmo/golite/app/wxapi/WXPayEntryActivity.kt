/*
 * Receives WeChat payment results from the SDK and reports them to the pay callback held by
 * WxPlatformHelper. The intent is handled both on creation and in onNewIntent, so a reused
 * activity instance still processes a fresh result. Only pay-type responses are acted on: success,
 * user cancel, or any other code passed to onError, after which the activity finishes.
 */
package emmo.golite.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import emmo.golite.app.R
import emmo.golite.app.utils.third.WxPlatformHelper

/**
 * 微信支付
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wx_entry)
        WxPlatformHelper.api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent calls see the new one.
        setIntent(intent)
        WxPlatformHelper.api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val callback = WxPlatformHelper.getWxPayCallback()
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> callback?.onSuccess()
                BaseResp.ErrCode.ERR_USER_CANCEL -> callback?.onCancel()
                else -> callback?.onError(resp.errCode)
            }
            finish()
        }
    }
}
