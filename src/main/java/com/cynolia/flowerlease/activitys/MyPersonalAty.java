/*
 * Shows and edits the signed-in member's profile: nickname, phone, gender, birthday, favourite
 * flower colour, favourite flower and avatar. On start it fetches the profile from the server, and
 * processinfo copies it into the text views. Each editable row opens either a bottom dialog with
 * NumberPickerView wheels or another screen. onValueChange records the wheel positions in fields,
 * and the dialog's complete button in onClick reads them and passes one value to UpdateInfo. The
 * avatar goes through permission checks, then gallery or camera, a crop and compression before
 * upload. processevpi writes a value back to the screen only after the server reports success.
 */
package com.cynolia.flowerlease.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.dialog.ProgressDialog;
import com.cynolia.flowerlease.entity.EvpiEty;
import com.cynolia.flowerlease.entity.FlowerListEty;
import com.cynolia.flowerlease.entity.PersonalinfoEty;
import com.cynolia.flowerlease.utils.DateUtil;
import com.cynolia.flowerlease.utils.PictureUtil;
import com.cynolia.flowerlease.utils.SDPath;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.cynolia.flowerlease.views.CircleImageView;
import com.cynolia.flowerlease.views.NumberPickerView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements OnClickListener for buttons inside dialogs that are inflated at run time and so are
 * not bound by injection, and OnValueChangeListener so that one callback can follow every picker
 * wheel.
 */
public class MyPersonalAty extends AppCompatActivity implements View.OnClickListener , NumberPickerView.OnValueChangeListener{


    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;//标题栏

    @ViewInject(R.id.view_head)
    private View view_head;//标题栏顶部视图

    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;//标题栏左边按钮

    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;//标题

    @ViewInject(R.id.img_head)
    private CircleImageView img_head;//头像

    /**
     * Shared by the gender, birthday, colour and flower dialogs: each Show method replaces it with
     * a new dialog, and the matching complete button in onClick dismisses whichever one was shown
     * last.
     */
    private Dialog popdialog;
    /**
     * Reassigned each time its dialog is inflated; onValueChange tells the wheels apart by view
     * id, not by these references.
     */
    private NumberPickerView picker_gender,picker_month,picker_day,picker_like,picker_color;//选择器

    @ViewInject(R.id.tv_name)
    private TextView tv_name;//昵称

    @ViewInject(R.id.tv_birthday)
    private  TextView tv_birthday;//生日

    @ViewInject(R.id.tv_sex)
    private  TextView tv_sex;//性别

    @ViewInject(R.id.tv_color)
    private TextView tv_color;//喜爱的鲜花颜色

    @ViewInject(R.id.tv_loveflowersv)
    private TextView tv_loveflowersv;//喜爱的鲜花

    @ViewInject(R.id.tv_mobile)
    private TextView tv_mobile;//手机号码

