/*
 * Shows a payment screen for either renewing a lease or swapping flowers on an existing order,
 * then creates the order on the server and pays it from the purse balance, Alipay or WeChat.
 * initview reads typeId: 4 loads relet details directly, while any other value loads the member's
 * order details, checks its status and then loads trade details; both paths fill the same views.
 * Pressing pay posts to one of two create endpoints, and the checked radio button picks which
 * payment request follows. Coupon choice returns through onActivityResult, Alipay results through
 * a main-thread Handler and other payment outcomes as EventBus events. One ProgressDialog field is
 * re-created per request chain and may be dismissed by a later request in that chain.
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
import android.text.Spannable;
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
import com.cynolia.flowerlease.entity.IntentServiceResult;
import com.cynolia.flowerlease.entity.OrderDetailsEty;
import com.cynolia.flowerlease.entity.ReletDetailsEty;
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

public class ReturnorReletPayAty extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;

    @ViewInject(R.id.tv_flowername)
    private TextView tv_flowername;
    @ViewInject(R.id.tv_duration)
    private TextView tv_duration;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_coupons_count)
    private TextView tv_coupons_count;
    @ViewInject(R.id.radiogroup)
    private RadioGroup radiogroup;
    @ViewInject(R.id.img_logo)
    private ImageView img_logo;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.ll_group)
    private LinearLayout ll_group;

    @ViewInject(R.id.view_head)
    private View view_head;

    /**
     * Filled by the relet request when typeId is 4; processwxpay and processalipay read its price.
     */
    private ReletDetailsEty reletDetailsEty;

    /**
     * 4 selects the relet flow and any other value the swap flow; it also picks the add1 or add2
     * create endpoint and which details object's price is compared at payment time.
     */
    private int typeId;

    /**
     * Taken from the intent in the relet flow and from the order details in the swap flow; sent to
     * the trade and create requests, while payment requests use the serial number returned by the
     * created order.
     */
    private String serialnumber;

    /**
     * Coupon id returned by the coupon screen; CreateOrder sends it only when non-empty.
     */
    private String cid;

    /**
     * Request code for the coupon screen, matched again in onActivityResult.
     */
    private static final int COUPONS = 1;

    /**
     * Set by CreateOrder; its serial number is used by every payment request, the unlock request
     * and every jump to order details, so all of those rely on a successful create having run
     * first.
     */
    private SubmitOrderEty submitOrderEty;

    /**
     * Order matches the radio buttons purse, Alipay, WeChat; SetRadioListSize indexes it with i /
     * 2.
     */
    private int[] payicon = {R.mipmap.ic_purse_pay, R.mipmap.ic_alipay, R.mipmap.ic_wx_pay};

    /**
     * Message.what value that marks an Alipay result posted to malipayHandler.
     */
    private static final int SDK_PAY_FLAG = 10;

    private IWXAPI mWeixinAPI;

    private ProgressDialog progressDialog;

    /**
     * Same type as reletDetailsEty, but filled by the trade request in the swap flow.
     */
    private ReletDetailsEty tradeDetailsEty;

    /**
     * Read from the intent only in the swap flow; sent with the trade request and the add2 create
     * request.
     */
    private String bankcard;

    /**
     * Discount amount from the chosen coupon, starting at "0.00"; compared with the order price
     * before WeChat or Alipay is invoked.
     */
    private String breaks = "0.00";

    private OrderDetailsEty orderDetailsEty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_returnor_relet_pay_aty);

        // Translucent status is enabled on the same API levels for which SetTitleBarSize shows
        // view_head and uses the taller bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        // Pushed here and popped in onDestroy, keeping the application's activity stack in step
        // with this screen's lifetime.
        MyApplicaction.getController().getActivityManager().pushActivity(this);

        // Injection must come before initview, since the view fields and the @Event click binding
        // only exist after it; EventBus registration is undone in onDestroy.
        x.view().inject(this);
        EventBus.getDefault().register(this);

        // The WeChat API object is created and registered with the app id here, before
        // processwxpay can send a PayReq through it.
        mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");

        initview();
    }

    private void initview() {
        // A missing extra defaults to 4, so the relet flow is the fallback.
        typeId = getIntent().getIntExtra("typeId", 4);
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
        radiogroup.setOnCheckedChangeListener(this);
        // The listener is set first so this check calls onCheckedChanged and draws the icons with
        // the purse option highlighted.
        radiogroup.check(R.id.radio_purse);

        if (typeId == 4) {
            serialnumber = getIntent().getStringExtra("serialnumber");
            tv_titlebar_name.setText("续租");
            GetOrderReletDetails();
        } else {
            bankcard = getIntent().getStringExtra("bankcard");
            tv_titlebar_name.setText("换花");
            GetOrderDetails();
        }
    }

    /**
     * GETs the relet details for the serial number and member, stores them in reletDetailsEty and
     * renders them; this chain has one request, so it dismisses its own dialog.
     */
    private void GetOrderReletDetails() {
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams reletparams = new RequestParams("http://203.0.113.10/json/order/relet.aspx");
        reletparams.setConnectTimeout(10000);
        reletparams.addQueryStringParameter("serialnumber",serialnumber);
        reletparams.addQueryStringParameter("memberid", memberid);
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this, "请稍后!");
        x.http().get(reletparams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                progressDialog.DisMiss();
                Log.e("续租详情", s);
                // Parsed into the field so the later payment step can read the price.
                reletDetailsEty = new Gson().fromJson(s, ReletDetailsEty.class);
                processrelect();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(ReturnorReletPayAty.this, getString(R.string.fail));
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
     * A res of 1 means success and fills the views; any other result, or a null parse, hides the
     * group, shows the server message and closes the screen.
     */
    private void processrelect() {
        if (reletDetailsEty != null && 1 == reletDetailsEty.getRes()) {
            ll_group.setVisibility(View.VISIBLE);
            x.image().bind(img_logo, reletDetailsEty.getImg());
            tv_name.setText(reletDetailsEty.getBranch());
            try {
                // Both dates are reformatted to yyyy.MM.dd; a parse failure jumps to the catch,
                // leaving the price, coupon and flower name views unset.
                String sdate = DateUtil.dateToString(DateUtil.parseStringToDate(reletDetailsEty.getSdate()), "yyyy.MM.dd");
                String edate = DateUtil.dateToString(DateUtil.parseStringToDate(reletDetailsEty.getEdate()), "yyyy.MM.dd");
                String duration = String.format("共享时长:\t%s-%s", sdate, edate);
                String money = String.format("订单金额:\t¥%s", reletDetailsEty.getPrice());
                tv_duration.setText(GetDurationSpannable(duration));
                tv_price.setText(GetMoneySpannable(money));

                // A count of zero or less shows the grey "no coupons" text; otherwise the count is
                // shown in pink, e.g. a count of 3 gives "未使用,3张可用".
                if (reletDetailsEty.getCount() <= 0) {
                    tv_coupons_count.setText("暂无可用优惠券");
                    tv_coupons_count.setTextColor(Color.parseColor("#909090"));
                } else {
                    tv_coupons_count.setText(String.format("未使用,%s张可用", reletDetailsEty.getCount()));
                    tv_coupons_count.setTextColor(Color.parseColor("#E86387"));
                }
                tv_flowername.setText(reletDetailsEty.getFlowersname());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ll_group.setVisibility(View.GONE);
            T.show(this, reletDetailsEty != null ? reletDetailsEty.getMsg() : getString(R.string.fail));
            this.finish();
        }
    }

    /**
     * Styles the first five characters, the label "订单金额:", dark at 13dp and the rest in pink at
     * 12dp; e.g. "订单金额:\t¥12.00" is 12 characters, so span 0..5 is the label and 5..12 is the tab
     * plus amount.
     */
    private SpannableString GetMoneySpannable(String money) {
        SpannableString money_spanna = new SpannableString(money);
        money_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        money_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 13)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        money_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#E86387")), 5, money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        money_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 12)), 5, money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return money_spanna;
    }

    /**
     * Same split as GetMoneySpannable: the five-character label "共享时长:" is dark at 13dp and the
     * tab plus date range is grey at 12dp.
     */
    private SpannableString GetDurationSpannable(String duration) {
        SpannableString duration_spanna = new SpannableString(duration);
        duration_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        duration_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 13)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        duration_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#9A9A9A")), 5, duration.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        duration_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 12)), 5, duration.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return duration_spanna;
    }

    /**
     * Sends only memberid, so the server picks the order; on success the dialog stays open because
     * processorderdetails may chain into GetOrderTrade, which dismisses it.
     */
    private void GetOrderDetails() {
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams params = new RequestParams("http://203.0.113.10/json/order/details.aspx");
        params.setConnectTimeout(10000);
        params.addQueryStringParameter("memberid", memberid);
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this, "请稍后!");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("订单详情", s);
                orderDetailsEty = new Gson().fromJson(s, OrderDetailsEty.class);
                processorderdetails();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
            }

            @Override
            public void onCancelled(CancelledException e) {
                progressDialog.DisMiss();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * A res of 1 with status "2" continues to the trade request; any other status only shows a
     * message and keeps the screen open, while a failed res closes it.
     */
    private void processorderdetails() {
        if (orderDetailsEty != null && 1 == orderDetailsEty.getRes()) {
            if (TextUtils.equals("2", orderDetailsEty.getStatuses())) {
                // Swap-flow serial number comes from the server here, since this flow receives no
                // serial number in the intent.
                serialnumber = orderDetailsEty.getSerialnumber();
                GetOrderTrade();
            } else {
                progressDialog.DisMiss();
                T.show(this, "该订单已完成,不可换花!");
            }
        } else {
            progressDialog.DisMiss();
            T.show(this, orderDetailsEty != null ? orderDetailsEty.getMsg() : getString(R.string.fail));
            ll_group.setVisibility(View.GONE);
            this.finish();
        }
    }

    /**
     * Reuses the dialog opened by GetOrderDetails rather than creating one, and closes it in every
     * callback.
     */
    private void GetOrderTrade() {
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams tradeparams = new RequestParams("http://203.0.113.10/json/order/trade.aspx");
        tradeparams.setConnectTimeout(10000);
        tradeparams.addQueryStringParameter("serialnumber", serialnumber);
        tradeparams.addQueryStringParameter("memberid", memberid);
        tradeparams.addQueryStringParameter("bankcard", bankcard);
        x.http().get(tradeparams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                progressDialog.DisMiss();
                Log.e("换花详情", s);
                // Parsed into the same entity type as the relet response, so both flows feed the
                // same rendering code.
                tradeDetailsEty = new Gson().fromJson(s, ReletDetailsEty.class);
                processtradedetails();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(ReturnorReletPayAty.this, getString(R.string.fail));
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
     * Mirrors processrelect for tradeDetailsEty; a layout change has to be made in both methods.
     */
    private void processtradedetails() {
        if (tradeDetailsEty != null && 1 == tradeDetailsEty.getRes()) {
            ll_group.setVisibility(View.VISIBLE);
            x.image().bind(img_logo, tradeDetailsEty.getImg());
            tv_name.setText(tradeDetailsEty.getBranch());
            try {
                String sdate = DateUtil.dateToString(DateUtil.parseStringToDate(tradeDetailsEty.getSdate()), "yyyy.MM.dd");
                String edate = DateUtil.dateToString(DateUtil.parseStringToDate(tradeDetailsEty.getEdate()), "yyyy.MM.dd");
                String duration = String.format("共享时长:\t%s-%s", sdate, edate);
                String money = String.format("订单金额:\t¥%s", tradeDetailsEty.getPrice());
                tv_duration.setText(GetDurationSpannable(duration));
                tv_price.setText(GetMoneySpannable(money));

                if (tradeDetailsEty.getCount() <= 0) {
                    tv_coupons_count.setText("暂无可用优惠券");
                    tv_coupons_count.setTextColor(Color.parseColor("#909090"));
                } else {
                    tv_coupons_count.setText(String.format("未使用,%s张可用", tradeDetailsEty.getCount()));
                    tv_coupons_count.setTextColor(Color.parseColor("#E86387"));
                }
                tv_flowername.setText(tradeDetailsEty.getFlowersname());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ll_group.setVisibility(View.GONE);
            T.show(this, tradeDetailsEty != null ? tradeDetailsEty.getMsg() : getString(R.string.fail));
            this.finish();
        }
    }

    /**
     * On KitKat and above the bar is 64dp and view_head is shown to cover the translucent status
     * bar; below that it is 40dp and view_head is hidden.
     */
    private void SetTitleBarSize() {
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
     * Bound by xUtils during inject, so these clicks only work after x.view().inject has run.
     */
    @Event(value = {R.id.img_left_btn, R.id.ll_coupons, R.id.btn_pay}, type = View.OnClickListener.class)
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.img_left_btn:
                finish();
                break;
            case R.id.ll_coupons:
                Intent intent = new Intent();
                intent.setClass(this, MyCouponsAty.class);
                // isback is passed to the coupon screen, whose result comes back in
                // onActivityResult under COUPONS.
                intent.putExtra("isback", true);
                startActivityForResult(intent, COUPONS);
                break;
            case R.id.btn_pay:
                CreateOrder();
                break;
        }
    }

    /**
     * Posts the order to add1 for typeId 4 or add2 otherwise, with memberid, serial number, the
     * optional coupon id and, in the swap flow, the bank card.
     */
    private void CreateOrder() {
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams creatparams = new RequestParams(typeId == 4 ? "http://203.0.113.10/json/order/add1.aspx"
                : "http://203.0.113.10/json/order/add2.aspx");
        creatparams.setConnectTimeout(10000);
        creatparams.addBodyParameter("memberid", memberid);
        if (!TextUtils.isEmpty(cid))
            creatparams.addBodyParameter("cid", cid);
        creatparams.addBodyParameter("serialnumber", serialnumber);
        if (typeId != 4) {
            creatparams.addBodyParameter("bankcard", bankcard);
        }
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this, "请稍后!");
        // onSuccess does not close the dialog; processsubmitorder passes it on to the payment
        // request, which closes it, so onFinished is left empty.
        x.http().post(creatparams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                submitOrderEty = new Gson().fromJson(s, SubmitOrderEty.class);
                processsubmitorder();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(ReturnorReletPayAty.this, getString(R.string.fail));
            }

            @Override
            public void onCancelled(CancelledException e) {
                progressDialog.DisMiss();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * After a successful create, the checked radio button picks the payment request; an unknown id
     * only closes the dialog.
     */
    private void processsubmitorder() {
        if (submitOrderEty != null && 1 == submitOrderEty.getRes()) {
            switch (radiogroup.getCheckedRadioButtonId()) {
                case R.id.radio_alipay://支付宝
                    floweralipay();
                    break;
                case R.id.radio_purse://余额
                    // Passes the serial number of the newly created order, not the serialnumber
                    // field used to create it.
                    Bursepay(submitOrderEty.getSerialnumber());
                    break;
                case R.id.radio_wx://微信
                    flowerwechatpay();
                    break;
                default:
                    progressDialog.DisMiss();
                    break;
            }
        } else {
            progressDialog.DisMiss();
            T.show(this, submitOrderEty != null ? submitOrderEty.getMsg() : getString(R.string.fail));
        }
    }

    /**
     * POSTs the new order's serial number to get WeChat prepay parameters, then hands them to
     * processwxpay.
     */
    private void flowerwechatpay() {
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams wechatparams = new RequestParams("http://203.0.113.10/json/pay/wechatpay.aspx");
        wechatparams.setConnectTimeout(10000);
        wechatparams.addBodyParameter("memberid", memberid);
        wechatparams.addBodyParameter("serialnumber", submitOrderEty.getSerialnumber());
        x.http().post(wechatparams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                progressDialog.DisMiss();
                WxPayEty wxPayEty = new Gson().fromJson(s, WxPayEty.class);
                processwxpay(wxPayEty);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(ReturnorReletPayAty.this, getString(R.string.fail));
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
     * Requires the API object and a res of 1; otherwise the server message, or the generic failure
     * text when the response is null, is shown.
     */
    private void processwxpay(WxPayEty wxPayEty) {
        if (mWeixinAPI != null && wxPayEty != null && 1 == wxPayEty.getRes()) {
            // Chooses the relet or trade details by typeId, matching the flow that loaded them.
            ReletDetailsEty details = typeId == 4 ? reletDetailsEty : tradeDetailsEty;
            // When MoneyUtil.moneyComp holds for the coupon discount and the order price, WeChat
            // is skipped and the order details screen opens directly.
            if (details != null && MoneyUtil.moneyComp(breaks, details.getPrice())) {
                Intent intent = new Intent();
                intent.setClass(this, MyOrderDetailsAty.class);
                intent.putExtra("serialnumber", submitOrderEty.getSerialnumber());
                intent.putExtra("isbackhome", true);
                intent.putExtra("bankcard", String.valueOf(bankcard));
                intent.putExtra("isrenewlease", true);
                startActivity(intent);
                finish();
            } else {
                // Every PayReq field is copied from the server response, with the numeric
                // timestamp converted to a string, before sendReq opens WeChat.
                PayReq request = new PayReq();
                request.appId = wxPayEty.getAppid();
                request.partnerId = wxPayEty.getPartnerid();
                request.prepayId = wxPayEty.getPrepayid();
                request.packageValue = wxPayEty.getPackage_value();
                request.nonceStr = wxPayEty.getNoncestr();
                request.timeStamp = String.valueOf(wxPayEty.getTimestamp());
                request.sign = wxPayEty.getSign();
                mWeixinAPI.sendReq(request);
            }
        } else {
            T.show(this, wxPayEty != null ? wxPayEty.getMsg() : getString(R.string.fail));
        }
    }

    /**
     * POSTs the new order's serial number to get the signed Alipay order string, then hands it to
     * processalipay.
     */
    private void floweralipay() {
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams params = new RequestParams("http://203.0.113.10/json/pay/alipay.aspx");
        params.setConnectTimeout(10000);
        params.addBodyParameter("memberid", memberid);
        params.addBodyParameter("serialnumber", submitOrderEty.getSerialnumber());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                progressDialog.DisMiss();
                Log.e("支付宝支付", s);
                AlipayEty alipayEty = new Gson().fromJson(s, AlipayEty.class);
                processalipay(alipayEty);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(ReturnorReletPayAty.this, getString(R.string.fail));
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
     * The discount check runs before the response check, so when MoneyUtil.moneyComp holds the
     * screen jumps to order details even if the Alipay response failed.
     */
    private void processalipay(final AlipayEty alipayEty) {
        ReletDetailsEty details = typeId == 4 ? reletDetailsEty : tradeDetailsEty;
        if (details != null && MoneyUtil.moneyComp(breaks, details.getPrice())) {
            Intent intent = new Intent();
            intent.setClass(this, MyOrderDetailsAty.class);
            intent.putExtra("serialnumber", submitOrderEty.getSerialnumber());
            intent.putExtra("isbackhome", true);
            intent.putExtra("bankcard", String.valueOf(bankcard));
            intent.putExtra("isrenewlease", true);
            startActivity(intent);
            finish();
        } else if (alipayEty == null || 1 != alipayEty.getRes()) {
            T.show(this, alipayEty != null ? alipayEty.getMsg() : getString(R.string.fail));
        } else {
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // PayTask.pay blocks until the user leaves Alipay; its result string is posted
                    // to malipayHandler so the UI is updated on the main thread.
                    PayTask alipay = new PayTask(ReturnorReletPayAty.this);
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
    }

    /**
     * POSTs the created order's serial number to pay from the purse balance, closing the dialog in
     * every callback.
     */
    private void Bursepay(String serialnumber) {
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams params = new RequestParams("http://203.0.113.10/json/pay/bursepay.aspx");
        params.setConnectTimeout(10000);
        params.addBodyParameter("memberid", memberid);
        params.addBodyParameter("serialnumber", serialnumber);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                progressDialog.DisMiss();
                BursepayEty bursepayEty = new Gson().fromJson(s, BursepayEty.class);
                processbursepay(bursepayEty);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(ReturnorReletPayAty.this, getString(R.string.fail));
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
     * Success opens the order details screen with back-to-home and renew flags; a failed res shows
     * the server message; a null parse shows nothing.
     */
    private void processbursepay(BursepayEty bursepayEty) {
        if (bursepayEty != null && 1 == bursepayEty.getRes()) {
            Intent intent = new Intent();
            intent.setClass(this, MyOrderDetailsAty.class);
            intent.putExtra("serialnumber", submitOrderEty.getSerialnumber());
            intent.putExtra("isbackhome", true);
            intent.putExtra("isrenewlease", true);
            startActivity(intent);
            finish();
        } else if (bursepayEty != null) {
            T.show(this, bursepayEty.getMsg());
        }
    }

    /**
     * Maps each radio id to its payicon position 0, 1 or 2 so only the chosen row shows the
     * pressed checkbox.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_purse:
                SetRadioListSize(0);
                break;
            case R.id.radio_alipay:
                SetRadioListSize(1);
                break;
            case R.id.radio_wx:
                SetRadioListSize(2);
                break;
        }
    }

    /**
     * Icons are bounded at 24dp and checkboxes at 18dp; e.g. position 1 gives child index 2 the
     * Alipay icon and the pressed checkbox, and children 0 and 4 the normal one.
     */
    private void SetRadioListSize(int position) {
        int size = ScreenSize.dip2px(this, 18);
        int size2 = ScreenSize.dip2px(this, 24);
        int childCount = radiogroup.getChildCount();
        Drawable CheckboxDrawable_nor = ContextCompat.getDrawable(this, R.mipmap.checkbox_normal);
        Drawable CheckboxDrawable_pressed = ContextCompat.getDrawable(this, R.mipmap.checkbox_pressed);
        CheckboxDrawable_nor.setBounds(0, 0, size, size);
        CheckboxDrawable_pressed.setBounds(0, 0, size, size);
        // Steps by two, so only even-index children are cast to RadioButton and odd-index children
        // are never touched.
        for (int i = 0; i < childCount; i += 2) {
            RadioButton radioButton = (RadioButton) radiogroup.getChildAt(i);
            // Assumes three radio buttons at indices 0, 2 and 4; with more, i / 2 would run past
            // the three payicon entries.
            Drawable drawable = ContextCompat.getDrawable(this, payicon[i / 2]);
            drawable.setBounds(0, 0, size2, size2);
            if (i / 2 == position)
                radioButton.setCompoundDrawables(drawable, null, CheckboxDrawable_pressed, null);
            else
                radioButton.setCompoundDrawables(drawable, null, CheckboxDrawable_nor, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case COUPONS:
                if (data != null) {
                    cid = data.getStringExtra("cid");
                    breaks = data.getStringExtra("breaks");
                    if (!TextUtils.isEmpty(breaks)) {
                        tv_coupons_count.setText(String.format("减免,%s元", breaks));
                        tv_coupons_count.setTextColor(Color.parseColor("#E86387"));
                    }
                }
                break;
        }
    }

    /**
     * Built during construction on the main thread, so handleMessage runs on the UI thread and may
     * start activities.
     */
    @SuppressLint("HandlerLeak")
    private Handler malipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Intent intent = new Intent();
                        intent.setClass(ReturnorReletPayAty.this, MyOrderDetailsAty.class);
                        intent.putExtra("serialnumber", submitOrderEty.getSerialnumber());
                        intent.putExtra("isbackhome", true);
                        intent.putExtra("isrenewlease", true);
                        startActivity(intent);
                        finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (TextUtils.equals(resultStatus, "8000")) {
                            T.show(ReturnorReletPayAty.this, "支付异常!");
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            T.show(ReturnorReletPayAty.this, "支付异常!");
                            Log.e("支付失败的code", String.valueOf(resultStatus));
                            Log.e("支付失败", resultInfo.toString());
                        }
                        // Both non-success branches send the unlock request for the created order
                        // after showing the error.
                        TemporaryLocking();
                    }
                    break;
                }
            }
        }
    };

    /**
     * POSTs the created order's serial number to the unblocking endpoint; the reply is only logged
     * and errors are ignored.
     */
    private void TemporaryLocking() {
        RequestParams params = new RequestParams("http://203.0.113.10/Json/deblocking.aspx");
        params.addBodyParameter("serialnumber", submitOrderEty.getSerialnumber());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("支付失败", String.format("支付失败:%s", s));
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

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
     * Delivered on the main thread, so runOnUiThread runs its action at once; code 10000 opens
     * order details and 20000 sends the unlock request, and both read submitOrderEty set by
     * CreateOrder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(IntentServiceResult intentServiceResult) {
        int code = intentServiceResult.getCode();
        if (code == 10000) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(ReturnorReletPayAty.this, MyOrderDetailsAty.class);
                    intent.putExtra("serialnumber", submitOrderEty.getSerialnumber());
                    intent.putExtra("isbackhome", true);
                    intent.putExtra("isrenewlease", true);
                    startActivity(intent);
                    finish();
                }
            });
        } else if (code == 20000) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TemporaryLocking();
                    T.show(ReturnorReletPayAty.this, "支付异常!");
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Umeng session tracking is paired with the onPause call below.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and pops this activity, undoing the registration and push done
        // in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
