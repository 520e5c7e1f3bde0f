/*
 * Shows the user's current flower-sharing order and lets them return the flower. On creation it
 * reads the bankcard extra and fetches the order details for the controller's member id. It then
 * fills the views or, on a failure reply, shows the message and closes. The return button opens a
 * confirmation dialog that calls back through the MenuDialogListener methods, and confirming sends
 * the return request with the member id and bankcard. A successful return opens MyOrderDetailsAty
 * for the returned order and closes this screen.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.dialog.DevicenumberDialog;
import com.cynolia.flowerlease.dialog.ProgressDialog;
import com.cynolia.flowerlease.entity.OrderDetailsEty;
import com.cynolia.flowerlease.entity.ReturnFlowerEty;
import com.cynolia.flowerlease.utils.DateUtil;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements the dialog listener so the confirmation dialog's two buttons call back into this
 * activity.
 */
public class ReturnFlowerAty extends AppCompatActivity implements DevicenumberDialog.MenuDialogListener{
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;

    @ViewInject(R.id.view_head)
    private View view_head;

    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;

    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;

    @ViewInject(R.id.ll_group)
    private LinearLayout ll_group;

    @ViewInject(R.id.tv_name)
    private TextView tv_name;

    @ViewInject(R.id.tv_fcodeout)
    private TextView tv_fcodeout;

    @ViewInject(R.id.tv_duration)
    private TextView tv_duration;

    @ViewInject(R.id.tv_price)
    private TextView tv_price;

    @ViewInject(R.id.tv_pay_time)
    private TextView tv_pay_time;

    @ViewInject(R.id.tv_pay_type)
    private TextView tv_pay_type;

    @ViewInject(R.id.img_pic)
    private ImageView img_pic;

    @ViewInject(R.id.tv_namesout)
    private TextView tv_namesout;

    @ViewInject(R.id.tv_twopudate)
    private TextView tv_twopudate;

    @ViewInject(R.id.tv_serialnumber)
    private TextView tv_serialnumber;

    /**
     * Kept as a field so both dialog callbacks can dismiss the instance shown last.
     */
    private DevicenumberDialog devicenumberDialog;

    /**
     * Details from the last reply; null until the details request returns.
     */
    private OrderDetailsEty orderDetailsEty;

