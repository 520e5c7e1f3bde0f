/*
 * Turns WeChat's reply to a sign-in request into an EventBus event for whichever screen is
 * subscribed. The intent that starts the activity, or a later one delivered to the reused
 * instance, goes to the SDK's handleIntent, which dispatches the reply to onResp. onResp exchanges
 * an approved authorization code for user info through WeChatSignIn. onCreate calls finish right
 * after handling the intent, so the activity serves only as a receiver.
 */
package com.cynolia.flowerlease.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cynolia.flowerlease.entity.IntentServiceResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import weixin.sns.WeChatSignIn;

/**
 * WeChat's answer to a sign-in: the code becomes the user's info at WeChat's sign-in server, then
 * 30000 (unionid, user JSON) is posted; a refused or cancelled sign-in posts 40000.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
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
        // setIntent keeps getIntent pointing at the newest reply rather than the one that first
        // created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only an auth reply with ERR_OK is exchanged. A cancel, a denial, another reply type or a
        // null from userInfo all leave info null and post 40000 with empty strings.
        String info = resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK
                ? WeChatSignIn.userInfo(((SendAuth.Resp) resp).code) : null;
        if (info == null) {
            EventBus.getDefault().post(new IntentServiceResult(40000, "", ""));
        } else {
            JsonObject user = JsonParser.parseString(info).getAsJsonObject();
            // The unionid goes out as its own field and the full JSON string as the last one, so
            // subscribers need not parse it again.
            EventBus.getDefault().post(new IntentServiceResult(30000, user.get("unionid").getAsString(), info));
        }
    }
}
