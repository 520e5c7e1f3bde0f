/*
 * Lets a logged-in member top up their wallet with Alipay or WeChat Pay. After the amount is
 * validated, a recharge request returns an order (stored in submitOrderEty). A second request,
 * chosen by the checked radio button, fetches the signed pay parameters for that order's serial
 * number and hands them to the matching SDK. An Alipay result comes back on a background thread
 * and is posted to malipayHandler. A WeChat result reaches this activity only as an EventBus
 * IntentServiceResult. On success the activity returns RESULT_OK and finishes; the one progress
 * dialog stays up across both requests.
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
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.cynolia.flowerlease.utils.InputMoney;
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
 * 钱包充值
 */

public class RechargeAty extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * The view fields below are filled by x.view().inject in onCreate, so they are null until then
     * and must not be used earlier.
     */
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.edt_money)
    private EditText edt_money;
    @ViewInject(R.id.radiogroup)
    private RadioGroup radiogroup;

    //提交充值的请求返回实体
    private SubmitOrderEty submitOrderEty;
    //加载动画
    private ProgressDialog progressDialog;
    /**
     * Tags the Message posted from the Alipay worker thread so that malipayHandler can tell it
     * apart from other messages.
     */
    private static final int SDK_PAY_FLAG = 10;
    //微信支付
    private IWXAPI mWeixinAPI;
    //支付方式图标
    private int[] payicon = new int[]{R.mipmap.ic_alipay, R.mipmap.ic_wx_pay};

    //处理支付宝支付异步通知消息
    @SuppressLint("HandlerLeak")
    private Handler malipayHandler = new Handler() {
        // Created on the main thread with the field initialiser, so this runs on the UI thread and
        // may show toasts and finish the activity, even though the message is sent from the pay
        // thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw string returned by PayTask.pay; PayResult splits it into
                    // a status code and result info.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        T.show(RechargeAty.this, "支付完成");
                        // Tells the calling activity the wallet was topped up, so it can refresh
                        // its data.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”为支付结果确认中，其他值为支付失败
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // Status "8000" means the result is still being confirmed, so it is
                            // reported as abnormal rather than cancelled.
                            T.show(RechargeAty.this, "支付异常!");
                        } else {
                            T.show(RechargeAty.this, "支付取消!");
                            // Every other status, including a user cancel, lands here and is
                            // logged for diagnosis.
                            Log.e("支付失败的code", String.valueOf(resultStatus));
                            Log.e("支付失败", resultInfo.toString());
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before x.view().inject, and injection before initview, because
        // initview uses the injected views.
        setContentView(R.layout.activity_recharge_aty);
        //设置透明色状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        //加到队列中
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        x.view().inject(this);
        // Needed to receive the WeChat pay outcome in onShowMessageEvent; balanced by unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        // Registering the app id lets mWeixinAPI.sendReq open WeChat for payment later.
        mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        mWeixinAPI.registerApp("YOUR_WX_APP_ID");

        initview();
    }

    private void initview() {
        //设置充值金额输入框
        InputFilter[] filters = {new InputMoney()};
        // The InputMoney filter limits what the amount field accepts, so SubmitRecharge only
        // checks for emptiness.
        edt_money.setFilters(filters);
        //titlebar
        tv_titlebar_name.setText("钱包充值");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
        //支付方式添加点击事件
        radiogroup.setOnCheckedChangeListener(this);
        // The listener is set before this check so that the initial selection also triggers
        // onCheckedChanged, which draws both radio icons with Alipay marked.
        radiogroup.check(R.id.radio_alipay);

    }

    /**
     * 设置titlebar的大小
     */
    private void SetTitleBarSize() {
        // On KitKat and later the status bar is translucent, so the bar is 64dp high and view_head
        // is shown to fill the space under the status bar; older versions use a 40dp bar and hide
        // view_head.
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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

    /**
     * xUtils binds this private method to both views during injection; the view id picks the
     * action.
     */
    @Event(value = {R.id.img_left_btn, R.id.btn_submit}, type = View.OnClickListener.class)
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.img_left_btn:
                finish();
                break;
            case R.id.btn_submit:
                SubmitRecharge();
                break;
        }
    }

    //提交充值信息
    private void SubmitRecharge() {
        // Only an empty (after trimming) amount is rejected here; the amount is sent as text,
        // exactly as typed.
        String str_money = edt_money.getText().toString().trim();
        if (TextUtils.isEmpty(str_money)) {
            T.show(this, "请输入需要充值的金额");
        } else {
            String memberid = MyApplicaction.getController().getMemberid();
            RequestParams params = new RequestParams("http://203.0.113.17/Json/recharge.aspx");
            params.setConnectTimeout(10 * 1000);
            params.addBodyParameter("memberid", memberid);
            params.addBodyParameter("price", str_money);
            //加载动画
            progressDialog = new ProgressDialog();
            progressDialog.ShowDialog(this, "请稍后!");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("充值", result);
                    // The reply is parsed and handed on without dismissing the dialog;
                    // processrecharge either starts the pay request or dismisses it.
                    submitOrderEty = new Gson().fromJson(result, SubmitOrderEty.class);
                    processrecharge();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    //取消加载动画
                    progressDialog.DisMiss();
                    T.show(RechargeAty.this, getString(R.string.fail));
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    progressDialog.DisMiss();
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    //处理提交充值的结果
    private void processrecharge() {
        // A res of 1 means the order was created; only then is the checked payment method used to
        // pick the second request.
        if (submitOrderEty != null && 1 == submitOrderEty.getRes()) {
            switch (radiogroup.getCheckedRadioButtonId()) {
                case R.id.radio_alipay://支付宝支付
                    floweralipay();
                    break;
                case R.id.radio_wx://微信支付
                    flowerwechatpay();
                    break;
                default:
                    // With no method checked there is nothing to pay, so only the dialog is
                    // closed.
                    progressDialog.DisMiss();
                    break;
            }
        } else {
            progressDialog.DisMiss();
            // Shows the server's message when a reply was parsed, or the generic failure text when
            // submitOrderEty is null.
            T.show(RechargeAty.this, submitOrderEty != null ? submitOrderEty.getMsg() : getString(R.string.fail));
        }
    }

    //微信支付
    private void flowerwechatpay() {
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams wechatparams = new RequestParams("http://203.0.113.17/json/pay/wechatpay.aspx");
        wechatparams.setConnectTimeout(10 * 1000);
        wechatparams.addBodyParameter("memberid", memberid);
        // The serial number from the recharge reply ties this pay request to the order just
        // created.
        wechatparams.addBodyParameter("serialnumber", submitOrderEty.getSerialnumber());
        x.http().post(wechatparams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is closed before the SDK is launched; onFinished closes it again on
                // every outcome.
                progressDialog.DisMiss();
                WxPayEty wxPayEty = new Gson().fromJson(result, WxPayEty.class);
                processwxpay(wxPayEty);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.DisMiss();
                T.show(RechargeAty.this, getString(R.string.fail));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                progressDialog.DisMiss();
            }

            @Override
            public void onFinished() {
                progressDialog.DisMiss();
            }
        });

    }

    private void processwxpay(WxPayEty wxPayEty) {
        // Every PayReq field comes from the server's signed reply; timestamp is converted to a
        // string because PayReq holds it as text.
        if (mWeixinAPI != null && wxPayEty != null && 1 == wxPayEty.getRes()) {
            PayReq request = new PayReq();
            request.appId = wxPayEty.getAppid();
            request.partnerId = wxPayEty.getPartnerid();
            request.prepayId = wxPayEty.getPrepayid();
            request.packageValue = wxPayEty.getPackage_value();
            request.nonceStr = wxPayEty.getNoncestr();
            request.timeStamp = String.valueOf(wxPayEty.getTimestamp());
            request.sign = wxPayEty.getSign();
            // Nothing is returned here; the shown code learns the outcome only through
            // onShowMessageEvent, with code 10000 for paid and 20000 for abnormal.
            mWeixinAPI.sendReq(request);
        } else {
            T.show(this, wxPayEty != null ? wxPayEty.getMsg() : getString(R.string.fail));
        }

    }

    //支付宝支付
    private void floweralipay() {
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams params = new RequestParams("http://203.0.113.17/json/pay/alipay.aspx");
        params.setConnectTimeout(10 * 1000);
        params.addBodyParameter("memberid", memberid);
        // Uses the same order serial number as the WeChat path, so either method pays the one
        // recharge order.
        params.addBodyParameter("serialnumber", submitOrderEty.getSerialnumber());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                progressDialog.DisMiss();
                Log.e("支付宝支付", result);
                AlipayEty alipayEty = new Gson().fromJson(result, AlipayEty.class);
                processalipay(alipayEty);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.DisMiss();
                T.show(RechargeAty.this, getString(R.string.fail));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                progressDialog.DisMiss();
            }

            @Override
            public void onFinished() {
                progressDialog.DisMiss();
            }
        });
    }

    private void processalipay(final AlipayEty alipayEty) {
        // A null reply or any res other than 1 stops here with a toast, and no pay thread is
        // started.
        if (alipayEty == null || 1 != alipayEty.getRes()) {
            T.show(this, alipayEty != null ? alipayEty.getMsg() : getString(R.string.fail));
            return;
        }
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread. Its
                // result string is passed to malipayHandler, tagged SDK_PAY_FLAG, to be handled on
                // the UI thread.
                PayTask alipay = new PayTask(RechargeAty.this);
                String result = alipay.pay(alipayEty.getSign(), true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                malipayHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * 支付方式单选监听事件
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked id to the position used by payicon and SetRadioListSize: Alipay 0,
        // WeChat 1.
        switch (checkedId) {
            case R.id.radio_alipay:
                SetRadioListSize(0);
                break;
            case R.id.radio_wx:
                SetRadioListSize(1);
                break;
        }
    }

    /**
     * 设置radiogroup内RadioButton的图标及选中状态
     */
    private void SetRadioListSize(int position) {
        // size20 is actually 18dp and sets the checkbox marker bounds; size24 (24dp) sets the
        // payment logo bounds.
        int size20 = ScreenSize.dip2px(this, 18);
        int size24 = ScreenSize.dip2px(this, 24);
        int childCount = radiogroup.getChildCount();
        Drawable CheckboxDrawable_nor = ContextCompat.getDrawable(this, R.mipmap.checkbox_normal);
        Drawable CheckboxDrawable_pressed = ContextCompat.getDrawable(this, R.mipmap.checkbox_pressed);
        CheckboxDrawable_nor.setBounds(0, 0, size20, size20);
        CheckboxDrawable_pressed.setBounds(0, 0, size20, size20);
        // Steps by 2 because the RadioButtons sit at even child indices, so i/2 is the payment
        // position. For example, with position 1 child 0 gets the normal checkbox and child 2 gets
        // the pressed one.
        for (int i = 0; i < childCount; i = i + 2) {
            RadioButton radioButton = (RadioButton) radiogroup.getChildAt(i);
            // The logo goes on the left and the checkbox state on the right. setCompoundDrawables
            // needs the bounds set above, or the drawables would not show.
            Drawable drawable = ContextCompat.getDrawable(this, payicon[i / 2]);
            drawable.setBounds(0, 0, size24, size24);
            if (i / 2 == position) {
                radioButton.setCompoundDrawables(drawable, null, CheckboxDrawable_pressed, null);

            } else {
                radioButton.setCompoundDrawables(drawable, null, CheckboxDrawable_nor, null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(IntentServiceResult result) {
        // 10000 finishes the activity with RESULT_OK, like the Alipay success path; 20000 only
        // shows a toast and keeps the screen open so the user can retry. Other codes are ignored.
        int code = result.getCode();
        if (code == 10000) {//支付完成
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.show(RechargeAty.this, "支付完成");
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            });

        } else if (code == 20000) {//支付异常
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.show(RechargeAty.this, "支付异常!");
                }
            });
        }
    }

    @Override
    public void onResume() {
        // The analytics onResume/onPause calls must be paired in every activity for session
        // timing.
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so no further events reach the finished activity.
        EventBus.getDefault().unregister(this);
        //移除队列
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
