/*
 * Drives the order-submission screen for a flower listing. It loads the listing for the member and
 * the "bankcard" intent extra, then shows the dates, price and coupon state. When the user pays,
 * it creates an order and sends payment through the wallet, Alipay or WeChat, chosen by the
 * checked radio button. Each step is a chained xUtils HTTP callback that stores its parsed Gson
 * entity in a field (flowopensEty, then submitOrderEty) for later steps to read, so the listing
 * must load and the order must exist before any payment branch runs. Success on any path opens
 * MyOrderDetailsAty and finishes this screen, while Alipay and event-reported failures post the
 * serial number to an unlock endpoint.
 */
package com.cynolia.flowerlease.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cynolia.flowerlease.entity.BursepayEty;
import com.cynolia.flowerlease.entity.FlowopensEty;
import com.cynolia.flowerlease.entity.IntentServiceResult;
import com.cynolia.flowerlease.entity.SubmitOrderEty;
import com.cynolia.flowerlease.entity.WxPayEty;
import com.cynolia.flowerlease.utils.DateUtil;
import com.cynolia.flowerlease.utils.MoneyUtil;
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
 * 提交订单
 */
public class SubmitOrdersAty extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    /**
     * Spacer shown only on KitKat and later, in step with the translucent status bar set in
     * onCreate.
     */
    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.img_logo)
    private ImageView img_logo;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_duration)
    private TextView tv_duration;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_coupons_count)
    private TextView tv_coupons_count;
    @ViewInject(R.id.tv_flowername)
    private TextView tv_flowername;
    /**
     * Content container, made visible only when the listing response has res 1 and hidden just
     * before finishing otherwise.
     */
    @ViewInject(R.id.ll_group)
    private LinearLayout ll_group;

    /**
     * Children alternate so that radio buttons sit at even indices; SetRadioListSize depends on
     * that layout, and processorder reads the checked id when the order response arrives, not when
     * the pay button is tapped.
     */
    @ViewInject(R.id.radiogroup)
    private RadioGroup radiogroup;

    /**
     * Icon order must match the radio buttons' order in the group: child 0 uses index 0, child 2
     * index 1, child 4 index 2.
     */
    private int payicon[] = {
            R.mipmap.ic_purse_pay,
            R.mipmap.ic_alipay,
            R.mipmap.ic_wx_pay};

    /**
     * Replaced by every request that shows a dialog; callbacks always dismiss whatever instance
     * the field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Request code for the coupon picker, matched again in onActivityResult.
     */
    private static final int COUPONS = 1;
    /**
     * Coupon id returned by the picker; while empty or null, CreateOrder sends no cid parameter.
     */
    private String cid;
    /**
     * Reduction amount from the chosen coupon, "0.00" until one is picked, compared with the
     * listing price before any external payment is started.
     */
    private String breaks = "0.00";
    /**
     * Taken from the launching intent; sent with the listing and order requests and forwarded to
     * the details screen on success.
     */
    private String bankcard;
    /**
     * Set by Getflowopens; processwxpay and processalipay read its price, so it must be loaded
     * before payment.
     */
    private FlowopensEty flowopensEty;
    /**
     * Set by CreateOrder; every payment branch, the Alipay handler, the unlock call and the event
     * handler read its serial number.
     */
    private SubmitOrderEty submitOrderEty;

    /**
     * Created and registered in onCreate before any PayReq is sent from processwxpay.
     */
    private IWXAPI mWeixinAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_orders_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        // Pushed here and popped in onDestroy, so the app-wide activity manager tracks this screen
        // for its whole lifetime.
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        // Injection must run before initview, because initview and everything after it use the
        // @ViewInject fields, which are null until this call.
        x.view().inject(this);
        // Registration lets onShowMessageEvent receive payment results; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // The API object is created and registered with the same app id string, so WeChat requests
        // can be sent later.
        mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");
        initview();
    }

    private void initview() {
        bankcard = getIntent().getStringExtra("bankcard");
        tv_titlebar_name.setText("提交订单");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
        // The listener is attached before the initial check so that check fires onCheckedChanged
        // and draws the wallet option as selected; in the reverse order the buttons would keep
        // their layout drawables until the user taps one.
        radiogroup.setOnCheckedChangeListener(this);
        radiogroup.check(R.id.radio_purse);
        // Runs last, after the views and radio state are ready, because its callback fills those
        // views.
        Getflowopens();
    }

    /**
     * 利用鲜花编号获取需要支付的鲜花,价格等信息
     */
    private void Getflowopens() {
        String memberid = MyApplicaction.getController().getMemberid();
        // GET request whose query carries the member id and the bankcard extra.
        RequestParams params = new RequestParams("http://203.0.113.10/json/flow/opens.aspx");
        params.addQueryStringParameter("memberid", memberid);
        params.addQueryStringParameter("bankcard", bankcard);
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this, "请稍后!");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("提交订单", result);
                progressDialog.DisMiss();
                // Gson returns null for an empty body, so processfloweropen then does nothing and
                // the screen stays blank.
                flowopensEty = new Gson().fromJson(result, FlowopensEty.class);
                processfloweropen();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(SubmitOrdersAty.this, getString(R.string.fail));
                Log.e("error", "error:" + throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                progressDialog.DisMiss();
            }

            @Override
            public void onFinished() {
                progressDialog.DisMiss();
            }
        });
    }

    private void processfloweropen() {
        // Only res 1 fills the screen. Any other res shows the server message and closes the
        // screen. A null entity changes nothing.
        if (flowopensEty != null && 1 == flowopensEty.getRes()) {
            ll_group.setVisibility(View.VISIBLE);
            x.image().bind(img_logo, flowopensEty.getImg());
            tv_name.setText(flowopensEty.getBranch());
            // Everything after a failing date parse is skipped, so a bad sdate or edate leaves
            // price, coupon text and flower name unset.
            try {
                String sdate = DateUtil.dateToString(DateUtil.parseStringToDate(flowopensEty.getSdate()), "yyyy.MM.dd");
                String edate = DateUtil.dateToString(DateUtil.parseStringToDate(flowopensEty.getEdate()), "yyyy.MM.dd");
                String duration = String.format("共享时长:\t%s-%s", sdate, edate);
                String money = String.format("订单金额:\t¥%s", flowopensEty.getPrice());
                tv_duration.setText(GetDurationSpannable(duration));
                tv_price.setText(GetMoneySpannable(money));
                // A zero or negative count shows the grey "no coupons" text; a positive count,
                // e.g. 3, shows "未使用,3张可用" in pink.
                if (flowopensEty.getCount() <= 0) {
                    tv_coupons_count.setText("暂无可用优惠券");
                    tv_coupons_count.setTextColor(Color.parseColor("#909090"));
                } else {
                    tv_coupons_count.setText(String.format("未使用,%s张可用", flowopensEty.getCount()));
                    tv_coupons_count.setTextColor(Color.parseColor("#E86387"));
                }
                tv_flowername.setText(flowopensEty.getFlowersname());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (flowopensEty != null) {
            ll_group.setVisibility(View.GONE);
            T.show(this, flowopensEty.getMsg());
            // Closes the screen right after the toast, since an order cannot be built without the
            // listing.
            finish();
        }
    }

    /**
     * 设置订单金额字符串颜色
     */
    private SpannableString GetMoneySpannable(String money) {
        // The first five characters are the label "订单金额:" and get dark 13dp text; the rest is pink
        // 12dp. For a price of 12.00, the string "订单金额:\t¥12.00" has length 12, so the second span
        // covers indices 5 to 12, which are the tab, the yuan sign and the amount.
        SpannableString money_spanna = new SpannableString(money);
        money_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 5, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        money_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 13)), 0, 5, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        money_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#E86387")), 5, money.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        money_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 12)), 5, money.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return money_spanna;
    }

    /**
     * 设置共享时长字符串颜色
     */
    private SpannableString GetDurationSpannable(String duration) {
        // Same five-character label split as GetMoneySpannable: the "共享时长:" label is dark 13dp,
        // and the tab plus the date range that follows is grey 12dp.
        SpannableString duration_spanna = new SpannableString(duration);
        duration_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 5, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        duration_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 13)), 0, 5, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        duration_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#9A9A9A")), 5, duration.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        duration_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 12)), 5, duration.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return duration_spanna;
    }

    /**
     * 设置标题栏大小
     */
    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        // Uses the same API check as the translucent status bar in onCreate, so the 64dp bar and
        // the visible head view always appear together; older devices get a plain 40dp bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int h = ScreenSize.dip2px(this, 64);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
        } else {
            view_head.setVisibility(View.GONE);
            int h = ScreenSize.dip2px(this, 40);
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
        }
        rl_titlebar.setLayoutParams(layoutParams);
    }

    /**
     * xUtils binds this method as the click listener for the three ids listed, so any other view
     * needs its id added here.
     */
    @Event(value = {R.id.img_left_btn, R.id.btn_pay, R.id.ll_coupons},
            type = View.OnClickListener.class)
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.img_left_btn:
                finish();
                break;
            //支付
            case R.id.btn_pay:
                CreateOrder();
                break;
            case R.id.ll_coupons:
                Intent intent = new Intent();
                intent.setClass(this, MyCouponsAty.class);
                intent.putExtra("isback", true);
                // The picker is told it was opened to return a result, and its answer comes back
                // in onActivityResult under COUPONS.
                startActivityForResult(intent, COUPONS);
                break;
        }
    }

    /**
     * 利用鲜花编号,优惠券编号生成订单
     */
    private void CreateOrder() {
        String memberid = MyApplicaction.getController().getMemberid();
        // POST with member id and bankcard; the server's response decides which payment request
        // follows in processorder.
        RequestParams params = new RequestParams("http://203.0.113.10/json/order/add.aspx");
        params.addBodyParameter("memberid", memberid);
        params.addBodyParameter("bankcard", bankcard);
        if (!TextUtils.isEmpty(cid)) { //优惠卷
            params.addBodyParameter("cid", cid);
        }
        // This dialog stays open across the chained payment request, because this callback's
        // onSuccess and onFinished leave it showing; processorder or the payment callbacks dismiss
        // it.
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this, "请稍后!");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // No dismiss here, so the dialog spans both the order request and the payment
                // request that processorder starts.
                submitOrderEty = new Gson().fromJson(result, SubmitOrderEty.class);
                processorder();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(SubmitOrdersAty.this, getString(R.string.fail));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                progressDialog.DisMiss();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void processorder() {
        if (submitOrderEty != null && 1 == submitOrderEty.getRes()) {
            // The branch follows the button checked when the response arrives, so changing the
            // choice during the request changes the payment method.
            switch (radiogroup.getCheckedRadioButtonId()) {
                case R.id.radio_purse: //钱包支付
                    // Wallet payment receives the serial number as an argument, whereas the Alipay
                    // and WeChat branches read it from submitOrderEty.
                    Bursepay(submitOrderEty.getSerialnumber());
                    break;
                case R.id.radio_alipay: //支付宝支付
                    floweralipay();
                    break;
                case R.id.radio_wx: //微信支付
                    flowerwechatpay();
                    break;
                // With no recognised button checked, no payment request is sent, so the dialog is
                // closed here.
                default:
                    progressDialog.DisMiss();
                    break;
            }
        } else {
            // Non-1 res shows the server message; an unparsable or empty body falls back to the
            // generic failure string.
            progressDialog.DisMiss();
            T.show(this, submitOrderEty != null ? submitOrderEty.getMsg() : getString(R.string.fail));
        }
    }

    /**
     * 鲜花微信支付
     */
    private void flowerwechatpay() {
        String memberid = MyApplicaction.getController().getMemberid();
        // POST of member id and the new order's serial number; the response carries the fields of
        // the WeChat payment request.
        RequestParams wechatparams = new RequestParams("http://203.0.113.10/json/pay/wechatpay.aspx");
        wechatparams.addBodyParameter("memberid", memberid);
        wechatparams.addBodyParameter("serialnumber", submitOrderEty.getSerialnumber());
        x.http().post(wechatparams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                progressDialog.DisMiss();
                WxPayEty wxPayEty = new Gson().fromJson(result, WxPayEty.class);
                processwxpay(wxPayEty);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(SubmitOrdersAty.this, getString(R.string.fail));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                progressDialog.DisMiss();
            }

            @Override
            public void onFinished() {
                progressDialog.DisMiss();
            }
        });
    }

    private void processwxpay(WxPayEty wxPayEty) {
        if (mWeixinAPI != null && wxPayEty != null && 1 == wxPayEty.getRes()) {
            // Checked only after the response is valid. When moneyComp of the coupon reduction and
            // the listing price is true, no WeChat request is sent and the screen goes straight to
            // order details.
            if (MoneyUtil.moneyComp(breaks, flowopensEty.getPrice())) {
                Intent intent = new Intent();
                intent.setClass(this, MyOrderDetailsAty.class);
                intent.putExtra("serialnumber", submitOrderEty.getSerialnumber());
                intent.putExtra("isbackhome", true);
                intent.putExtra("bankcard", String.valueOf(bankcard));
                startActivity(intent);
                finish();
            } else {
                // Each PayReq field is copied from the server response, with the numeric timestamp
                // turned into the string the SDK field expects.
                PayReq request = new PayReq();
                request.appId = wxPayEty.getAppid();
                request.partnerId = wxPayEty.getPartnerid();
                request.prepayId = wxPayEty.getPrepayid();
                request.packageValue = wxPayEty.getPackage_value();
                request.nonceStr = wxPayEty.getNoncestr();
                request.timeStamp = String.valueOf(wxPayEty.getTimestamp());
                request.sign = wxPayEty.getSign();
                // This screen handles the outcome only through onShowMessageEvent, since sendReq
                // returns before payment finishes.
                mWeixinAPI.sendReq(request);
            }
        } else {
            T.show(this, wxPayEty != null ? wxPayEty.getMsg() : getString(R.string.fail));
        }
    }

    /**
     * 鲜花支付宝支付
     */
    private void floweralipay() {
        String memberid = MyApplicaction.getController().getMemberid();
        // POST of member id and serial number; the response's sign field is the order string
        // handed to PayTask.
        RequestParams params = new RequestParams("http://203.0.113.10/json/pay/alipay.aspx");
        params.addBodyParameter("memberid", memberid);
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
            public void onError(Throwable throwable, boolean b) {
                Log.e("error", String.format("error;%s", throwable.getMessage()));
                progressDialog.DisMiss();
                T.show(SubmitOrdersAty.this, getString(R.string.fail));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                progressDialog.DisMiss();

            }

            @Override
            public void onFinished() {
                progressDialog.DisMiss();
            }
        });
    }

    private void processalipay(final AlipayEty alipayEty) {
        // Here moneyComp is tested before the response, so when it returns true the details screen
        // opens even if alipayEty is null or its res is not 1.
        if (MoneyUtil.moneyComp(breaks, flowopensEty.getPrice())) {
            Intent intent = new Intent();
            intent.setClass(this, MyOrderDetailsAty.class);
            intent.putExtra("serialnumber", submitOrderEty.getSerialnumber());
            intent.putExtra("isbackhome", true);
            intent.putExtra("bankcard", String.valueOf(bankcard));
            startActivity(intent);
            finish();
        } else if (alipayEty == null || 1 != alipayEty.getRes()) {
            T.show(this, alipayEty != null ? alipayEty.getMsg() : getString(R.string.fail));
        } else {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(SubmitOrdersAty.this);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(alipayEty.getSign(), true);
                    // The blocking pay call returns its result on the worker thread, so it is
                    // posted to malipayHandler to be handled on the main thread.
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
    }


    /**
     * Bursepay 钱包支付
     *
     * @param serialnumber 支付单号
     */
    private void Bursepay(String serialnumber) {
        String memberid = MyApplicaction.getController().getMemberid();
        // POST of member id and serial number to the wallet endpoint; no third-party SDK is
        // involved, so the response alone decides the outcome.
        RequestParams params = new RequestParams("http://203.0.113.10/json/pay/bursepay.aspx");
        params.addBodyParameter("memberid", memberid);
        params.addBodyParameter("serialnumber", serialnumber);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                progressDialog.DisMiss();
                BursepayEty bursepayEty = new Gson().fromJson(result, BursepayEty.class);
                processbursepay(bursepayEty);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(SubmitOrdersAty.this, getString(R.string.fail));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                progressDialog.DisMiss();
            }

            @Override
            public void onFinished() {
                progressDialog.DisMiss();
            }
        });
    }

    /**
     * Res 1 opens order details. A non-1 res shows the server message. A null entity, for example
     * from an empty body, is ignored silently.
     */
    private void processbursepay(BursepayEty bursepayEty) {
        if (bursepayEty != null && 1 == bursepayEty.getRes()) {
            Intent intent = new Intent();
            intent.setClass(this, MyOrderDetailsAty.class);
            intent.putExtra("serialnumber", submitOrderEty.getSerialnumber());
            intent.putExtra("isbackhome", true);
            intent.putExtra("bankcard", String.valueOf(bankcard));
            startActivity(intent);
            finish();
        } else if (bursepayEty != null) {
            T.show(this, bursepayEty.getMsg());
        }
    }

    /**
     * 支付宝支付等回调结果处理
     */
    private static final int SDK_PAY_FLAG = 10;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and can safely start activities and show toasts.
     */
    @SuppressLint("HandlerLeak")
    private Handler malipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" opens order details. Every other status shows the same
                    // toast and calls TemporaryLocking with the current serial number.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent = new Intent();
                        intent.setClass(SubmitOrdersAty.this, MyOrderDetailsAty.class);
                        intent.putExtra("serialnumber", submitOrderEty.getSerialnumber());
                        intent.putExtra("isbackhome", true);
                        intent.putExtra("bankcard", String.valueOf(bankcard));
                        startActivity(intent);
                        finish();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            T.show(SubmitOrdersAty.this, "支付异常!");
                        } else {
                            T.show(SubmitOrdersAty.this, "支付异常!");
                            Log.e("支付失败的code",String.valueOf(resultStatus));
                            Log.e("支付失败",resultInfo.toString());
                        }
                        TemporaryLocking();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Maps each radio id to its position in payicon. Ids outside the three listed leave the icons
     * unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_purse: //钱包
                SetRadioListSize(0);
                break;
            case R.id.radio_alipay: //支付宝
                SetRadioListSize(1);
                break;
            case R.id.radio_wx: //微信
                SetRadioListSize(2);
                break;
        }
    }

    /**
     * 设置RadioButton 图片
     */
    private void SetRadioListSize(int position) {
        // size20 holds 18dp and is used for the right-hand checkbox images, while payment icons
        // are drawn at 24dp; setCompoundDrawables needs these bounds set first or nothing is
        // drawn.
        int size20 = ScreenSize.dip2px(this, 18);
        int size24 = ScreenSize.dip2px(this, 24);
        int childCount = radiogroup.getChildCount();
        Drawable CheckboxDrawable_nor = ContextCompat.getDrawable(this, R.mipmap.checkbox_normal);
        Drawable CheckboxDrawable_pressed = ContextCompat.getDrawable(this, R.mipmap.checkbox_pressed);
        CheckboxDrawable_nor.setBounds(0, 0, size20, size20);
        CheckboxDrawable_pressed.setBounds(0, 0, size20, size20);
        // Steps by two so only even-index children are read as RadioButtons. For position 1, child
        // 2 gets the pressed checkbox and children 0 and 4 get the normal one. More than three
        // radio buttons would run past payicon.
        for (int i = 0; i < childCount; i = i + 2) {
            RadioButton radioButton = (RadioButton) radiogroup.getChildAt(i);
            // Each icon is loaded fresh on every loop pass, so each button gets its own drawable
            // with its own bounds.
            Drawable drawable = ContextCompat.getDrawable(this, payicon[i / 2]);
            drawable.setBounds(0, 0, size24, size24);
            if (i / 2 == position) {
                radioButton.setCompoundDrawables(drawable, null, CheckboxDrawable_pressed, null);
            } else {
                radioButton.setCompoundDrawables(drawable, null, CheckboxDrawable_nor, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case COUPONS:
                // A null intent, as when the picker is left without choosing, keeps the previous
                // cid and breaks.
                if (data != null) {
                    cid = data.getStringExtra("cid");
                    breaks = data.getStringExtra("breaks");
                    // The label changes only for a non-empty reduction; cid and breaks are
                    // overwritten with whatever extras came back, even missing ones.
                    if (!TextUtils.isEmpty(breaks)) {
                        tv_coupons_count.setText(String.format("减免,%s元", breaks));
                        tv_coupons_count.setTextColor(Color.parseColor("#E86387"));
                    }
                }
                break;
        }
    }

    /**
     * 支付失败时解锁订单
     */
    private void TemporaryLocking() {
        // Fire-and-forget POST; the result is only logged, and errors or cancellation are ignored,
        // so a failed unlock does not reach the user.
        RequestParams params = new RequestParams("http://203.0.113.10/Json/deblocking.aspx");
        // Relies on submitOrderEty being set; it is called only from the Alipay handler and the
        // event handler, both after an order was created.
        params.addBodyParameter("serialnumber", submitOrderEty.getSerialnumber());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("支付失败", String.format("支付失败:%s", result));
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 利用EventBus 接收支付宝支付,微信支付 回传数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(IntentServiceResult intentServiceResult) {
        // Only codes 10000 and 20000 are acted on; any other code is ignored.
        int code = intentServiceResult.getCode();
        if (code == 10000) {
            // Delivery is already on the main thread, so runOnUiThread runs this body immediately;
            // either way startActivity and finish run on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(SubmitOrdersAty.this, MyOrderDetailsAty.class);
                    intent.putExtra("serialnumber", submitOrderEty.getSerialnumber());
                    intent.putExtra("isbackhome", true);
                    intent.putExtra("bankcard", String.valueOf(bankcard));
                    startActivity(intent);
                    finish();
                }
            });
        } else if (code == 20000) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TemporaryLocking();
                    T.show(SubmitOrdersAty.this, "支付异常!");
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the analytics onPause call below so session time is measured per visible
        // period.
        MobclickAgent.onResume(this);//统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from delivering events to a destroyed activity; the
        // manager pop matches the push in onCreate.
        EventBus.getDefault().unregister(this);
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
