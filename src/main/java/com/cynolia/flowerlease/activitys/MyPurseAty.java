/*
 * Shows the member's wallet (balance, red-packet amount and deposit) by fetching the user-info
 * endpoint and filling the views from the parsed PersonalinfoEty. The data reloads on a pull-down
 * refresh, on return from the recharge or deposit screens when they hand back data, and after a
 * refund reply. Control runs onCreate, then initview, then GetPersonalInfo, then processinfo. The
 * deposit button opens a confirm dialog, and the chosen case is stored in dialogtype and resolved
 * in LiftButtonClick or RightButtonClick. personalinfoEty is shared by every handler and stays
 * null until the first successful fetch, so the deposit clicks do nothing before then.
 */
package com.cynolia.flowerlease.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.dialog.DevicenumberDialog;
import com.cynolia.flowerlease.dialog.HintDialog;
import com.cynolia.flowerlease.dialog.ProgressDialog;
import com.cynolia.flowerlease.entity.PersonalinfoEty;
import com.cynolia.flowerlease.entity.RefundMoneyEty;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.cynolia.flowerlease.utils.MoneyUtil;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as the listener for its own confirm dialog and as the pull-to-refresh handler, so refresh
 * and dialog callbacks arrive here.
 */
public class MyPurseAty extends AppCompatActivity implements DevicenumberDialog.MenuDialogListener,
        PtrHandler {

    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.tv_right_btn)
    private TextView tv_right_btn;
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.btn_refund)
    private Button btn_refund;
    @ViewInject(R.id.tv_symoney)
    private TextView tv_symoney;
    @ViewInject(R.id.tv_red_packet)
    private TextView tv_red_packet;
    @ViewInject(R.id.tv_deposit)
    private TextView tv_deposit;
    @ViewInject(R.id.ultra_ptr_frame)
    private PtrClassicFrameLayout ultra_ptr_frame;

    /**
     * Last parsed user-info reply. It is replaced on each successful fetch and read by the click
     * handlers and dialog callbacks.
     */
    private PersonalinfoEty personalinfoEty;
    /**
     * Recreated for each request. It is not created for a pull-down refresh, where the refresh
     * header shows progress instead.
     */
    private ProgressDialog progressDialog;
    private DevicenumberDialog devicenumberDialog;
    /**
     * Request code shared by the recharge and deposit-payment screens. onActivityResult reloads
     * the wallet for either one.
     */
    private static final int TOPUP = 1;
    /**
     * Set to 1 (refund confirm) or 2 (top up deposit first) just before the dialog is shown. The
     * button callbacks read it to decide what the click means.
     */
    private int dialogtype;
    private RefundMoneyEty refundMoneyEty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_purse_aty);
        // The translucent status bar is only set on KitKat and later, which is why SetTitleBarSize
        // makes room for it on those versions only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        // Registered with the app's activity stack here and removed in onDestroy. The push and pop
        // must stay paired.
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        // Injection must run after setContentView and before initview, because the annotated view
        // fields stay null until it runs.
        x.view().inject(this);
        initview();
    }

    private void initview() {
        tv_titlebar_name.setText("我的钱包");
        tv_right_btn.setText("明细");
        tv_right_btn.setVisibility(View.VISIBLE);
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        // The frame reports to checkCanDoRefresh and onRefreshBegin on this activity.
        ultra_ptr_frame.setPtrHandler(this);
        SetTitleBarSize();
        GetPersonalInfo();
    }

    /**
     * 获取个人的信息
     */
    private void GetPersonalInfo() {
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams params = new RequestParams("http://203.0.113.10/json/user/info.aspx");
        params.setConnectTimeout(10 * 1000);
        params.addQueryStringParameter("memberid", memberid);
        params.addQueryStringParameter("devicetype", "android");
        // When the frame is already refreshing, its header shows progress, so no blocking dialog
        // is opened.
        if (!ultra_ptr_frame.isRefreshing()) {
            progressDialog = new ProgressDialog();
            progressDialog.ShowDialog(this, "请稍后!");
        }
        // Every callback path calls closeDialog, and a success calls it a second time through
        // onFinished, so closing has to tolerate repeats.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                closeDialog();
                Log.e("个人资料", s);
                // The whole body is parsed into the entity. processinfo then checks res before
                // touching the views.
                personalinfoEty = new Gson().fromJson(s, PersonalinfoEty.class);
                processinfo();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                closeDialog();
                T.show(MyPurseAty.this, getString(R.string.fail));
            }

            @Override
            public void onCancelled(CancelledException e) {
                closeDialog();
            }

            @Override
            public void onFinished() {
                closeDialog();
            }
        });
    }

    /**
     * Ends the pull-down animation if one is running, then dismisses the dialog from the latest
     * request.
     */
    private void closeDialog() {
        if (ultra_ptr_frame.isRefreshing()) {
            ultra_ptr_frame.refreshComplete();
        }
        progressDialog.DisMiss();
    }

    /**
     * 处理信息连接返回的数据
     */
    private void processinfo() {
        // The views are only filled when res equals 1. Any other reply leaves the previous values
        // on screen.
        if (personalinfoEty != null && 1 == personalinfoEty.getRes()) {
            tv_symoney.setText(String.format("¥%s", personalinfoEty.getSymoney()));
            String red_packet_money = personalinfoEty.getRedpacket();
            // The amount comes first, then a newline and the label. For example, "5.00" becomes
            // "5.00\n红包金额(元)", and the spans below split that text at index 4.
            String red_packet = String.format("%s\n红包金额(元)",
                    red_packet_money);
            String deposit = String.format("%s\n押金金额(元)",
                    personalinfoEty.getCashpledge());
            SpannableString red_packet_spanna = new SpannableString(red_packet);
            // The amount covers [0, amount length) and the label covers [amount length, end). Both
            // parts get the same color and 12dp size, so they can be styled apart later.
            red_packet_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")),
                    0, red_packet_money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            red_packet_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 12)),
                    0, red_packet_money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            red_packet_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")),
                    red_packet_money.length(), red_packet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            red_packet_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 12)),
                    red_packet_money.length(), red_packet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_red_packet.setText(red_packet_spanna);
            // The deposit text is set as plain text with no spans, unlike the red-packet text.
            tv_deposit.setText(deposit);
            // The button label depends on this comparison against "0.00". The same call in the
            // btn_refund handler picks between paying and refunding, so the two must stay in step.
            if (MoneyUtil.moneyComp(personalinfoEty.getCashpledge(),"0.00",1)){
                btn_refund.setText("退押金");
            }else{
                btn_refund.setText("缴纳押金");
            }
        }
    }

    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        // On KitKat and later, the bar is 64dp and view_head stays visible to fill the translucent
        // status bar area. Otherwise it is 40dp and view_head is hidden.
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
     * xUtils binds this method as the click listener for every listed id. An id added here needs a
     * matching case below.
     */
    @Event(value = {R.id.img_left_btn, R.id.tv_right_btn, R.id.btn_recharge, R.id.tv_deposit,
            R.id.btn_refund, R.id.ll_red_packet}, type = View.OnClickListener.class)
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.img_left_btn://头部左按钮
                finish();
                break;
            case R.id.tv_right_btn://头部右按钮
                Intent intent = new Intent();
                intent.setClass(this, StatementAty.class);
                startActivity(intent);
                break;
            case R.id.btn_recharge://充值
                Intent intent_top_up = new Intent();
                intent_top_up.setClass(this, RechargeAty.class);
                // Opened for result, so a reply carrying data triggers a reload in
                // onActivityResult.
                startActivityForResult(intent_top_up, TOPUP);
                break;
            case R.id.tv_deposit://缴纳押金
                if (personalinfoEty != null) {
                    // money is the sum of the paid deposit and the scashpledge value, and the paid
                    // deposit is compared against it. Either the hint is shown or the payment
                    // screen is opened with scashpledge.
                    String money = MoneyUtil.moneyAdd(personalinfoEty.getCashpledge(), personalinfoEty.getScashpledge());
                    String cashpledge = personalinfoEty.getCashpledge();
                    if (MoneyUtil.moneyComp(cashpledge, money)) {
                        HintDialog hintdialog = HintDialog.newInstance("您已缴纳押金");
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        hintdialog.show(ft, "df");
                    } else {
                        Intent intent_pay_deposit = new Intent();
                        intent_pay_deposit.setClass(this, PayCashpledgeAty.class);
                        intent_pay_deposit.putExtra("scashpledge", personalinfoEty.getScashpledge());
                        startActivityForResult(intent_pay_deposit, TOPUP);
                    }
                }
                break;
            case R.id.btn_refund://退押金
                if (personalinfoEty != null) {
                    String money = MoneyUtil.moneyAdd(personalinfoEty.getCashpledge(), personalinfoEty.getScashpledge());
                    String cashpledge = personalinfoEty.getCashpledge();
                    // Uses the same comparison as the label in processinfo. When it is false, the
                    // button reads 缴纳押金 and goes straight to payment.
                    if (!MoneyUtil.moneyComp(cashpledge, "0.00",1)){//缴纳押金
                        Intent pintent = new Intent();
                        pintent.setClass(this,PayCashpledgeAty.class);
                        pintent.putExtra("scashpledge",personalinfoEty.getScashpledge());
                        startActivityForResult(pintent,TOPUP);
                    }else {//退押金
                        // When this comparison is true, the refund confirmation opens with
                        // dialogtype 1. Otherwise a top-up prompt naming the formatted sum opens
                        // with dialogtype 2.
                        if (MoneyUtil.moneyComp(cashpledge, money)) {//退押金
                            dialogtype = 1;
                            devicenumberDialog = DevicenumberDialog.newInstance("静候花开，等待归期。", "铁心离开", "选择留下", 15);
                            devicenumberDialog.Setistener(this);
                            // The dialog is not cancelable, so it only closes through the two
                            // button callbacks, which keeps dialogtype and the dialog in step.
                            devicenumberDialog.setCancelable(false);
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            devicenumberDialog.show(ft, "df");
                        } else {//补足押金
                            dialogtype = 2;
                            devicenumberDialog = DevicenumberDialog.newInstance(String.format("押金不足%s元，是否先补足押金，然后再进行退押金操作", MoneyUtil.formatMoney(money)), "取消", "确定", 12);
                            devicenumberDialog.Setistener(this);
                            devicenumberDialog.setCancelable(false);
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            devicenumberDialog.show(ft, "df");
                        }

                    }
                }
                break;
        }
    }

    /*
    退押金
     */
    private void RefundMoney() {
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams params = new RequestParams("http://203.0.113.10/json/user/refund.aspx");
        params.setConnectTimeout(10 * 1000);
        params.addBodyParameter("memberid", memberid);
        // The progress dialog always opens here, even during a refresh, because this request is
        // started from a dialog choice.
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this, "请稍后!");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                progressDialog.DisMiss();
                Log.e("押金", s);
                refundMoneyEty = new Gson().fromJson(s, RefundMoneyEty.class);
                // processrefund runs only on success, and an error shows only the failure toast.
                processrefund();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(MyPurseAty.this, getString(R.string.fail));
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
     * 处理退押金的请求的数据
     */
    private void processrefund() {
        if (refundMoneyEty != null) {
            // The delayed autoRefresh fires onRefreshBegin, which reloads balances without a
            // progress dialog. This lets the screen show the new deposit after the hint.
            ultra_ptr_frame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ultra_ptr_frame.autoRefresh();
                }
            }, 100);
            // The hint shows whatever message the server returned, whether the refund succeeded or
            // not.
            HintDialog hintdialog = HintDialog.newInstance(refundMoneyEty.getMsg());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            hintdialog.show(ft, "df");
        }
    }

    @Override
    public void LiftButtonClick() {
        devicenumberDialog.dismiss();
        if (dialogtype == 1) {
            RefundMoney();
        }
    }

    @Override
    public void RightButtonClick() {
        devicenumberDialog.dismiss();
        // Opened with startActivity and not for result, so onActivityResult never sees it and the
        // wallet is not reloaded on return from this path.
        if (dialogtype == 2) {
            Intent intent = new Intent();
            intent.setClass(this, PayCashpledgeAty.class);
            intent.putExtra("scashpledge", personalinfoEty.getScashpledge());
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TOPUP:
                // A screen that returns without data causes no reload.
                if (data != null) {
                    GetPersonalInfo();
                }
                break;
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull-down only starts when the content is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // This request runs while isRefreshing is true, so it skips the progress dialog, and
        // closeDialog then ends the refresh.
        GetPersonalInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics agent's onResume and onPause calls must stay paired in these lifecycle
        // methods for session timing.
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
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
