/*
 * Collects optional profile fields (nickname, gender, birthday, a colour label and a liked flower)
 * and posts them with the member id received in the launching Intent. Each chooser row opens a
 * bottom sheet holding one or more NumberPickerView wheels. This activity listens to all wheels
 * and to each sheet's complete button, so the pickers write indices or labels into shared fields
 * and the complete button copies them into the visible TextViews. Saving reads those TextViews
 * back, and a successful save or the skip button returns RESULT_OK. The flower list is fetched
 * over HTTP on first use and cached for later openings.
 */
package com.cynolia.flowerlease.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.dialog.ProgressDialog;
import com.cynolia.flowerlease.entity.EvpiEty;
import com.cynolia.flowerlease.entity.FlowerListEty;
import com.cynolia.flowerlease.utils.DateUtil;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.cynolia.flowerlease.views.NumberPickerView;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 完善资料
 *
 */
public class PerfectingInfoAty extends AppCompatActivity implements View.OnClickListener, NumberPickerView.OnValueChangeListener {


    /**
     * The annotated view fields stay null until onCreate runs the injection step, so nothing may
     * read them before that.
     */
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.tv_right_btn)
    private TextView tv_right_btn;
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.tv_gender)
    private TextView tv_gender;
    @ViewInject(R.id.tv_birthday)
    private TextView tv_birthday;
    @ViewInject(R.id.tv_color)
    private TextView tv_color;
    @ViewInject(R.id.tv_flowername)
    private TextView tv_flowername;
    @ViewInject(R.id.tv_nickname)
    private TextView tv_nickname;
    @ViewInject(R.id.view_head)
    private View view_head;

    /**
     * The picker fields are replaced each time their sheet is inflated. popdialog always holds the
     * most recently built sheet, which is the one each complete button dismisses.
     */
    private NumberPickerView picker_gender;
    private NumberPickerView picker_year;
    private Dialog popdialog;
    private NumberPickerView picker_color;

    /**
     * gender, flowercolor and flowerlike are label arrays; sexindex, flowernewVal and
     * flowerlikeVal below are positions into them that onClick uses to pick the committed label.
     */
    private String[] gender;
    private List<String> years;
    private String memberid;
    private String[] flowercolor;
    private String[] months;
    /**
     * The date parts keep their suffixed labels from the wheels; the suffixes are stripped only
     * when the birthday text is built.
     */
    private String curyear;
    private String curmonth;
    private String curdate;
    private String[] dates;
    private EvpiEty evpiEty;
    private ProgressDialog progressDialog;
    /**
     * The id sent as the "flower" parameter; it is set only by choosing a flower, never by typing,
     * and stays null until then.
     */
    private String flowerid;
    /**
     * Cached list response, reused by later openings of the flower chooser while it is valid and
     * non-empty.
     */
    private FlowerListEty flowerListEty;
    private NumberPickerView picker_like;
    private String[] flowerlike;
    private int flowerlikeVal;
    private int sexindex;
    private int flowernewVal;
    private NumberPickerView picker_day;
    private NumberPickerView picker_month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before injection, since the annotated fields are looked up
        // in it.
        setContentView(R.layout.activity_perfecting_info_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            SetState.setTranslucentStatus(this);
        }
        //将Activity加入管理集合
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        x.view().inject(this);
        // Runs last because it uses the injected views.
        initview();

    }

    private void initview() {
        // Read once here and sent unconditionally with every save request.
        memberid = getIntent().getStringExtra("memberid");
        tv_titlebar_name.setText("我的资料");
        tv_right_btn.setText("跳过");
        tv_right_btn.setVisibility(View.VISIBLE);
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        // SetTitleBarSize relies on the same KitKat test as the translucent status bar set in
        // onCreate.
        SetTitleBarSize();
    }

    /**
     * 设置标题栏大小
     */
    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 64dp against 40dp below KitKat: the extra 24dp and the visible view_head leave room
            // under the translucent status bar.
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
     * Handles the rows of the page; the sheets' complete buttons go to onClick further down
     * instead.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.img_left_btn, R.id.tv_right_btn, R.id.ll_gender, R.id.ll_birthday, R.id.ll_color,
            R.id.ll_takerush, R.id.ll_edit_name, R.id.btn_save})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.img_left_btn:
                // No setResult here, so the caller sees the default RESULT_CANCELED, unlike skip
                // and a successful save, which both return RESULT_OK.
                finish();
                break;
            case R.id.tv_right_btn:
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.ll_gender:
                ShowGender();
                break;
            case R.id.ll_birthday:
                ShowTimeDialog();
                break;
            case R.id.ll_color:
                Showflowercolor();
                break;

            case R.id.ll_takerush:
                // Refetches when nothing is cached or the cached reply had res other than 1 or no
                // elements; otherwise the cached list opens the sheet without a request.
                if (flowerListEty == null || 1 != flowerListEty.getRes() || flowerListEty.getElements().isEmpty()) {
                    GetFlowerList();
                } else {
                    ShowFlowerLike();
                }
                break;
            case R.id.ll_edit_name:
                Intent intent = new Intent();
                intent.putExtra("nickname", tv_nickname.getText().toString().trim());
                intent.setClass(this, EditPersonalAty.class);
                // Request code 14 is matched in onActivityResult, which copies the edited nickname
                // back into tv_nickname.
                startActivityForResult(intent, 14);
                break;
            case R.id.btn_save:

                // Does not check for empty fields; EvpiInfo leaves blank ones out of the request.
                EvpiInfo();
                break;
        }
    }

    /**
     * 显示喜欢的花
     */

    private void ShowFlowerLike() {
        View view = getLayoutInflater().inflate(R.layout.dialog_flowerlike_choose, null);
        picker_like = (NumberPickerView) view.findViewById(R.id.picker_like);
        view.findViewById(R.id.btn_flowerlike_complete).setOnClickListener(this);
        picker_like.setOnValueChangedListener(this);
        // Must run after picker_like is assigned, since it fills that picker.
        SetLikeData();

        popdialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        popdialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = popdialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The vertical offset is the full display height, which pushes the sheet as low as the
        // window allows; together with the animation style it acts as a bottom sheet.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popdialog.onWindowAttributesChanged(wl);
        // Tapping outside dismisses without committing, so the TextView keeps its previous value
        // even though the index field may already have moved.
        popdialog.setCanceledOnTouchOutside(true);
        popdialog.show();

    }


    /**
     * Only reached after the list was checked as non-empty, so the max value is at least 0.
     * flowerlike is built in element order, so flowerlikeVal indexes both the labels and
     * getElements().
     */
    private void SetLikeData() {
        List<FlowerListEty.ElementsBean> elements = flowerListEty.getElements();
        flowerlike = new String[elements.size()];
        for (int i = 0; i < elements.size(); i++) {
            flowerlike[i] = elements.get(i).getFlowername();
        }

        picker_like.setDisplayedValues(flowerlike);
        picker_like.setMinValue(0);
        picker_like.setMaxValue(flowerlike.length - 1);
        flowerlikeVal = GetFlowerLikeIndex();
        picker_like.setValue(flowerlikeVal);
    }


    /**
     * flowerlike 默认值
     */
    private int GetFlowerLikeIndex() {

        // Preselects the flower already shown. With no match, as with an empty label on first
        // opening, index 0 is used.
        String str_likeflower = tv_flowername.getText().toString().trim();
        int index = 0;
        for (int i = 0; i < flowerlike.length; i++) {
            if (TextUtils.equals(flowerlike[i], str_likeflower)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 获取花卉列表
     */
    private void GetFlowerList() {
        RequestParams requestParams = new RequestParams("http://203.0.113.10/json/flower/list.aspx");
        requestParams.setConnectTimeout(10000);
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this, "请稍后!");
        // types is fixed to "2" for this flower list request.
        requestParams.addQueryStringParameter("types", "2");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                progressDialog.DisMiss();
                // The parsed reply replaces any earlier cache, including a failed one, which the
                // next tap on the row then retries.
                flowerListEty = new Gson().fromJson(s, FlowerListEty.class);
                processflower();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(PerfectingInfoAty.this, getString(R.string.fail));
            }

            @Override
            public void onCancelled(CancelledException e) {
                progressDialog.DisMiss();
            }

            @Override
            public void onFinished() {
                // onFinished also dismisses, covering each of the other outcomes.
                progressDialog.DisMiss();
            }
        });
    }

    /**
     * 处理花卉
     */

    private void processflower() {
        // Opens the sheet only when res is 1 and elements exist; otherwise the server's msg goes
        // to T.show, and a null parse shows nothing.
        if (flowerListEty != null && 1 == flowerListEty.getRes() && flowerListEty.getElements().size() > 0) {
            ShowFlowerLike();
        } else {
            if (null != flowerListEty) {
                T.show(this, flowerListEty.getMsg());
            }
        }
    }

    /**
     * 完善资料
     */
    private void EvpiInfo() {
        // All values come from the TextViews, so only choices committed with a complete button or
        // returned by the nickname editor are saved.
        String name = tv_nickname.getText().toString().trim();
        String sex = tv_gender.getText().toString().trim();
        String birthday = tv_birthday.getText().toString().trim();
        String color = tv_color.getText().toString().trim();
        RequestParams requestParams = new RequestParams("http://203.0.113.10/Json/user/evpi.aspx");
        requestParams.setConnectTimeout(10000);
        requestParams.addBodyParameter("memberid", memberid);

        // Blank fields are left out of the request rather than sent empty.
        if (!TextUtils.isEmpty(name)) {
            requestParams.addBodyParameter("name", name);
        }
        if (!TextUtils.isEmpty(sex)) {
            requestParams.addBodyParameter("sex", sex);
        }
        if (!TextUtils.isEmpty(birthday)) {
            requestParams.addBodyParameter("birthday", birthday);
        }
        if (!TextUtils.isEmpty(color)) {
            requestParams.addBodyParameter("color", color);
        }

        // Sends the flower id, not the displayed flower name.
        if (!TextUtils.isEmpty(flowerid)) {
            requestParams.addBodyParameter("flower", flowerid);
        }

        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this, "请稍后!");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("完善资料", s);
                evpiEty = new Gson().fromJson(s, EvpiEty.class);
                // onSuccess does not dismiss the progress dialog; onFinished does.
                processevpi();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("完善资料", "error:" + throwable.getMessage());
                progressDialog.DisMiss();
                T.show(PerfectingInfoAty.this, getString(R.string.fail));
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

    private void processevpi() {
        // Only res 1 counts as success. The trimmed nickname is then stored on the application
        // controller before returning RESULT_OK.
        if (evpiEty != null && 1 == evpiEty.getRes()) {
            String name = tv_nickname.getText().toString().trim();
            MyApplicaction.getController().setName(name);
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            if (null != evpiEty) {
                // A failed save keeps the page open with its values, so the user can retry.
                T.show(this, evpiEty.getMsg());
            }
        }
    }

    /**
     * 显示花的颜色
     */
    private void Showflowercolor() {
        View view = getLayoutInflater().inflate(R.layout.dialog_flowercolor_choose, null);
        picker_color = (NumberPickerView) view.findViewById(R.id.picker_color);
        view.findViewById(R.id.btn_flowercolor_complete).setOnClickListener(this);
        picker_color.setOnValueChangedListener(this);
        // Fills picker_color, so it must follow the findViewById above.
        SetColorData();

        popdialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        popdialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = popdialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popdialog.onWindowAttributesChanged(wl);
        popdialog.setCanceledOnTouchOutside(true);
        popdialog.show();
    }


    private void SetColorData() {
        // A fixed list of colour labels; the chosen label text itself is what gets posted as
        // "color".
        flowercolor = new String[]{"蓝色", "粉色", "绿色", "白色", "黄色", "红色"};
        picker_color.setDisplayedValues(flowercolor);
        picker_color.setMinValue(0);
        picker_color.setMaxValue(flowercolor.length - 1);
        // Restores the colour already shown, or index 0 when none matches.
        flowernewVal = GetFlowerIndex();
        picker_color.setValue(flowernewVal);
    }

    /**
     * 花的颜色默认值
     */
    private int GetFlowerIndex() {
        String str_color = tv_color.getText().toString().trim();
        int index = 0;
        for (int i = 0; i < flowercolor.length; i++) {
            if (TextUtils.equals(flowercolor[i], str_color)) {
                index = i;
                break;
            }
        }

        return index;
    }


    /**
     * 设置日期
     */
    private void ShowTimeDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_time_choose, null);
        picker_year = (NumberPickerView) view.findViewById(R.id.picker_year);
        picker_month = (NumberPickerView) view.findViewById(R.id.picker_month);
        picker_day = (NumberPickerView) view.findViewById(R.id.picker_day);
        view.findViewById(R.id.btn_time_complete).setOnClickListener(this);
        picker_year.setOnValueChangedListener(this);
        picker_month.setOnValueChangedListener(this);
        picker_day.setOnValueChangedListener(this);
        // Must run after all three pickers are found, since it fills them.
        initTime();

        popdialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        popdialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = popdialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popdialog.onWindowAttributesChanged(wl);
        popdialog.setCanceledOnTouchOutside(true);
        popdialog.show();
    }

    /**
     * 初始化日期
     */
    private void initTime() {
        int minYear, maxYear, minMonth, maxMonth;
        int arrysize;
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so month is both the wheel index and one less than the
        // label: a value of 2 yields curmonth "3月" and selects index 2.
        int month = ca.get(Calendar.MONTH);
        curyear = year + "年";
        curmonth = month + 1 + "月";
        // The day wheel starts at index 0, matching the "1日" default stored here.
        curdate = "1日";
        years = DateUtil.GetYear(year);//获取年的数据
        arrysize = years.size();
        String[] arr_years = new String[arrysize];
        arr_years = years.toArray(arr_years);
        minYear = 0;
        maxYear = arr_years.length - 1;

        months = DateUtil.GetMonths();//获取月份数据
        minMonth = 0;
        maxMonth = months.length - 1;
        // Here the 0-based month is passed as an int, while RefreshDays passes the 1-based label
        // number as a string.
        int days = DateUtil.getDaysOfMonth(year, month);//获取当前月份能设置的天数
        dates = GetDatenumber(days);

        // The year wheel is positioned by finding the current year's label in the list;
        // List.indexOf returns -1 if absent.
        setData(picker_year, minYear, maxYear, years.indexOf(year + "年"), arr_years);
        setData(picker_month, minMonth, maxMonth, month, months);
        setData(picker_day, 0, dates.length - 1, 0, dates);
    }

    /**
     * Rebuilds the day labels for the chosen year and month, so the day wheel holds 28 to 31
     * entries, and keeps the day the wheel shows. curyear and curmonth must keep their "年"/"月"
     * suffixes here, since they are stripped before the lookup.
     */
    private void RefreshDays() {
        int days = DateUtil.getDaysOfMonth(curyear.replace("年", ""), curmonth.replace("月", ""));
        dates = GetDatenumber(days);
        picker_day.refreshByNewDisplayedValues(dates);
        curdate = dates[picker_day.getValue()];
    }

    /**
     * 获取时间选择天数
     */
    private String[] GetDatenumber(int days) {
        // Builds labels "1日" to "N日"; days 30 gives 30 entries ending "30日", and 0 gives an empty
        // array.
        String[] date = new String[days];
        for (int i = 0; i < days; i++) {
            date[i] = String.format("%s日", i + 1);
        }
        return date;
    }

    /**
     * 设置数据
     */
    private void setData(NumberPickerView picker, int min, int max, int value, String[] str) {
        // Value is set last so it is applied after the range it must fall within.
        picker.setDisplayedValues(str);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
    }

    /**
     * 显示性别
     */
    private void ShowGender() {
        View view = getLayoutInflater().inflate(R.layout.dialog_gender_choose, null);
        picker_gender = (NumberPickerView) view.findViewById(R.id.picker_gender);
        view.findViewById(R.id.btn_pop_complete).setOnClickListener(this);
        picker_gender.setOnValueChangedListener(this);
        SetGenderData();

        popdialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        popdialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = popdialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popdialog.onWindowAttributesChanged(wl);
        popdialog.setCanceledOnTouchOutside(true);
        popdialog.show();
    }

    /**
     * 性别的默认值
     */
    private void SetGenderData() {
        String str_gender = tv_gender.getText().toString().trim();
        gender = new String[]{"男", "女"};

        picker_gender.setDisplayedValues(gender);
        picker_gender.setMinValue(0);
        picker_gender.setMaxValue(gender.length - 1);
        // Any label other than the second gender label, including an empty one, preselects index
        // 0.
        sexindex = (TextUtils.equals("女", str_gender)) ? 1 : 0;
        picker_gender.setValue(sexindex);
    }


    /**
     * Each complete button dismisses the sheet and copies the value last recorded by
     * onValueChange, or the preselected default if the wheel was never moved.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_flowercolor_complete:
                popdialog.dismiss();
                tv_color.setText(flowercolor[flowernewVal]);
                break;
            case R.id.btn_pop_complete:
                popdialog.dismiss();
                tv_gender.setText(gender[sexindex]);
                break;
            case R.id.btn_time_complete:
                popdialog.dismiss();
                // Removes the suffixes: labels Y年, M月 and D日 become "Y-M-D", with no zero padding.
                tv_birthday.setText(String.format("%s-%s-%s", curyear.replace("年", ""),
                        curmonth.replace("月", ""), curdate.replace("日", "")));
                break;

            case R.id.btn_flowerlike_complete:
                popdialog.dismiss();
                tv_flowername.setText(flowerlike[flowerlikeVal]);
                // Same index as the label, since flowerlike mirrors getElements() in order.
                flowerid = flowerListEty.getElements().get(flowerlikeVal).getId();
                break;
        }
    }

    /**
     * All wheels share this listener, so the picker's view id selects which state field changes.
     */
    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        switch (picker.getId()) {

            case R.id.picker_gender:
                sexindex = newVal;
                break;
            case R.id.picker_year:
                // newVal indexes years, the list the year wheel's labels were copied from.
                curyear = years.get(newVal);
                Log.e("年", curyear);
                // 二月的天数随年份变化
                RefreshDays();
                break;
            case R.id.picker_month:
                // The month label replaces curmonth before RefreshDays reads it to recount the
                // days.
                curmonth = months[newVal];
                Log.e("月", curmonth);
                RefreshDays();
                break;
            case R.id.picker_day:
                // Only the day wheel needs no recount; its label is stored directly.
                curdate = dates[newVal];
                break;
            case R.id.picker_color:
                flowernewVal = newVal;
                break;
            case R.id.picker_like:
                flowerlikeVal = newVal;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 13 carries a flower name and id; a null Intent, returned when the child
            // set no result, leaves the fields unchanged.
            case 13:
                if (null != data) {
                    String flowername = data.getStringExtra("flowername");
                    flowerid = data.getStringExtra("flowerid");
                    tv_flowername.setText(flowername);
                }
                break;
            case 14:
                if (null != data) {
                    String nickname = data.getStringExtra("nickname");
                    tv_nickname.setText(nickname);
                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics agent is called in pairs from onResume and onPause.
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
        // Matches the pushActivity in onCreate, so the manager drops this activity once it is
        // destroyed.
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
