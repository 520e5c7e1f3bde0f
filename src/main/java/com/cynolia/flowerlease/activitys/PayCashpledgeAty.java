/*
 * Collects a cash deposit: the amount passed in the launching intent is shown, and tapping pay
 * first posts the member id to the deposit endpoint, whose parsed SubmitOrderEty is kept in a
 * field. On success, the checked radio button picks Alipay or WeChat. Either branch posts the
 * member id and the returned serial number to its own endpoint, then hands the signed reply to
 * that payment SDK. The Alipay result comes back from a worker thread through malipayHandler, and
 * IntentServiceResult events received over EventBus can also end the screen. One progressDialog
 * field spans both requests, and submitOrderEty must be set before either payment branch reads it.
 */
package com.cynolia.flowerlease.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.dialog.ProgressDialog;
import com.cynolia.flowerlease.entity.AlipayEty;
import com.cynolia.flowerlease.entity.IntentServiceResult;
import com.cynolia.flowerlease.entity.SubmitOrderEty;
import com.cynolia.flowerlease.entity.WxPayEty;
import com.cynolia.flowerlease.utils.PayResult;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 缴纳押金
 */
public class PayCashpledgeAty extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener{
    /**
     * Tags the Message that the Alipay worker thread posts, so malipayHandler can tell its result
     * apart from other messages.
     */
    private static final int SDK_PAY_FLAG = 10;
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.radiogroup)
    private RadioGroup radiogroup;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;

    /**
     * Icons indexed by payment position: 0 for Alipay and 1 for WeChat, matching the positions
     * onCheckedChanged passes to SetRadioListSize.
     */
    private int[] payicon = {R.mipmap.ic_alipay, R.mipmap.ic_wx_pay};
    /**
     * Created and registered in onCreate, so it is set before processwxpay can run; processwxpay
     * still checks it for null.
     */
    private IWXAPI mWeixinAPI;
    /**
     * Written by SendPay's success callback and read by processorder and both payment branches for
     * the result code and serial number.
     */
    private SubmitOrderEty submitOrderEty;
    /**
     * Replaced on every SendPay call; whichever callback ends the chain, in either request,
     * dismisses this same instance.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_cashpledge_aty);
        // Translucent status is only requested from KitKat on; SetTitleBarSize keys its title bar
        // height and header visibility on the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            SetState.setTranslucentStatus(this);
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        // Must run before initview, because the @ViewInject fields stay null until injection fills
        // them.
        x.view().inject(this);
        // Pairs with the unregister in onDestroy; between the two calls, onShowMessageEvent
        // receives IntentServiceResult posts.
        EventBus.getDefault().register(this);

        mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");

        initview();
    }

    private void initview() {
        // The amount is only displayed and is not sent with any request; a missing extra formats
        // as ¥null.
        String scashpledge = getIntent().getStringExtra("scashpledge");
        tv_money.setText(String.format("¥%s", scashpledge));
        tv_titlebar_name.setText("缴纳押金");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
        // The listener is attached before check(), so the initial selection fires onCheckedChanged
        // and draws the icons and the pressed checkbox for Alipay.
        radiogroup.setOnCheckedChangeListener(this);
        radiogroup.check(R.id.radio_alipay);
    }

    private void SetTitleBarSize(){
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        int h;
        // From KitKat on, the bar is 64 dp with view_head shown; on earlier versions it is 40 dp
        // with view_head gone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            h = ScreenSize.dip2px(this,64);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
        }else {
            view_head.setVisibility(View.GONE);
            h = ScreenSize.dip2px(this,40);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
        }
        rl_titlebar.setLayoutParams(layoutParams);
    }

    /**
     * xUtils binds this method to clicks on the back icon and the pay button; back finishes
     * without setting a result.
     */
    @Event( type = View.OnClickListener.class,value = {R.id.img_left_btn,R.id.btn_pay})
    private void OnClick(View v){
        switch (v.getId()){
            case R.id.img_left_btn:
                finish();
                break;
            case R.id.btn_pay:
                SendPay();
                break;
        }
    }

    /**
     * First step of the payment chain: asks the deposit endpoint for an order for the current
     * member. The dialog shown here stays up through the second request.
     */
    private void SendPay() {
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams params = new RequestParams("http://203.0.113.10/json/flow/setcashpledge.aspx");
        params.addBodyParameter("memberid", memberid);
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this,"请稍后!");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A null parse result is not handled here; processorder treats it as a failure.
                submitOrderEty = new Gson().fromJson(s, SubmitOrderEty.class);
                processorder();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(PayCashpledgeAty.this,getString(R.string.fail));
            }

            @Override
            public void onCancelled(CancelledException e) {
                progressDialog.DisMiss();
            }

            @Override
            public void onFinished() {
                // 支付请求仍在进行时不关闭加载框
            }
        });
    }

    private void processorder() {
        // A res of 1 counts as success; anything else, or a body that parsed to null, dismisses
        // the dialog and shows the server's msg or the generic failure string.
        if (submitOrderEty != null && 1 == submitOrderEty.getRes()) {
            // The channel is read from the radio group when the response arrives; if nothing is
            // checked, the dialog is closed and no payment starts.
            switch (radiogroup.getCheckedRadioButtonId()) {
                case R.id.radio_alipay:
                    floweralipay();
                    break;
                case R.id.radio_wx:
                    flowerwechatpay();
                    break;
                default:
                    progressDialog.DisMiss();
                    break;
            }
        }else {
            progressDialog.DisMiss();
            T.show(this,submitOrderEty != null ? submitOrderEty.getMsg() : getString(R.string.fail));
        }
    }
    /**
     * 微信支付
     */
    private void flowerwechatpay() {
        String memberid = MyApplicaction.getController().getMemberid();
        // Posts the member id with the deposit order's serial number; processwxpay copies the
        // parsed reply's fields into a PayReq.
        RequestParams wechatparams = new RequestParams("http://203.0.113.10/json/pay/wechatpay.aspx");
        wechatparams.addBodyParameter("memberid", memberid);
        wechatparams.addBodyParameter("serialnumber", submitOrderEty.getSerialnumber());

        x.http().post(wechatparams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The dialog is dismissed here and again in onFinished, so every outcome closes
                // it.
                progressDialog.DisMiss();
                WxPayEty wxPayEty = new Gson().fromJson(s, WxPayEty.class);
                processwxpay(wxPayEty);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(PayCashpledgeAty.this,getString(R.string.fail));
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

    private void processwxpay(WxPayEty wxPayEty) {
        // The request is sent only when the API exists and res is 1; otherwise the server's msg is
        // shown, or the generic failure text when parsing gave null.
        if (mWeixinAPI != null && wxPayEty != null && 1 == wxPayEty.getRes()) {
            PayReq request = new PayReq();
            request.appId = wxPayEty.getAppid();
            request.partnerId = wxPayEty.getPartnerid();
            request.prepayId = wxPayEty.getPrepayid();
            request.packageValue = wxPayEty.getPackage_value();
            request.nonceStr = wxPayEty.getNoncestr();
            // PayReq takes the timestamp as a string, so the parsed value is converted with
            // String.valueOf.
            request.timeStamp = String.valueOf(wxPayEty.getTimestamp());
            request.sign = wxPayEty.getSign();
            // sendReq only hands the request to WeChat; no payment result comes back through this
            // call.
            mWeixinAPI.sendReq(request);
        } else {
            T.show(this, wxPayEty != null ? wxPayEty.getMsg() : getString(R.string.fail));
        }
    }

    /**
     * 支付宝支付请求
     */
    private void floweralipay() {
        String memberid = MyApplicaction.getController().getMemberid();
        // Same request shape as the WeChat branch: the member id plus the order's serial number.
        RequestParams params = new RequestParams("http://203.0.113.10/json/pay/alipay.aspx");
        params.addBodyParameter("memberid", memberid);
        params.addBodyParameter("serialnumber", submitOrderEty.getSerialnumber());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                progressDialog.DisMiss();
                // The raw reply is logged at error level before parsing.
                Log.e("支付宝支付", s);
                AlipayEty alipayEty = new Gson().fromJson(s, AlipayEty.class);
                processalipay(alipayEty);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(PayCashpledgeAty.this,getString(R.string.fail));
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

    // 拿到支付宝的签名，在子线程中调起支付
    private void processalipay(final AlipayEty alipayEty) {
        // Returns before starting any thread when the reply is missing or res is not 1, showing
        // the server msg or the generic failure.
        if (alipayEty == null || 1 != alipayEty.getRes()) {
            T.show(this, alipayEty != null ? alipayEty.getMsg() : getString(R.string.fail));
            return;
        }
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread; the second
        // argument asks the SDK to show its loading view.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayCashpledgeAty.this);
                String result = alipay.pay(alipayEty.getSign(), true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The raw result string travels as msg.obj and is parsed by PayResult on the main
                // thread.
                malipayHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler malipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Status 9000 ends the screen with RESULT_OK and an empty Intent, the same as
                    // event code 10000; every other status shows the same failure toast and leaves
                    // the screen open for another attempt.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        T.show(PayCashpledgeAty.this,"支付成功!");
                        setResult(RESULT_OK,new Intent());
                        finish();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，
                        // 最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            T.show(PayCashpledgeAty.this,"支付异常!");
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            T.show(PayCashpledgeAty.this,"支付异常!");
                            // Only statuses other than 8000 are logged, with both the status and
                            // the result text.
                            Log.e("支付失败的code", String.valueOf(resultStatus));
                            Log.e("支付失败", resultInfo.toString());
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {

            case R.id.radio_alipay:
                SetRadioListSize(0);
                break;
            case R.id.radio_wx:
                SetRadioListSize(1);
                break;
            default:
                break;
        }
    }

    /**
     * Redraws each button's left icon and right checkbox: the button at position gets the pressed
     * checkbox, and the others get the normal one.
     */
    private void SetRadioListSize(int position) {
        int size20 = ScreenSize.dip2px(this, 18);
        int size24 = ScreenSize.dip2px(this, 24);
        int childCount = radiogroup.getChildCount();
        //统一右侧图片
        Drawable CheckboxDrawable_nor = ContextCompat.getDrawable(this, R.mipmap.checkbox_normal);
        Drawable CheckboxDrawable_pressed = ContextCompat.getDrawable(this, R.mipmap.checkbox_pressed);
        // Bounds are set explicitly because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws with whatever bounds the drawable already has.
        CheckboxDrawable_nor.setBounds(0, 0, size20, size20);
        CheckboxDrawable_pressed.setBounds(0, 0, size20, size20);

        // Buttons are taken to sit at even child indexes, so i/2 is the position. With four
        // children, i=0 gives payicon[0] and i=2 gives payicon[1]; for position 1, only the second
        // button gets the pressed box. The group must hold at most four children for i/2 to stay
        // within payicon.
        for (int i = 0; i < childCount; i += 2) {
            RadioButton radioButton = (RadioButton) radiogroup.getChildAt(i);
            Drawable drawable = ContextCompat.getDrawable(this, payicon[i / 2]);
            drawable.setBounds(0, 0, size24, size24);
            if (i / 2 == position) {//右侧选中图片显示为pressed
                radioButton.setCompoundDrawables(drawable, null, CheckboxDrawable_pressed, null);
            } else {
                radioButton.setCompoundDrawables(drawable, null, CheckboxDrawable_nor, null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(IntentServiceResult intentServiceResult) {
        int code = intentServiceResult.getCode();
        // Delivered on the main thread. Code 10000 closes with RESULT_OK like an Alipay 9000, code
        // 20000 shows the failure toast, and any other code is ignored.
        if (code == 10000) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.show(PayCashpledgeAty.this,"支付成功!");
                    setResult(RESULT_OK,new Intent());
                    finish();
                }
            });
        } else if (code == 20000) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.show(PayCashpledgeAty.this,"支付异常!");
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent session tracking is paired between onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration and the activity-stack push done in onCreate.
        EventBus.getDefault().unregister(this);
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }


}