    /**
     * Created and shown in GetOrderDetails; every callback of both requests dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Bank card passed in by the caller; it is forwarded unchanged to the return request and on to
     * the next screen.
     */
    private String bankcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_flower_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        x.view().inject(this);
        initview();
    }

    private void initview() {
        // Null when the caller supplied no such extra.
        bankcard = getIntent().getStringExtra("bankcard");
        tv_titlebar_name.setText("我的共享花卉");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
        GetOrderDetails();
    }

    //通过网络请求获取共享中花卉的订单详情
    private void GetOrderDetails() {
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams params = new RequestParams("http://203.0.113.10/json/order/details.aspx");
        // 10000 ms connect timeout; a failed connection ends in onError, which here only hides the
        // dialog.
        params.setConnectTimeout(10000);
        params.addQueryStringParameter("memberid", memberid);
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this, "请稍后!");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                progressDialog.DisMiss();
                Log.e("订单详情", s);
                // An empty body parses to null, and processorderdetails then leaves the screen
                // unchanged.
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
                progressDialog.DisMiss();
            }
        });
    }

    //解析订单详情,并显示到相应控件上
    private void processorderdetails() {
        // res 1 means success. A failure reply hides the content, shows the server message and
        // closes the screen; a null reply does nothing.
        if (orderDetailsEty == null || 1 != orderDetailsEty.getRes()) {
            if (orderDetailsEty != null) {
                ll_group.setVisibility(View.GONE);
                T.show(this, orderDetailsEty.getMsg());
                finish();
            }
        } else {
            ll_group.setVisibility(View.VISIBLE);
            // All fields are set in one try. If a date fails to parse, the fields set before it
            // keep their new values and the rest stay as in the layout.
            try {
                // Set before any date parsing, so the serial number shows even when a date is
                // malformed.
                tv_serialnumber.setText(String.format("订单号;\t%s", orderDetailsEty.getSerialnumber()));
                // Echopudate is parsed here with the time, and again below as a date only, for the
                // end of the duration range.
                String twopudate = DateUtil.dateToString(DateUtil.parseStringToDate(orderDetailsEty.getEchopudate()), "yyyy.MM.dd HH:mm");
                tv_twopudate.setText(twopudate);
                x.image().bind(img_pic, orderDetailsEty.getImg());
                tv_name.setText(orderDetailsEty.getFlowersname());
                tv_fcodeout.setText(orderDetailsEty.getFcodeout());
                String out = DateUtil.dateToString(DateUtil.parseStringToDate(orderDetailsEty.getOutpudate()), "yyyy.MM.dd");
                String echo = DateUtil.dateToString(DateUtil.parseStringToDate(orderDetailsEty.getEchopudate()), "yyyy.MM.dd");
                // Example: the result is the five-character label, a tab, then "<out>-<echo>";
                // GetDurationSpannable styles the first five characters as the label.
                String str_duration = String.format("共享时长:\t%s-%s", out, echo);
                tv_duration.setText(GetDurationSpannable(str_duration));
                // The label before the tab is exactly five characters, matching the fixed index 5
                // in GetMoneySpannable; changing the text means changing that index.
                String money = String.format("订单金额:\t¥%s", orderDetailsEty.getPrice());
                tv_price.setText(GetMoneySpannable(money));
                String paydate = DateUtil.dateToString(DateUtil.parseStringToDate(orderDetailsEty.getPaydate()), "yyyy.MM.dd HH:mm");
                tv_pay_time.setText(paydate);
                tv_namesout.setText(orderDetailsEty.getNamesout());
                tv_pay_type.setText(orderDetailsEty.getTypename());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    //设置标题栏的尺寸
    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        // Same sizing rule as the register screen: 64 dp with view_head shown from KitKat, 40 dp
        // with it hidden before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int h = ScreenSize.dip2px(this, 64);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
        } else {
            view_head.setVisibility(View.GONE);
            int h = ScreenSize.dip2px(this, 40);
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
        }
        rl_titlebar.setLayoutParams(layoutParams);
    }

    @Event(type = View.OnClickListener.class,value = {R.id.img_left_btn,R.id.btn_return})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.img_left_btn:
                finish();
                break;
            case R.id.btn_return:
                //显示归还花卉确认对话框
                devicenumberDialog = DevicenumberDialog.newInstance("是否归还花卉!", "取消", "归还", 15);
                devicenumberDialog.Setistener(this);
                // Not cancellable, so the dialog closes only through LiftButtonClick or
                // RightButtonClick.
                devicenumberDialog.setCancelable(false);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                devicenumberDialog.show(ft, "df");
                break;
        }
    }

    //请求归还花卉的通信
    private void ReturnFlower() {
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams params = new RequestParams("http://203.0.113.10/json/flow/opens1.aspx");
        params.setConnectTimeout(10000);
        params.addQueryStringParameter("memberid", memberid);
        params.addQueryStringParameter("bankcard", bankcard);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                progressDialog.DisMiss();
                Log.e("归还订单的详情", s);
                ReturnFlowerEty returnFlowerEty = new Gson().fromJson(s, ReturnFlowerEty.class);
                processreturn(returnFlowerEty);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(ReturnFlowerAty.this, getString(R.string.fail));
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

    //解析归还花卉返回的结果
    private void processreturn(ReturnFlowerEty returnFlowerEty) {
        // 1 means success. Otherwise the message is shown, or nothing when the reply is null, and
        // the user stays on this screen.
        if (returnFlowerEty == null || 1 != returnFlowerEty.getRes()) {
            if (returnFlowerEty != null) {
                T.show(this, returnFlowerEty.getMsg());
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(this,MyOrderDetailsAty.class);
            // The new order id and isbackhome true go to the details screen. bankcard passes
            // through String.valueOf, so a missing extra arrives there as the text "null".
            intent.putExtra("id",returnFlowerEty.getOrderid());
            intent.putExtra("isbackhome",true);
            intent.putExtra("bankcard",String.valueOf(bankcard));
            startActivity(intent);
            // Finishing after startActivity takes this screen off the back stack.
            finish();
        }
    }

    //设置金额样式的显示
    private SpannableString GetMoneySpannable(String money) {
        // Index 5 splits the label from the value. For a 9-character string such as the label, a
        // tab, ¥ and 12, range 0-5 is the dark 13 dp label and 5-9 is pink 12 dp. Sizes go through
        // dip2px because AbsoluteSizeSpan takes pixels here.
        SpannableString money_spanna = new SpannableString(money);
        money_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")),
                0,
                5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        money_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 13)),
                0,
                5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        money_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#E86387")),
                5,
                money.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        money_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 12)),
                5,
                money.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return money_spanna;
    }

    //设置共享时长样式的显示
    private SpannableString GetDurationSpannable(String duration) {
        // Same split as GetMoneySpannable but with a grey value part; the duration text must also
        // start with a five-character label.
        SpannableString duration_spanna = new SpannableString(duration);
        duration_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")),
                0,
                5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        duration_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 13)),
                0,
                5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        duration_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#9A9A9A")),
                5,
                duration.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        duration_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 12)),
                5,
                duration.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return duration_spanna;
    }

    @Override
    public void LiftButtonClick() {
        // The left button only closes the dialog; nothing is sent.
        devicenumberDialog.dismiss();
    }

    @Override
    public void RightButtonClick() {
        // The dialog is closed before the return request starts.
        devicenumberDialog.dismiss();
        ReturnFlower();
    }

    @Override
    public void onResume() {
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
        super.onDestroy();
        // Pairs with pushActivity in onCreate.
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
