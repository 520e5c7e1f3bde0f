/*
 * Lets the user file an appeal against an order whose id arrives in the "id" intent extra, with a
 * reason picked from a server list, a text description and up to three pictures. Tapping the
 * reason label fetches the reason list unless it has already loaded successfully, then opens a
 * wheel dialog; wheel changes update allegeindex and the complete button copies the chosen cause
 * into the label. Pictures are added and removed through SelectPicAdp and the picture selector's
 * activity result. Submitting checks for a reason index and non-blank text, posts everything as
 * one multipart request, and closes the activity when the server answers res 1.
 */
package com.cynolia.flowerlease.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.adapter.SelectPicAdp;
import com.cynolia.flowerlease.dialog.ProgressDialog;
import com.cynolia.flowerlease.entity.AddrepairsEty;
import com.cynolia.flowerlease.entity.AllegelistEty;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.SpacesItemDecoration;
import com.cynolia.flowerlease.utils.T;
import com.cynolia.flowerlease.views.NumberPickerView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderAppealAty extends AppCompatActivity implements View.OnClickListener, NumberPickerView.OnValueChangeListener, SelectPicAdp.OnRecyclerViewListener, TextWatcher {
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recycler_view;
    @ViewInject(R.id.tv_count)
    private TextView tv_count;
    @ViewInject(R.id.edt_content)
    private EditText edt_content;
    @ViewInject(R.id.tv_reason)
    private TextView tv_reason;

    private SelectPicAdp selectPicAdp;
    /**
     * Wheel inside the current reason dialog; replaced each time Showallege inflates a new one.
     */
    private NumberPickerView picker_allege;
    private Dialog popdialog;
    /**
     * Reason list from the server. After a successful load it is reused, so later taps reopen the
     * dialog without a request; it is fetched again while null or while its res is not 1.
     */
    private AllegelistEty allegelistEty;
    /**
     * Holds the index of the chosen reason in allegelistEty's elements, or -1 while none is
     * chosen. Opening the picker sets it to the cause the wheel shows; onValueChange follows the wheel.
     */
    private int allegeindex = -1;
    /**
     * Reassigned for each request, so the callbacks dismiss the most recent one.
     */
    private ProgressDialog progressDialog;
    /**
     * Order id from the intent, sent as the "id" field of the appeal.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_appeal_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(OrderAppealAty.this);
        }
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        x.view().inject(this);
        initview();
    }

    private void initview() {
        id = getIntent().getStringExtra("id");
        // The activity itself listens to the text so it can update the character counter.
        edt_content.addTextChangedListener(this);
        tv_titlebar_name.setText("申诉");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // A horizontal list holds the picture items; SelectPicAdp supplies them and reports taps
        // to onItemClick.
        recycler_view.addItemDecoration(new SpacesItemDecoration(this, 2));
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_view.setLayoutManager(linearLayoutManager);
        selectPicAdp = new SelectPicAdp(this);
        selectPicAdp.setOnRecyclerViewListener(this);
        recycler_view.setAdapter(selectPicAdp);
    }


    /**
     * Sets the title bar to 64 dp with view_head shown on KitKat and later, where the status bar
     * is translucent, otherwise to 40 dp with view_head hidden.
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
     * xUtils binds this method to the back button, the reason label and the submit button.
     */
    @Event(value = {R.id.img_left_btn, R.id.tv_reason, R.id.btn_submit}, type = View.OnClickListener.class)
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.img_left_btn:
                this.finish();
                break;
            case R.id.tv_reason:
                // A list that loaded successfully is reused; otherwise it is fetched, and
                // processallege opens the dialog once it arrives.
                if (allegelistEty != null && 1 == allegelistEty.getRes()) {
                    Showallege();
                } else {
                    Getallegelist();
                }
                break;
            case R.id.btn_submit:
                SubmitAppeak();
                break;
        }
    }

    //提交申诉
    private void SubmitAppeak() {
        // Trimmed, so a description of only spaces counts as empty.
        String str_content = edt_content.getText().toString().trim();
        // allegeindex stays -1 until the reason dialog has been opened once, so both a reason and
        // a description are required.
        if (allegeindex > -1 && !TextUtils.isEmpty(str_content)) {
            String memberid = MyApplicaction.getController().getMemberid();
            RequestParams params = new RequestParams("http://203.0.113.17/json/allege/add.aspx");
            // Multipart lets the picture files travel in the same body as the text fields.
            params.setMultipart(true);
            params.addBodyParameter("memberid", memberid);
            params.addBodyParameter("id", id);
            // The cause text of the chosen element is sent, looked up by allegeindex.
            params.addBodyParameter("cause", allegelistEty.getElements().get(allegeindex).getCause());
            params.addBodyParameter("text", str_content);
            List<String> picpath = selectPicAdp.getPicpath();
            // Each picture is added under the same "img1" name, one part per file; with no
            // pictures no file part is added.
            for (int i = 0; i < picpath.size(); i++) {
                params.addBodyParameter("img1", new File(picpath.get(i)));
            }
            progressDialog = new ProgressDialog();
            progressDialog.ShowDialog(this, "正在申诉中!");
            // Every callback, including onFinished, dismisses the progress dialog, so it closes
            // whatever the outcome.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    progressDialog.DisMiss();
                    AddrepairsEty appealety = new Gson().fromJson(result, AddrepairsEty.class);
                    processappeal(appealety);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    progressDialog.DisMiss();
                    T.show(OrderAppealAty.this, getString(R.string.fail));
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
        } else {
            // The reason is checked first, so with neither filled in only the reason message
            // appears.
            if (allegeindex < 0) {
                T.show(this, "请选择申诉原因");
            } else if (TextUtils.isEmpty(str_content)) {
                T.show(this, "请输入申诉说明");
            }
        }
    }

    /**
     * Shows the server's message for any parsed response and leaves the screen only when res is 1,
     * so on other results the user can correct the form and submit again.
     */
    private void processappeal(AddrepairsEty appealety) {
        if (appealety != null) {
            T.show(this, appealety.getMsg());
        }
        if (appealety != null && 1 == appealety.getRes()) {
            finish();
        }
    }

    //获取申诉原因
    private void Getallegelist() {
        // No parameters are sent; the whole reason list comes back in one response.
        RequestParams params = new RequestParams("http://203.0.113.17/Json/allege/list.aspx");
        progressDialog = new ProgressDialog();
        progressDialog.ShowDialog(this, "请稍后!");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                progressDialog.DisMiss();
                // Stored even when res is not 1, in which case the next tap on the label fetches
                // again.
                allegelistEty = new Gson().fromJson(result, AllegelistEty.class);
                processallege();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.DisMiss();
                T.show(OrderAppealAty.this, getString(R.string.fail));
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

    /**
     * Opens the dialog on success; otherwise shows the server message, or nothing when the
     * response did not parse to an object.
     */
    private void processallege() {
        if (allegelistEty != null && 1 == allegelistEty.getRes()) {
            Showallege();
        } else {
            if (allegelistEty != null) {
                T.show(this, allegelistEty.getMsg());
            }
        }
    }

    //申诉原因弹出框
    private void Showallege() {
        // Each call inflates a new dialog and wheel, sends the complete button to onClick and
        // wheel changes to onValueChange, and fills the wheel through SetAllegeData.
        View view = getLayoutInflater().inflate(R.layout.dialog_allege_choose, null);
        picker_allege = (NumberPickerView) view.findViewById(R.id.picker_allege);
        view.findViewById(R.id.btn_pop_complete).setOnClickListener(this);
        picker_allege.setOnValueChangedListener(this);
        SetAllegeData();
        // Shown as a full-width sheet at the bottom of the screen; touching outside cancels it
        // without copying the cause to the label.
        popdialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        popdialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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

    //设置申诉原因弹框数据源
    private void SetAllegeData() {
        // Picker positions 0..n-1 map directly to the elements, so allegeindex can index the list.
        // With 3 causes the range is 0–2.
        List<AllegelistEty.ElementsBean> elements = allegelistEty.getElements();
        String[] alleges = new String[elements.size()];
        for (int i = 0; i < elements.size(); i++) {
            String cause = elements.get(i).getCause();
            alleges[i] = cause;
        }
        picker_allege.setDisplayedValues(alleges);
        picker_allege.setMinValue(0);
        picker_allege.setMaxValue(alleges.length - 1);
        picker_allege.setValue(0);
        // Reopening the dialog therefore resets the choice to the first cause, while tv_reason
        // keeps the earlier pick until complete is tapped.
        allegeindex = picker_allege.getValue();
    }

    @Override
    public void onClick(View view) {
        // Handles only the dialog's complete button; the other views go through the @Event OnClick
        // method.
        switch (view.getId()) {
            case R.id.btn_pop_complete:
                // The label shows the cause on the wheel.
                popdialog.dismiss();
                if (allegeindex > -1) {
                    tv_reason.setText(allegelistEty.getElements().get(allegeindex).getCause());
                }
                break;
        }
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        switch (picker.getId()) {
            case R.id.picker_allege:
                // newVal is the wheel position, which equals the element index because the wheel
                // starts at 0.
                allegeindex = newVal;
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The last item is treated as the add tile and any other as a picture to delete. The
        // number still allowed is 4 minus the item count: at 2 items the gallery allows 2 more,
        // and at 4 or more items count is 0 or less and the limit message shows.
        if (position == selectPicAdp.getItemCount() - 1) {
            int count = 4 - selectPicAdp.getItemCount();
            if (count > 0) {
                // The selector returns its picks through onActivityResult with CHOOSE_REQUEST.
                PictureSelector.create(OrderAppealAty.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(count)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .previewImage(true)
                        .isCamera(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            } else {
                T.show(this, "最多只能选择3张图片！");
            }
        } else {
            // Tapping any other item removes that picture path from the adapter.
            selectPicAdp.DelectPicpath(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result with a non-empty list changes the adapter.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
                    if (localMedias != null && localMedias.size() > 0) {
                        selectPicAdp.AddPicpath(localMedias);
                    }
                    break;
            }
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The counter shows the current length over 200, so 37 characters display as "37/200".
        tv_count.setText(String.format("%s/200", s.length()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking pairs this call with the one in onPause.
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
        // Removes the entry pushed in onCreate.
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