    /**
     * Index into gender, 0 for 男 and 1 for 女; SetGenderData sets it from the current text,
     * onValueChange updates it, and the gender complete button reads it.
     */
    private int sexindex;//性别选择索引
    private String[] gender;
    private NumberPickerView picker_year;//选择器
    /**
     * Year labels from DateUtil; onValueChange maps a year wheel index back to its label through
     * this list.
     */
    private List<String> years;
    private String[] months,dates;
    /**
     * Current wheel labels, each still ending in 年, 月 or 日; RefreshDays and the birthday complete
     * button remove those suffixes before using the numbers.
     */
    private String curyear,curmonth,curdate;
    private String[] flowercolor;
    /**
     * flowernewVal indexes flowercolor; flowerlikeVal indexes both flowerlike and flowerListEty's
     * elements, which SetLikeData builds in the same order.
     */
    private int flowernewVal,flowerlikeVal;
    private  ProgressDialog progressDialog;
    private EvpiEty evpiEty;
    private Dialog photodialog;
    /**
     * Target file for both camera capture and crop; it must keep its value from the moment an
     * intent is started until onActivityResult handles codes 11 and 12.
     */
    private Uri imageUri;//图片地址
    private PersonalinfoEty personalinfoEty;
    /**
     * Cached flower list; OnClick reuses it and fetches it again only when it is missing, failed
     * or empty.
     */
    public FlowerListEty flowerListEty;
    private String[] flowerlike;
    /**
     * Name of the chosen flower, kept because the update request sends the flower id and
     * processevpi needs the name to show after success.
     */
    private String flowername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_personal_aty);
        //判断版本
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Makes the status bar translucent; SetTitleBarSize then enlarges the title bar so
            // that its content sits below the status bar.
            SetState.setTranslucentStatus(this);
        }
        // Registers with the app's activity stack; onDestroy removes this same instance.
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        // Must run before initview, because injection fills the view fields and the @Event click
        // binding that initview and later code rely on.
        x.view().inject(this);
        initview();
    }

    private void initview() {
        tv_titlebar_name.setText("我的资料");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
        // Called last so that the request starts after the title bar is set up; results arrive
        // asynchronously on the callback.
        GetPersonalInfo();
    }


    /*
    *获取用户信息
    * */
    private void GetPersonalInfo() {
        // The member id comes from the application controller and identifies whose profile is
        // loaded.
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams params = new RequestParams("http://203.0.113.17/json/user/info.aspx");
        params.setConnectTimeout(10000);
        // Sent as query string parameters of a GET, together with a fixed device type.
        params.addQueryStringParameter("memberid",memberid);
        params.addQueryStringParameter("devicetype","android");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("个人资料",result);
                // The raw JSON is parsed into PersonalinfoEty and stored in a field, so that
                // processinfo can read it.
                personalinfoEty = new Gson().fromJson(result,PersonalinfoEty.class);
                processinfo();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On network or server errors only a generic failure toast appears, and the views
                // keep their layout defaults.
                T.show(MyPersonalAty.this,getString(R.string.fail));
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
     * 显示用户信息
     * */
    private void processinfo() {
        // A res of 1 marks success; only then are the fields copied into the views, and the avatar
        // URL is loaded asynchronously by the xUtils image loader.
        if(personalinfoEty!=null&& 1==personalinfoEty.getRes()){
            x.image().bind(img_head,personalinfoEty.getImg());
            tv_name.setText(personalinfoEty.getName());
            tv_mobile.setText(personalinfoEty.getPhone());
            tv_sex.setText(personalinfoEty.getSex());
            tv_color.setText(personalinfoEty.getLovecolor());
            tv_loveflowersv.setText(personalinfoEty.getLoveflowersv());
            tv_birthday.setText(personalinfoEty.getBirthday());
        }else if(personalinfoEty!=null){
            T.show(this,personalinfoEty.getMsg());
        }
    }


    /*
  *
  * 设置标题栏高度
  * */
    private  void  SetTitleBarSize(){
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        int h = 0;
        // From KitKat on, the status bar is translucent, so the bar is 64dp tall and view_head is
        // shown to fill the area under the status bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            h = ScreenSize.dip2px(this, 64.0F);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
        } else {
            // Before KitKat there is no overlap, so the padding view is hidden and the bar is
            // 40dp.
            view_head.setVisibility(View.GONE);
            h = ScreenSize.dip2px(this, 40.0F);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
        }
        // The layout params are assigned again so that the new height takes effect.
        rl_titlebar.setLayoutParams(layoutParams);
    }



    /**
     * xUtils binds this method as the click handler for the listed view ids during x.view().inject
     * in onCreate.
     */
    @Event(value = {R.id.ll_gender,R.id.ll_edit_name,R.id.ll_birthday,R.id.ll_color,R.id.ll_takerush,R.id.img_head,R.id.img_left_btn},type = View.OnClickListener.class)
    private void OnClick(View v) {
        switch (v.getId()){
            case R.id.img_left_btn:
                finish();
                break;
            case R.id.ll_gender:
                ShowGender();
                break;
            case R.id.ll_edit_name:
                Intent intent = new Intent();
                intent.setClass(this,EditPersonalAty.class);
                // Passes the trimmed nickname now shown; the edit screen's reply comes back under
                // request code 14 in onActivityResult.
                intent.putExtra("nickname",tv_name.getText().toString().trim());
                startActivityForResult(intent,14);
                break;
            case R.id.ll_birthday:
                ShowTimeDialog();
                break;
            case R.id.ll_color:
                Showflowercolor();
                break;
            case R.id.ll_takerush:
                // The list is fetched only when there is no usable cache; otherwise the picker
                // opens at once from the cached elements.
                if(flowerListEty==null|| 1!=flowerListEty.getRes()||flowerListEty.getElements().isEmpty()){
                    GetFlowerList();
                }else{
                    ShowFlowerLike();
                }
                break;
            case R.id.img_head:
                SelectHead();
                break;
        }
    }

    /*
  * 获取花卉列表
  * */
    private void GetFlowerList() {
        RequestParams params = new RequestParams("http://203.0.113.17/json/flower/list.aspx");
        params.setConnectTimeout(10000);
        // A new progress dialog per request; the callbacks below close this instance.
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this,"请稍后!");
        params.addQueryStringParameter("types","2");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("花卉列表",result);
                progressDialog.DisMiss();
                // Stored in the public cache field so that later taps on the row can skip the
                // request.
                flowerListEty = new Gson().fromJson(result,FlowerListEty.class);
                // processflower opens the picker only on a successful, non-empty list.
                processflower();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(MyPersonalAty.this,getString(R.string.fail));
                Log.e("error","error:" + throwable.getMessage());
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


    private void processflower() {
        // Checking for a non-empty list here, and in OnClick, ensures that SetLikeData never
        // builds a picker from zero items.
        if(flowerListEty!=null&& 1==flowerListEty.getRes()&&flowerListEty.getElements().size()>0){
            ShowFlowerLike();
        }else if(flowerListEty!=null){
            // Any other parsed reply shows the server message and leaves the dialog closed.
            T.show(this,flowerListEty.getMsg());
        }
    }

    /**
     * 选择喜欢的鲜花
     * */
    private void ShowFlowerLike() {
        View view = getLayoutInflater().inflate(R.layout.dialog_flowerlike_choose, null);
        picker_like = (NumberPickerView)view.findViewById(R.id.picker_like);
        // The complete button reports to this activity's onClick, which reads flowerlikeVal.
        view.findViewById(R.id.btn_flowerlike_complete).setOnClickListener(this);
        picker_like.setOnValueChangedListener(this);
        SetLikeData();
        popdialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        popdialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = popdialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the full display height places the dialog at the bottom of the screen, full
        // width and as tall as its content.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popdialog.onWindowAttributesChanged(wl);
        // Tapping outside closes the dialog without sending anything, because only the complete
        // button calls UpdateInfo.
        popdialog.setCanceledOnTouchOutside(true);
        popdialog.show();
    }

    private void SetLikeData() {
        // Builds flowerlike in the same order as elements, so that one index selects both the
        // label and the element whose id is later sent.
        List<FlowerListEty.ElementsBean> elements = flowerListEty.getElements();
        flowerlike = new String[elements.size()];
        for (int i = 0; i < elements.size(); i++) {
            flowerlike[i] = elements.get(i).getFlowername();
        }
        picker_like.setDisplayedValues(flowerlike);
        picker_like.setMinValue(0);
        // The maximum is the last index; callers ensure at least one element, so it is never below
        // 0.
        picker_like.setMaxValue(flowerlike.length - 1);
        // flowerlikeVal is set here as well as on wheel changes, so pressing complete without
        // scrolling sends the preselected flower.
        flowerlikeVal = GetFlowerLikeIndex();
        picker_like.setValue(flowerlikeVal);
    }
    /*
    * 获取鲜花索引
    * */
    private int GetFlowerLikeIndex() {
        // Finds the current favourite's position by exact text match; with labels such as 玫瑰 and
        // 百合 and a current text of 百合 it returns 1, and unmatched or empty text gives 0, the first
        // flower.
        String str_likeflower = tv_loveflowersv.getText().toString().trim();
        int index = 0;
        for (int i = 0; i < flowerlike.length; i++) {
            if(TextUtils.equals(flowerlike[i],str_likeflower)){
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * 选择时间弹框
     * */

    private void  ShowTimeDialog(){
        View view = getLayoutInflater().inflate(R.layout.dialog_time_choose, null);
        picker_year = (NumberPickerView)view.findViewById(R.id.picker_year);
        picker_month = (NumberPickerView)view.findViewById(R.id.picker_month);
        picker_day = (NumberPickerView)view.findViewById(R.id.picker_day);
        view.findViewById(R.id.btn_time_complete).setOnClickListener(this);
        // All three wheels share onValueChange, which tells them apart by id.
        picker_year.setOnValueChangedListener(this);
        picker_month.setOnValueChangedListener(this);
        picker_day.setOnValueChangedListener(this);
        // initTime runs before the dialog is shown, so that the wheels and the cur fields are in
        // step when the user first sees them.
        initTime();
        popdialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        popdialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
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

    private void initTime(){
        Calendar ca=Calendar.getInstance();
        int  year = ca.get(Calendar.YEAR);
        // Calendar months are 0-based, so January is 0; the label adds 1.
        int  month = ca.get(Calendar.MONTH);
        curyear = year+"年";
        curmonth = (month+1)+"月";
        // The day always starts at 1日, matching day index 0 set below, not today's date.
        curdate = 1+"日";
        years = DateUtil.GetYear(year);
        int size = years.size();
        String[] arr = years.toArray(new String[size]);
        months = DateUtil.GetMonths();
        // The day count for the current year and month decides how many day labels exist before
        // any wheel moves.
        int daysOfMonth = DateUtil.getDaysOfMonth(year, month);
        dates = GetDatenumber(daysOfMonth);
        // The year wheel starts at the position of this year's label in the DateUtil list.
        setData(picker_year,0,size-1,years.indexOf(year+"年"),arr);
        // The 0-based Calendar month is used directly as the month wheel index, so index 0 is the
        // first label from DateUtil.GetMonths.
        setData(picker_month,0,months.length-1,month,months);
        setData(picker_day,0,dates.length-1,0,dates);
    }
    /** 按所选年月重建天数,并保留滚轮所示的那天 */
    private void RefreshDays() {
        // Passes the year and month as text with their suffixes removed, so a month label 3月
        // becomes "3".
        int daysOfMonth = DateUtil.getDaysOfMonth(curyear.replace("年", ""), curmonth.replace("月", ""));
        dates = GetDatenumber(daysOfMonth);
        // Swaps the wheel's labels for the new month length instead of rebuilding the dialog.
        picker_day.refreshByNewDisplayedValues(dates);
        // Reads the wheel's position after the refresh, so curdate names the day the wheel now
        // shows in the new array.
        curdate = dates[picker_day.getValue()];
    }

    @NonNull
    private String[] GetDatenumber(int daysOfMonth) {
        // Builds one label per day, so 28 gives "1日" through "28日"; 0 gives an empty array.
        String[] date = new String[daysOfMonth];
        for (int i = 0; i < daysOfMonth; i++) {
            date[i] = String.format("%s日", i + 1);
        }
        return date;
    }

    /**
     * Applies the labels, the index range and the selected index in one call, for the year, month
     * and day wheels.
     */
    private void setData(NumberPickerView picker,int minValue,int maxValue,int value,String[] values) {
        picker.setDisplayedValues(values);
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
    }

    /**
     * 选择喜欢的鲜花颜色值弹框
     */
    private void Showflowercolor() {
        View view = getLayoutInflater().inflate(R.layout.dialog_flowercolor_choose, null);
        picker_color = (NumberPickerView)view.findViewById(R.id.picker_color);
        view.findViewById(R.id.btn_flowercolor_complete).setOnClickListener(this);
        picker_color.setOnValueChangedListener(this);
        SetColorData();
        popdialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        popdialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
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

        // The six colour labels are fixed here, and the chosen label text itself is what gets sent
        // to the server.
        flowercolor = new String[]{"蓝色", "粉色", "绿色", "白色", "黄色","红色"};
        picker_color.setDisplayedValues(flowercolor);
        picker_color.setMinValue(0);
        picker_color.setMaxValue(flowercolor.length - 1);
        // flowernewVal is set before any scroll, so pressing complete at once sends the
        // preselected colour.
        flowernewVal = GetFlowerIndex();
        picker_color.setValue(flowernewVal);
    }


    private int GetFlowerIndex() {
        // Exact match against the current colour text: 白色 gives 3, while empty or unknown text
        // falls back to 0, 蓝色.
        String str_color = tv_color.getText().toString().trim();
        int index = 0;
        for(int i=0;i<flowercolor.length;i++){
            if(TextUtils.equals(flowercolor[i],str_color)){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 显示选择性别弹框
     */

    private void  ShowGender(){
        View view = getLayoutInflater().inflate(R.layout.dialog_gender_choose, null);
        picker_gender = (NumberPickerView)view.findViewById(R.id.picker_gender);
        view.findViewById(R.id.btn_pop_complete).setOnClickListener(this);
        picker_gender.setOnValueChangedListener(this);
        SetGenderData();
        popdialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        popdialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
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

    private void SetGenderData() {

        // Read before the picker is filled, to preselect the current gender.
        String str_gender = tv_sex.getText().toString().trim();
        gender = new String[]{"男","女"};
        picker_gender.setDisplayedValues(gender);
        picker_gender.setMinValue(0);
        picker_gender.setMaxValue(gender.length - 1);
        // Only 女 selects index 1; every other text, including empty, selects 男.
        sexindex = TextUtils.equals("女",str_gender) ? 1 : 0;
        picker_gender.setValue(sexindex);
    }


    /***
     * 选择相册或相机弹框
     */
    private void SelectHead() {
        //判断系统版本以确定权限问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, storage write permission is checked at run time before the avatar
            // dialog opens.
            int checkCallPhonePermission_weite_external_storage = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkCallPhonePermission_weite_external_storage != PackageManager.PERMISSION_GRANTED) {
                // Request code 101 resumes in onRequestPermissionsResult, which opens the dialog
                // if permission is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},101);
            } else {
                showheaddialog();
            }
        } else {
            showheaddialog();
        }
    }

    /**
     * 显示头像选择
     */
    private void showheaddialog() {
        // The gallery, photo and cancel buttons all go to onClick; photodialog is a separate field
        // so that it does not replace popdialog.
        View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        view.findViewById(R.id.gallery).setOnClickListener(this);
        view.findViewById(R.id.photo).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        photodialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        photodialog.setContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = photodialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        photodialog.onWindowAttributesChanged(wl);
        photodialog.setCanceledOnTouchOutside(true);
        photodialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_flowerlike_complete:
                // Each complete button closes the picker dialog first; the request then runs under
                // its own progress dialog.
                popdialog.dismiss();
                // flowerlikeVal indexes elements directly because flowerlike was built from them
                // in the same order; the id is sent and the name is kept for display.
                flowername = flowerListEty.getElements().get(flowerlikeVal).getFlowername();
                String flowerid = flowerListEty.getElements().get(flowerlikeVal).getId();
                UpdateInfo("flower",flowerid,5);
                break;
            case R.id.btn_pop_complete:
                popdialog.dismiss();
                // Sends the label text, 男 or 女, not the index.
                UpdateInfo("sex",gender[sexindex],2);
                break;
            case R.id.btn_time_complete:
                popdialog.dismiss();
                // Strips the suffixes and joins them with dashes, so a month 3月 and a day 5日 give
                // "<year>-3-5"; the month and day are not zero-padded.
                UpdateInfo("birthday",String.format("%s-%s-%s",curyear.replace("年",""),curmonth.replace("月",""),curdate.replace("日","")),4);
                break;
            case R.id.btn_flowercolor_complete:
                popdialog.dismiss();
                // Sends the colour label chosen by the wheel.
                UpdateInfo("color",flowercolor[flowernewVal],3);
                break;
            case R.id.cancel:
                photodialog.dismiss();
                break;
            case R.id.gallery:
                photodialog.dismiss();
                selectedgallery();
                break;
            case R.id.photo:
                photodialog.dismiss();
                // The camera needs run-time permission from Android M on; request code 102 resumes
                // in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                    if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},102);
                    } else {
                        selectedpictures();
                    }
                } else {
                    selectedpictures();
                }
                break;
        }
    }

    private void selectedgallery() {
        // Opens the system picker for images in external media storage; the result comes back as
        // request code 10.
        Intent i = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 10);
    }

    /**
     * 选择照片
     */
    private void selectedpictures() {
        // A timestamp makes the file name, so each capture gets its own file in the app's SD path.
        String priname = (String) DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA));
        File picture = new File(SDPath.getSDPath(this), priname + ".jpg");
        // Kept in imageUri because the camera writes to this file rather than returning it, and
        // code 11 needs the path.
        imageUri = Uri.fromFile(picture);
        Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
        camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Request code 11 is handled in onActivityResult.
        startActivityForResult(camera, 11);
    }

    /**
     * *裁剪图片方法实现
     *
     * @param uri
     * @param outputUri
     */

    private void cropImageUri(Uri uri, Uri outputUri) {

        // Asks the system crop activity for a square crop (aspect 1:1) written as JPEG to
        // outputUri, without returning bitmap data; the result arrives as request code 12.
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", true);

        intent.putExtra("aspectX", 1);

        intent.putExtra("aspectY", 1);

        intent.putExtra("scale", true);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        intent.putExtra("return-data", false);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, 12);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request asks for a single permission, so only the first entry of each array is
        // checked.
        switch (requestCode) {
            case 101:
               if(permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                   if(grantResults[0]!= PackageManager.PERMISSION_GRANTED){
                       T.show(this,"很遗憾你把存储权限禁用了。请务必开启存储权限享受我们提供的服务吧。");
                   }else{
                       // Storage granted: continues to the avatar source dialog, the same step
                       // SelectHead would have taken.
                       showheaddialog();
                   }
               }
                break;
            case 102:
                if(permissions[0].equals(Manifest.permission.CAMERA)){
                    if(grantResults[0]== PackageManager.PERMISSION_GRANTED){
                        // Camera granted: continues straight to capture.
                        selectedpictures();
                    }else{
                        T.show(this,"很遗憾你把相机权限禁用了。请务必开启相机权限享受我们提供的服务吧。");
                    }
                }
                break;
            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /*
    * 相册、拍照、裁剪及编辑页面回调
    * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:// 相册选图
                try {
                    // Gallery result: the picked image's Uri is turned into a file path so that
                    // the crop can take a file Uri.
                    Uri localUri = data.getData();
                    String scheme = localUri.getScheme();
                    String imagePath = "";
                    if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                        // 以content://开头的，比如content://media/extenral/images/media/17766
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        Cursor c = getContentResolver().query(localUri, filePathColumns, null, null, null);
                        try {
                            c.moveToFirst();
                            int columnIndex = c.getColumnIndex(filePathColumns[0]);
                            imagePath = c.getString(columnIndex);
                        } finally {
                            // The cursor is closed in finally, even if reading the column throws.
                            c.close();
                        }
                    } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                        imagePath = localUri.getPath();
                    }
                    // The crop writes to a new timestamped file, so the picked image is left
                    // untouched; imageUri names that output for code 12.
                    String priname = (String) DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA));
                    File picfile = new File(SDPath.getSDPath(this), priname + ".jpg");
                    imageUri = Uri.fromFile(picfile);
                    cropImageUri(Uri.fromFile(new File(imagePath)), imageUri);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 11:// 拍照获取图片
                // Camera result: the capture is cropped in place, its input and output are the
                // same file, and only if the file exists.
                File pfile = new File(imageUri.getPath());
                if (pfile.exists()) {
                    cropImageUri(imageUri, imageUri);
                }
                break;
            case 12:// 裁剪后压缩并上传头像
                try {
                    File file = new File(imageUri.getPath());
                    // Uploads only when the crop reported RESULT_OK and its output file exists.
                    if (resultCode == RESULT_OK && file.exists()) {
                        // The cropped image is loaded scaled down through PictureUtil, then saved
                        // as JPEG at quality 90 under a small_ prefix, so X.jpg becomes
                        // small_X.jpg.
                        Bitmap bm = PictureUtil.getSmallBitmap(file.getPath());
                        File files = new File(SDPath.getSDPath(this), "small_"
                                + file.getName());
                        FileOutputStream fos = new FileOutputStream(files);
                        String path;
                        // If compression reports failure, the full cropped file is uploaded
                        // instead.
                        if (bm.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                            path = files.getPath();
                        } else {
                            path = file.getPath();
                        }
                        // The stream is closed before upload so the file is complete on disk.
                        fos.close();
                        // Type 6 makes UpdateInfo send the file as multipart.
                        UpdateInfo("faceimg", path, 6);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                // Reads the flower name and id from the result extras and sends the id as a type 5
                // update, as the picker path does.
                if(data!=null){
                    flowername = data.getStringExtra("flowername");
                    String flowerid = data.getStringExtra("flowerid");
                    UpdateInfo("flower",flowerid,5);
                }
                break;
            case 14:
                if(data!=null){
                    // Nickname returned by the edit screen started with code 14; it is sent as a
                    // type 1 update.
                    String nickname = data.getStringExtra("nickname");
                    UpdateInfo("name",nickname,1);
                }
                break;
        }
    }


    /**
     * 用户信息修改
     * */
    private void UpdateInfo(String key, final String value, final int type) {
        // Sends one field per call; key is the server's field name and type selects both the body
        // format and what processevpi updates.
        String memberid = MyApplicaction.getController().getMemberid();
        RequestParams params = new RequestParams("http://203.0.113.17/Json/user/evpi.aspx");
        params.setConnectTimeout(10000);
        // Only type 6, the avatar, treats value as a local file path and posts it as a multipart
        // file part; every other type posts value as plain text.
        if(type==6) {
            params.setMultipart(true);
            params.addBodyParameter(key, new File(value));
        }else {
            params.addBodyParameter(key, value);
        }
        // memberid is added for every type, so the server knows whose profile to change.
        params.addBodyParameter("memberid", memberid);
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this,"请稍后!");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("修改资料",result);
                // Stored in a field for processevpi; value and type are final so the anonymous
                // callback can capture them.
                evpiEty = new Gson().fromJson(result,EvpiEty.class);
                processevpi(value,type);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressDialog.DisMiss();
                T.show(MyPersonalAty.this,getString(R.string.fail));
            }

            @Override
            public void onCancelled(CancelledException e) {
                progressDialog.DisMiss();
            }

            @Override
            public void onFinished() {
                // onFinished also runs after success, so it is the place that closes the progress
                // dialog on that path.
                progressDialog.DisMiss();
            }
        });

    }

    /**
     * 显示修改结果
     * */
    private void processevpi(final String value,final  int type) {
        // The type codes are 1 name, 2 sex, 3 colour, 4 birthday, 5 flower, 6 avatar, and the
        // screen changes only when res is 1.
        if(evpiEty!=null&&1==evpiEty.getRes()){
            switch (type) {
                case 1:
                    tv_name.setText(value);
                    // The new name is stored both in the application controller and in the
                    // flowerlease preferences, so other screens see it.
                    MyApplicaction.getController().setName(value);
                    SharedPreferences preferences_name = getSharedPreferences("flowerlease", MODE_PRIVATE);
                    SharedPreferences.Editor editor_name = preferences_name.edit();
                    editor_name.putString("name",value);
                    // commit writes synchronously, so the new value is on disk before the next
                    // statement.
                    editor_name.commit();
                    break;
                case 4:
                    tv_birthday.setText(value);
                    break;
                case 2:
                    tv_sex.setText(value);
                    break;
                case 3:
                    tv_color.setText(value);
                    break;
                case 5:
                    // Shows flowername because value for this type is the flower id.
                    tv_loveflowersv.setText(flowername);
                    break;
                case 6:
                    // Uses the image URL returned by the server, not the local file that was
                    // uploaded, for the view, the controller and the saved preference.
                    x.image().bind(img_head,evpiEty.getFaceimg());
                    MyApplicaction.getController().setFaceimg(evpiEty.getFaceimg());
                    SharedPreferences preferences = getSharedPreferences("flowerlease", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("faceimg",evpiEty.getFaceimg());
                    editor.commit();
                    break;
            }
        }else if(evpiEty!=null){
            // A failed res shows the server message and leaves every view unchanged.
            T.show(this,evpiEty.getMsg());
        }
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
           // Picker ids let one callback serve all six wheels; each case only records the new
           // index or label for the complete buttons to read.
           switch (picker.getId()){
               case R.id.picker_year:
                   // A year change can change the length of the current month, so days are
                   // rebuilt.
                   curyear = years.get(newVal);
                   // 二月的天数随年份变化
                   RefreshDays();
                   break;
               case R.id.picker_month:
                   curmonth = months[newVal];
                   // A month change rebuilds the day labels to that month's length.
                   RefreshDays();
                   break;
               case R.id.picker_gender:
                   sexindex = newVal;
                   break;
               case R.id.picker_day:
                   // dates is the array currently shown on the day wheel, so newVal is within its
                   // range.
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
    public void onResume() {
        super.onResume();
        // Reports the resume to the Umeng analytics agent; onPause reports the matching pause.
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
        // Removes this activity from the stack it joined in onCreate.
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
