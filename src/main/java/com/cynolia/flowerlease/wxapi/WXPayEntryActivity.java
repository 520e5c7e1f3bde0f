/*
 * Reports the result of a WeChat Pay request over EventBus. The launching intent, or one delivered
 * to the reused instance, goes to the SDK's handleIntent, which calls onResp. onResp reacts only
 * to pay replies. The activity finishes right after handing over its first intent.
 */
package com.cynolia.flowerlease.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cynolia.flowerlease.entity.IntentServiceResult;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat Pay's answer: 10000 when paid, 20000 when not.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Replies of any other command type post nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            boolean paid = resp.errCode == BaseResp.ErrCode.ERR_OK;
            // The raw errCode is passed as a string, so a subscriber can tell apart failure kinds.
            // For example, a user cancel reports 20000 together with that cancel code.
            EventBus.getDefault().post(new IntentServiceResult(paid ? 10000 : 20000, String.valueOf(resp.errCode), ""));
        }
    }
}
