/*
 * Hosts a ProgressWebView and picks what to load from the intent extras. A non-empty "url" is
 * loaded as is; otherwise, without "toid", LoadUrl builds a content, question or message page from
 * "typeurl_id" and "type". With "toid" set, the screen fetches envelope info, loads its page and,
 * two seconds later, shows a deposit prompt, a WeChat authorization request, a red packet dialog
 * or a hint. The authorization result comes back through EventBus to onShowMessageEvent, which
 * posts it to the binding endpoint. A delayed dialog that falls due while the fragment state is
 * saved is parked in pending and rerun in onResume.
 */
package com.cynolia.flowerlease.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.dialog.DevicenumberDialog;
import com.cynolia.flowerlease.dialog.HintDialog;
import com.cynolia.flowerlease.dialog.ProgressDialog;
import com.cynolia.flowerlease.dialog.RedPacketDialog;
import com.cynolia.flowerlease.entity.BandingWxEty;
import com.cynolia.flowerlease.entity.EnvelopeEty;
import com.cynolia.flowerlease.entity.IntentServiceResult;
import com.cynolia.flowerlease.utils.MoneyUtil;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.cynolia.flowerlease.views.ProgressWebView;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WebAty extends AppCompatActivity implements ProgressWebView.OnWeblistener {
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.webview)
    private ProgressWebView webview;
    /**
     * -1 when absent selects the generic content page in LoadUrl; 1 and 2 also fix the title, so
     * SetTitle ignores page titles for them.
     */
    private int typeurl_id;//消息格式跳转
    /**
     * Defaults to 1 and is sent as the id query value in every LoadUrl address.
     */
    private int type;//内容类型
    private String toid;
    private String url;
    private RedPacketDialog redpacketDialog;
    private EnvelopeEty envelopeEty;
    private ProgressDialog progressDialog;
    /**
     * Created with the activity on the main thread, so the runnables it posts run there and may
     * touch views and fragments.
     */
    private final Handler handler = new Handler();
    private Runnable pending;//界面在后台时推迟到回到前台的弹框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        x.view().inject(this);
        // Registered here and unregistered only in onDestroy, so an authorization result still
        // arrives while the activity sits in the background behind WeChat.
        EventBus.getDefault().register(this);
        initview();
    }

    private void initview() {
        type = getIntent().getIntExtra("type", 1);
        typeurl_id = getIntent().getIntExtra("typeurl_id", -1);
        toid = getIntent().getStringExtra("toid");
        url = getIntent().getStringExtra("url");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        webview.setOnWeblistener(this);
        SetTitleBarSize();
        // Precedence: an explicit url wins, then a content page when toid is empty, then the
        // envelope request.
        if (!TextUtils.isEmpty(url)) {
            webview.loadUrl(url);
        } else {
            if (TextUtils.isEmpty(toid)) {
                LoadUrl();
            } else {
                GetEnvelopeInfo();
            }
        }
    }

    /**
     * GETs envelope info for the current member and toid with a 10 second connect timeout; a
     * success is parsed and handed to processenverope, and an error shows a failure toast.
     */
    private void GetEnvelopeInfo() {
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams params = new RequestParams("http://203.0.113.10/json/envelope/getenvelope.aspx");
        params.setConnectTimeout(10000);
        params.addQueryStringParameter("memberid", memberid);
        params.addQueryStringParameter("toid", toid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("红包详情", s);
                envelopeEty = new Gson().fromJson(s, EnvelopeEty.class);
                processenverope();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                T.show(WebAty.this, getString(R.string.fail));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * With res 1, the envelope page is loaded and the dialog choice is deferred by 2000 ms. Any
     * other non-null result shows the server message as a hint. A null result shows nothing.
     */
    private void processenverope() {
        if (envelopeEty != null && 1 == envelopeEty.getRes()) {
            webview.loadUrl(envelopeEty.getUrls());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After onSaveInstanceState, committing a dialog transaction would throw, so
                    // the runnable stores itself for onResume to repost.
                    if (getSupportFragmentManager().isStateSaved()) {
                        pending = this;
                        return;
                    }
                    if (1 == envelopeEty.getRes()) {
                        // When MoneyUtil.moneyComp holds for the deposit against "0.00", the user
                        // is offered to pay it and the deposit string goes to PayCashpledgeAty as
                        // "scashpledge".
                        if (MoneyUtil.moneyComp(envelopeEty.getDeposit(), "0.00", 1)) {
                            final DevicenumberDialog devicenumberDialog = DevicenumberDialog.newInstance("是否去缴纳押金!", "取消", "缴纳", 15);
                            devicenumberDialog.Setistener(new DevicenumberDialog.MenuDialogListener() {
                                @Override
                                public void LiftButtonClick() {
                                    devicenumberDialog.dismiss();
                                }

                                @Override
                                public void RightButtonClick() {
                                    devicenumberDialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.setClass(WebAty.this, PayCashpledgeAty.class);
                                    intent.putExtra("scashpledge", envelopeEty.getDeposit());
                                    startActivity(intent);
                                }
                            });
                            // Not cancelable, so only the two buttons close it.
                            devicenumberDialog.setCancelable(false);
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            devicenumberDialog.show(ft, "df");
                        } else {
                            // When the account is not bound, a WeChat authorization request is
                            // sent instead of a dialog; its outcome returns as an EventBus event.
                            if (envelopeEty.getIsbinding() != 1) {
                                final SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "wechat_sdk_demo_test";
                                IWXAPI mWeixinAPI = WXAPIFactory.createWXAPI(WebAty.this, "YOUR_WX_APP_ID", false);
                                mWeixinAPI.registerApp("YOUR_WX_APP_ID");
                                if (mWeixinAPI != null) {
                                    mWeixinAPI.sendReq(req);
                                }
                            } else {
                                if (envelopeEty != null && 1 == envelopeEty.getRes()) {
                                    // An isusable value of 1 shows the red packet amount; any
                                    // other value shows the server's message.
                                    if (1 == envelopeEty.getIsusable()) {
                                        redpacketDialog = RedPacketDialog.newInstance(String.valueOf(envelopeEty.getRedprice()));
                                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                        redpacketDialog.show(ft, "df");
                                    } else {
                                        HintDialog hintdialog = HintDialog.newInstance(envelopeEty.getMsg());
                                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                        hintdialog.show(ft, "df");
                                    }
                                }
                            }
                        }
                    }
                }
            }, 2000);
        } else if (envelopeEty != null) {
            HintDialog hintdialog = HintDialog.newInstance(envelopeEty.getMsg());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            hintdialog.show(ft, "df");
        }
    }


    /**
     * Delivered on the main thread. Code 30000 sends msg2 as the WeChat JSON to BandingWx, code
     * 40000 shows an authorization-cancelled toast, and other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(final IntentServiceResult intentServiceResult) {
        int code = intentServiceResult.getCode();
        if (code == 30000) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String wechatjson = intentServiceResult.getMsg2();
                    BandingWx(wechatjson);
                }
            });
        } else if (code == 40000) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.show(WebAty.this, "授权取消");
                }
            });
        }

    }


    //绑定微信
    private void BandingWx(String wechatjson) {
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams params = new RequestParams("http://203.0.113.10/json/user/bindingwechat.aspx");
        params.addBodyParameter("memberid", memberid);
        params.addBodyParameter("wechatjson", wechatjson);
        // A new progress dialog per request; each callback path dismisses it.
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this, "请稍后!");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                progressDialog.DisMiss();
                BandingWxEty bandingWxEty = new Gson().fromJson(s, BandingWxEty.class);
                processbanding(bandingWxEty);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(WebAty.this, getString(R.string.fail));
            }

            @Override
            public void onCancelled(CancelledException e) {
                progressDialog.DisMiss();
            }

            @Override
            public void onFinished() {
                progressDialog.DisMiss();
            }
        });
    }

    /**
     * Both outcomes show the server's message; a null result shows nothing.
     */
    private void processbanding(final BandingWxEty bandingWxEty) {
        if (bandingWxEty != null && 1 == bandingWxEty.getRes()) {
            T.show(this, bandingWxEty.getMsg());
        } else if (bandingWxEty != null) {
            T.show(this, bandingWxEty.getMsg());
        }
    }


    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int h = ScreenSize.dip2px(this, 64);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
        } else {
            view_head.setVisibility(View.GONE);
            int h = ScreenSize.dip2px(this, 40);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
        }
        rl_titlebar.setLayoutParams(layoutParams);
    }

    @Event({R.id.img_left_btn})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.img_left_btn:
                // Steps back through web history first and closes the screen only when there is no
                // earlier page.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * type is the id query value; for example, typeurl_id 1 with type 5 loads
     * faqdetails.aspx?id=5, and typeurl_id values other than -1, 1 or 2 load nothing.
     */
    private void LoadUrl() {
        //content内容
        if (typeurl_id == -1) {
            webview.loadUrl("http://203.0.113.10/json/content.aspx?id=" + type);
        } else if (typeurl_id == 1) {//1：等于疑问详情
            tv_titlebar_name.setText("问题详情");
            webview.loadUrl("http://203.0.113.10/json/faq/faqdetails.aspx?id=" + type);
        } else if (typeurl_id == 2) {//2：等于消息详情
            tv_titlebar_name.setText("消息详情");
            webview.loadUrl("http://203.0.113.10/json/msg/msgdetails.aspx?id=" + type);
        }

    }

    /**
     * Called by ProgressWebView with the page title; skipped for question and message pages so the
     * fixed title set in LoadUrl stays.
     */
    @Override
    public void SetTitle(String title) {
        if (typeurl_id != 2 && typeurl_id != 1) {
            tv_titlebar_name.setText(title);
        }
    }

    @Override
    public void loadcomplete() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as the title bar button: web history first,
        // then the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        super.onResume();
        //统计Activity数据,SessionID自动生成
        MobclickAgent.onResume(this);
        // Reposts the dialog runnable deferred while the state was saved, and clears the field so
        // it runs only once.
        if (pending != null) {
            handler.post(pending);
            pending = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops the pending two-second runnable so no dialog is shown after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        //堆栈退出
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }

}
