/*
 * Shows one flower-sharing order fetched from the server and routes the user to the next step for
 * it. onCreate injects the views and calls initview, which reads the intent extras, may show a
 * result dialog and then calls GetOrderDetails. That request is parsed into orderDetailsEty;
 * processorderdetails fills the views from it, and OnClick later reads it to choose between
 * renewing and appealing. In every request a non-empty serialnumber is sent instead of id.
 * ShutdownDialog reports back through CloseLattice and Reported. The share and return actions wait
 * on runtime permissions, with request codes 123 and 100 resolved in onRequestPermissionsResult.
 */
package com.cynolia.flowerlease.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.dialog.HintDialog;
import com.cynolia.flowerlease.dialog.ProgressDialog;
import com.cynolia.flowerlease.dialog.ShutdownDialog;
import com.cynolia.flowerlease.entity.CabinetstaticEty;
import com.cynolia.flowerlease.entity.OrderDetailsEty;
import com.cynolia.flowerlease.entity.ShareEty;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.cynolia.flowerlease.utils.DateUtil;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.text.ParseException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 订单详情
 */
public class MyOrderDetailsAty extends AppCompatActivity implements PtrHandler, ShutdownDialog.MenuDialogListener {
    /**
     * Order id from the intent; it is sent to the server only while serialnumber is empty.
     */
    private String id;
    /**
     * When the intent sets this flag, the back arrow is hidden, a dialog is shown on entry, and
     * both the right button and the back key go to FlowershareAty instead of the previous screen.
     */
    private boolean isbackhome;
    /**
     * Order serial number from the intent; when it is not empty it replaces id as the query key in
     * GetOrderDetails and RequestCabinetstatic.
     */
    private String serialnumber;
    /**
     * Read from the intent only in the isbackhome branch of initview, and passed on only by
     * RequestCabinetstatic.
     */
    private String bankcard;
    /**
     * Last parsed order response; it stays null until the first GetOrderDetails success, and
     * OnClick reads its status and ids for the right button.
     */
    private OrderDetailsEty orderDetailsEty;
    /**
     * Each request assigns a new ProgressDialog here, and that request's callbacks dismiss
     * whatever instance the field holds when they run.
     */
    private ProgressDialog progressDialog;
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.img_right_btn)
    private ImageView img_right_btn;

    @ViewInject(R.id.ultra_ptr_frame)
    private PtrClassicFrameLayout ultra_ptr_frame;
    @ViewInject(R.id.ll_restitution)
    private LinearLayout ll_restitution;
    @ViewInject(R.id.tv_serialnumber)
    private TextView tv_serialnumber;
    @ViewInject(R.id.tv_status)
    private TextView tv_status;
    @ViewInject(R.id.img_pic)
    private ImageView img_pic;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_duration)
    private TextView tv_duration;
    @ViewInject(R.id.namestwo)
    private TextView namestwo;
    @ViewInject(R.id.tv_fcodetwo)
    private TextView tv_fcodetwo;
    @ViewInject(R.id.tv_twoccode)
    private TextView tv_twoccode;
    @ViewInject(R.id.tv_twopudate)
    private TextView tv_twopudate;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_pay_time)
    private TextView tv_pay_time;
    @ViewInject(R.id.tv_namesout)
    private TextView tv_namesout;
    @ViewInject(R.id.tv_pay_type)
    private TextView tv_pay_type;

    @ViewInject(R.id.tv_pay_money)
    private TextView tv_pay_money;

    @ViewInject(R.id.tv_coupons_money)
    private TextView tv_coupons_money;

    @ViewInject(R.id.btn_lift)
    private Button btn_lift;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    /**
     * Created only when isbackhome is set and isrenewlease is not; processstatic and Reported
     * dismiss it.
     */
    private ShutdownDialog shutdownDialog;
    /**
     * Share payload from GetShareContent, read by processshare.
     */
    private ShareEty shareEty;

    /**
     * The activity is pushed onto the app's activity stack here and popped in onDestroy, so the
     * two must stay paired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_details_aty);

        // The status bar is made translucent from KitKat on; SetTitleBarSize matches this by
        // growing the title bar and showing view_head on the same versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        // Fills every @ViewInject field and binds the @Event OnClick method; this must run before
        // initview, which reads the injected views.
        x.view().inject(this);
        initview();
    }

    private void initview() {
        // A missing "id" extra leaves id null; a missing "isbackhome" extra defaults to false.
        id = getIntent().getStringExtra("id");
        isbackhome = getIntent().getBooleanExtra("isbackhome", false);
        serialnumber = getIntent().getStringExtra("serialnumber");
        // Entry after a cabinet action: the back arrow is hidden and the right button takes the
        // user home until processorderdetails sets the labels again.
        if (isbackhome) {
            img_left_btn.setVisibility(View.GONE);
            btn_lift.setVisibility(View.GONE);
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setText("返回首页");
            bankcard = getIntent().getStringExtra("bankcard");
            // A renewal only gets a plain hint dialog, while every other entry in this branch
            // opens the ShutdownDialog, which can call back into this activity.
            boolean isrenewlease = getIntent().getBooleanExtra("isrenewlease", false);

            if (isrenewlease) {
                HintDialog hintdialog = HintDialog.newInstance("续租成功");
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                hintdialog.show(ft, "df");
            } else {
                // With an empty serialnumber the text asks the user to put the flower into the
                // cell; with a serial number it asks them to take the flower out. In both cases
                // the user is asked to close the door.
                shutdownDialog = ShutdownDialog.newInstance(TextUtils.isEmpty(serialnumber) ? "请将花卉放入格子中\n并关好门" : "请将花卉从格子中取走\n并关好门");
                // Registers this activity so that the dialog's buttons reach CloseLattice and
                // Reported.
                shutdownDialog.Setistener(this);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                shutdownDialog.show(ft, "df");
            }
        } else {
            img_left_btn.setVisibility(View.VISIBLE);
            img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        }
        // Pulling down calls onRefreshBegin, which repeats GetOrderDetails.
        ultra_ptr_frame.setPtrHandler(this);
        tv_titlebar_name.setText("我的共享花卉");
        img_right_btn.setVisibility(View.VISIBLE);
        img_right_btn.setImageResource(R.drawable.sl_share_style);
        SetTitleBarSize();
        GetOrderDetails();
    }

    /**
     * Asks the server about the cabinet cell after the user confirms in ShutdownDialog. It sends
     * the member id from the application controller, bankcard, and either id or serialnumber. The
     * parsed reply goes to processstatic.
     */
    private void RequestCabinetstatic() {
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams params = new RequestParams("http://203.0.113.17/Json/getcabinetstatic.aspx");
        params.addQueryStringParameter("memberid", memberid);
        params.addQueryStringParameter("bankcard", bankcard);
        if (TextUtils.isEmpty(serialnumber)) {
            params.addQueryStringParameter("id", id);
        } else {
            params.addQueryStringParameter("serialnumber", serialnumber);
        }

        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this, "请稍后!");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                progressDialog.DisMiss();
                Log.e("格子状态", s);
                CabinetstaticEty cabinetstaticEty = new Gson().fromJson(s, CabinetstaticEty.class);
                processstatic(cabinetstaticEty);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                // The error toast appears only in the return flow, when serialnumber is empty.
                // Nothing in this callback dismisses shutdownDialog, so it stays on screen after
                // an error.
                if (TextUtils.isEmpty(serialnumber)) {
                    T.show(MyOrderDetailsAty.this, "还花失败，请关好柜门");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                progressDialog.DisMiss();
            }

            // xUtils calls onFinished after success, error or cancel, so DisMiss also runs a
            // second time here.
            @Override
            public void onFinished() {
                progressDialog.DisMiss();
            }
        });
    }

    /**
     * The dialog is dismissed before the null check, so it closes even when Gson returns null, for
     * example for an empty body. The server's msg is then shown as a toast.
     */
    private void processstatic(CabinetstaticEty cabinetstaticEty) {
        shutdownDialog.dismiss();
        if (cabinetstaticEty != null) {
            T.show(this, cabinetstaticEty.getMsg());
        }
    }

    /**
     * Loads the order with a 10-second connect timeout. It is called from initview and again on
     * each pull-to-refresh.
     */
    private void GetOrderDetails() {
        RequestParams params = new RequestParams("http://203.0.113.17/json/order/details.aspx");
        params.setConnectTimeout(10 * 1000);
        if (TextUtils.isEmpty(serialnumber)) {
            params.addQueryStringParameter("id", id);
        } else {
            params.addQueryStringParameter("serialnumber", serialnumber);
        }
        // During a pull-to-refresh the header already shows progress, so a blocking dialog is
        // shown only for the first load.
        if (!ultra_ptr_frame.isRefreshing()) {
            progressDialog = new ProgressDialog();
            progressDialog.ShowDialog(this, "请稍后!");
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("订单详情", s);
                progressDialog.DisMiss();
                // Every callback ends a running refresh; otherwise the pull header would keep
                // spinning.
                if (ultra_ptr_frame.isRefreshing()) {
                    ultra_ptr_frame.refreshComplete();
                }
                orderDetailsEty = new Gson().fromJson(s, OrderDetailsEty.class);
                processorderdetails();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                if (ultra_ptr_frame.isRefreshing()) {
                    ultra_ptr_frame.refreshComplete();
                }
                T.show(MyOrderDetailsAty.this, getString(R.string.fail));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                progressDialog.DisMiss();
                if (ultra_ptr_frame.isRefreshing()) {
                    ultra_ptr_frame.refreshComplete();
                }
            }

            @Override
            public void onFinished() {
                progressDialog.DisMiss();
                if (ultra_ptr_frame.isRefreshing()) {
                    ultra_ptr_frame.refreshComplete();
                }
            }
        });
    }

    /**
     * Renders the order only when res equals 1. The layout depends on statuses: "2" means the
     * flower is still out on loan, and any other value is shown as completed. A ParseException
     * from any DateUtil call skips all the setText calls after it, so those views keep their
     * previous content.
     */
    private void processorderdetails() {
        if (orderDetailsEty != null && 1 == orderDetailsEty.getRes()) {
            try {
                tv_serialnumber.setText(String.format("订单号:\t%s", orderDetailsEty.getSerialnumber()));
                // Active order: the return details block is hidden and the echopudate timestamp is
                // shown. Outside isbackhome, the buttons offer return (btn_lift) and renewal
                // (btn_right), which matches the "2" check in OnClick.
                if (TextUtils.equals("2", orderDetailsEty.getStatuses())) {
                    ll_restitution.setVisibility(View.GONE);
                    tv_status.setText("共享中");
                    tv_status.setTextColor(Color.parseColor("#E86387"));
                    String echopudate = DateUtil.dateToString(DateUtil.parseStringToDate(orderDetailsEty.getEchopudate()), "yyyy.MM.dd HH:mm");
                    tv_twopudate.setText(echopudate);
                    if (isbackhome) {
                        btn_lift.setVisibility(View.GONE);
                        btn_right.setVisibility(View.VISIBLE);
                        btn_right.setText("返回首页");
                    } else {
                        btn_lift.setVisibility(View.VISIBLE);
                        btn_lift.setText("归还");
                        btn_right.setVisibility(View.VISIBLE);
                        btn_right.setText("续租");
                    }
                } else {
                    // Completed order: the twopudate timestamp and the return-cell fields are
                    // shown, and outside isbackhome the right button becomes the appeal action.
                    String twopudate = DateUtil.dateToString(DateUtil.parseStringToDate(orderDetailsEty.getTwopudate()), "yyyy.MM.dd HH:mm");
                    tv_twopudate.setText(twopudate);
                    ll_restitution.setVisibility(View.VISIBLE);
                    tv_status.setText("已完成");
                    tv_status.setTextColor(Color.parseColor("#323232"));
                    namestwo.setText(orderDetailsEty.getNamestwo());
                    tv_fcodetwo.setText(orderDetailsEty.getFcodetwo());
                    tv_twoccode.setText(orderDetailsEty.getTwoccode());
                    if (isbackhome) {
                        btn_lift.setVisibility(View.GONE);
                        btn_right.setVisibility(View.VISIBLE);
                        btn_right.setText("返回首页");
                    } else {
                        btn_lift.setVisibility(View.GONE);
                        btn_right.setVisibility(View.VISIBLE);
                        btn_right.setText("申诉");
                    }
                }
                // xUtils loads the image from the order's img value into img_pic without blocking
                // this method.
                x.image().bind(img_pic, orderDetailsEty.getImg());
                tv_name.setText(orderDetailsEty.getFlowersname());
                // The start date comes from outpudate and the end date from echopudate, each
                // formatted as yyyy.MM.dd. So for a completed order the span still ends at
                // echopudate, not twopudate.
                String sdate = DateUtil.dateToString(DateUtil.parseStringToDate(orderDetailsEty.getOutpudate()), "yyyy.MM.dd");
                String edate = DateUtil.dateToString(DateUtil.parseStringToDate(orderDetailsEty.getEchopudate()), "yyyy.MM.dd");
                // The label before the tab is exactly five characters, which is the fixed split
                // index used by GetDurationSpannable.
                String duration = String.format("共享时长:\t%s-%s", sdate, edate);
                tv_duration.setText(GetDurationSpannable(duration));
                // With a price of "30" the text is the 5-character label, a tab, then "¥30", 9
                // characters in all. GetMoneySpannable styles indices 0–5 as the label and 5–9 as
                // the amount.
                String money = String.format("订单金额:\t¥%s", orderDetailsEty.getPrice());
                tv_price.setText(GetMoneySpannable(money));
                String paydate = DateUtil.dateToString(DateUtil.parseStringToDate(orderDetailsEty.getPaydate()), "yyyy.MM.dd HH:mm");
                tv_pay_time.setText(paydate);
                tv_namesout.setText(orderDetailsEty.getNamesout());
                // Voucher amount and paid amount are shown as the server sends them, after a "¥"
                // and a tab; no arithmetic is done here.
                tv_coupons_money.setText(String.format("¥\t%s", orderDetailsEty.getVoucheramount()));

                tv_pay_money.setText(String.format("¥\t%s", orderDetailsEty.getMoneyes()));
                tv_pay_type.setText(orderDetailsEty.getTypename());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (orderDetailsEty != null) {
            T.show(this, orderDetailsEty.getMsg());
        }
    }

    //设置标题栏
    private void SetTitleBarSize() {
        // The bar is 64dp tall from KitKat on and view_head is shown, because the translucent
        // status bar set in onCreate lets the layout reach under it. Older versions use 40dp and
        // hide view_head. dip2px converts dp to pixels for this device.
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
     * Bound by x.view().inject in onCreate, so this runs only after injection.
     */
    @Event(value = {R.id.img_left_btn, R.id.img_right_btn, R.id.btn_lift, R.id.btn_right}, type = View.OnClickListener.class)
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.img_left_btn:
                // In isbackhome mode the arrow is GONE, and this check keeps finish() limited to
                // the visible arrow.
                if (img_left_btn.getVisibility() == View.VISIBLE) {
                    finish();
                }
                break;
            case R.id.img_right_btn:
                //分享
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION
                            , Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE
                            , Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW,
                            Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};
                    ActivityCompat.requestPermissions(this, mPermissionList, 123);
                } else {
                    GetShareContent();
                }
                break;
            case R.id.btn_lift:
                //归还
                IsCamera();
                break;
            case R.id.btn_right:
                // Same route as onBackPressed in isbackhome mode: open FlowershareAty and finish
                // this screen.
                if (isbackhome) {
                    Intent intent = new Intent();
                    intent.setClass(this, FlowershareAty.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Status "2" opens the payment screen with typeId 4 and the order's serial
                    // number for a renewal. Any other status opens the appeal screen with the
                    // order id. This relies on orderDetailsEty having been loaded.
                    if (TextUtils.equals("2", orderDetailsEty.getStatuses())) {
                        String numbers = orderDetailsEty.getSerialnumber();
                        Intent intent = new Intent();
                        intent.setClass(this, ReturnorReletPayAty.class);
                        intent.putExtra("typeId", 4);  //续租
                        intent.putExtra("serialnumber", numbers);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("id", orderDetailsEty.getId());
                        intent.setClass(this, OrderAppealAty.class);
                        startActivity(intent);
                    }
                }

                break;
        }
    }

    /**
     * Fetches the share text, link and image from the server with no query parameters and a
     * 10-second connect timeout; processshare uses the parsed result.
     */
    private void GetShareContent() {
        RequestParams params = new RequestParams("http://203.0.113.17/json/share.aspx");
        params.setConnectTimeout(10 * 1000);
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this, "请稍后!");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                progressDialog.DisMiss();
                shareEty = new Gson().fromJson(s, ShareEty.class);
                processshare();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(MyOrderDetailsAty.this, getString(R.string.fail));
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
     * Builds a web share whose thumbnail comes from the img URL and whose title, description and
     * link come from shareEty. The share panel offers only WeChat and WeChat Moments. Nothing
     * happens when parsing returned null.
     */
    private void processshare() {
        if (shareEty != null) {
            UMImage image = new UMImage(this, shareEty.getImg());//网络图片
            UMWeb web = new UMWeb(shareEty.getUrls());
            web.setTitle(shareEty.getTitles());//标题
            web.setThumb(image);  //缩略图
            web.setDescription(shareEty.getContext());//描述
            new ShareAction(this).withMedia(web)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).open();
        }
    }

    //判断相机权限
    private void IsCamera() {
        // Return goes through the scan screen, which needs the camera. From M on, a missing grant
        // is requested with code 100 and the flow resumes in onRequestPermissionsResult; otherwise
        // the scan screen opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限
            int checkselfpermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (checkselfpermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
            } else {
                JumpScanCode();
            }
        } else {
            JumpScanCode();
        }
    }

    //跳转扫码界面
    private void JumpScanCode() {
        // Starts ScanCodeAty without extras, and this screen stays on the back stack.
        Intent intent = new Intent();
        intent.setClass(this, ScanCodeAty.class);
        startActivity(intent);
    }

    /**
     * The first 5 characters, the label, are drawn in dark grey at 13dp and the rest in the accent
     * colour at 12dp. The input must be at least 5 characters long, or setSpan throws
     * IndexOutOfBoundsException.
     */
    private SpannableString GetMoneySpannable(String money) {
        SpannableString money_spanna = new SpannableString(money);
        money_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        money_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 13)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        money_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#E86387")), 5, money.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        money_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 12)), 5, money.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return money_spanna;
    }

    /**
     * Same split at index 5 as GetMoneySpannable, but the dates after the label are drawn in light
     * grey at 12dp; the string needs at least 5 characters.
     */
    private SpannableString GetDurationSpannable(String duration) {
        SpannableString duration_spanna = new SpannableString(duration);
        duration_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        duration_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 13)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        duration_spanna.setSpan(new ForegroundColorSpan(Color.parseColor("#9A9A9A")), 5, duration.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        duration_spanna.setSpan(new AbsoluteSizeSpan(ScreenSize.dip2px(this, 12)), 5, duration.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return duration_spanna;
    }

    /**
     * A pull is allowed only when the content cannot scroll further up, so pulling inside a
     * scrolled list does not start a refresh.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        GetOrderDetails();
    }

    /**
     * Code 100 continues the camera flow and code 123 the share flow. Only grantResults[0] is
     * checked, and an empty array, which a cancelled request produces, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    T.show(this, "很遗憾你把相机权限禁用了。请务必开启相机权限享受我们提供的服务吧。");
                } else {
                    JumpScanCode();
                }
                break;
            case 123:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    T.show(this, "请先打开权限");
                } else {
                    GetShareContent();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics tracks the page session, with onResume paired to onPause.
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
        // Removes this activity from the app-wide stack it joined in onCreate.
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }

    //关闭格子
    @Override
    public void CloseLattice() {
        // Called by ShutdownDialog when the user confirms that the cell is closed; the dialog
        // stays open until the cabinet request succeeds.
        RequestCabinetstatic();
    }

    //报修
    @Override
    public void Reported() {
        // Closes the shutdown dialog before opening the malfunction report screen, so it is not
        // left showing behind it.
        shutdownDialog.dismiss();
        Intent intent = new Intent();
        intent.setClass(this, MalfunctionRepairAty.class);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        // Outside isbackhome the normal back navigation applies. In isbackhome mode the previous
        // screens are skipped by opening FlowershareAty and finishing this one.
        if (!isbackhome) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, FlowershareAty.class);
            startActivity(intent);
            finish();
        }
    }
}
