/*
 * Collects a fault report made of a device number, a cause text and photos, and posts it as a
 * multipart form. Photos are picked through PictureSelector; the result arrives in
 * onActivityResult and is appended to the SelectPicAdp adapter. The adapter's click callback
 * either opens the picker or deletes a photo, depending on the position. On submit, the adapter's
 * paths and the member id held by the application controller go into the request, and the parsed
 * reply decides whether the screen closes.
 */
package com.cynolia.flowerlease.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.SpacesItemDecoration;
import com.cynolia.flowerlease.utils.T;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MalfunctionRepairAty extends AppCompatActivity implements SelectPicAdp.OnRecyclerViewListener, TextWatcher {

    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.edt_facility)
    private EditText edt_facility;
    @ViewInject(R.id.edt_content)
    private EditText edt_content;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recycler_view;
    @ViewInject(R.id.tv_count)
    private TextView tv_count;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    /**
     * Holds the picked image paths. SubmitRepairContent reads them, and onItemClick and
     * onActivityResult change them.
     */
    private SelectPicAdp selectPicAdp;
    private ProgressDialog progressDialog;
    /**
     * The last parsed submit reply, set in onSuccess and read by processrepairs.
     */
    private AddrepairsEty addrepairsEty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_malfunction_repair_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        // Paired with popActivity in onDestroy.
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        x.view().inject(this);
        initview();
    }

    private void initview() {
        // This activity is the watcher, so every edit updates the tv_count counter through
        // onTextChanged.
        edt_content.addTextChangedListener(this);
        tv_titlebar_name.setText("故障报修");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // A horizontal strip of thumbnails with SpacesItemDecoration spacing of 2.
        recycler_view.addItemDecoration(new SpacesItemDecoration(this, 2));
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_view.setLayoutManager(linearLayoutManager);
        selectPicAdp = new SelectPicAdp(this);
        // The adapter's clicks come back to onItemClick.
        selectPicAdp.setOnRecyclerViewListener(this);
        recycler_view.setAdapter(selectPicAdp);
    }

    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int height = ScreenSize.dip2px(this, 64);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
        } else {
            view_head.setVisibility(View.GONE);
            int height = ScreenSize.dip2px(this, 40);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
        }
        rl_titlebar.setLayoutParams(layoutParams);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.btn_submit, R.id.img_left_btn})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                SubmitRepairContent();
                break;
            case R.id.img_left_btn:
                finish();
                break;
        }
    }


    private void SubmitRepairContent() {
        String str_facility = edt_facility.getText().toString().trim();
        String cause = edt_content.getText().toString().trim();
        // Device number is checked before the cause, and a request is only built when both are
        // non-empty after trimming.
        if (TextUtils.isEmpty(str_facility)) {
            T.show(this, "请输入设备的设备号!");
        } else if (TextUtils.isEmpty(cause)) {
            T.show(this, "请输入故障明细!!");
        } else {
            // The member id is the one the login screen stored in the application controller.
            String memberid = MyApplicaction.getController().getMemberid();
            RequestParams params = new RequestParams("http://203.0.113.17/json/repairs/addrepairs.aspx");
            params.setConnectTimeout(10000);
            // Multipart is needed because the images are added as File parts.
            params.setMultipart(true);
            params.addBodyParameter("facility", str_facility);
            params.addBodyParameter("memberid", memberid);
            params.addBodyParameter("cause", cause);
            List<String> picpath = selectPicAdp.getPicpath();
            // Every picture goes under the same key "img1". With no pictures, only the three text
            // fields are sent.
            for (int i = 0; i < picpath.size(); i++) {
                params.addBodyParameter("img1", new File(picpath.get(i)));
            }

            progressDialog = new ProgressDialog();
            progressDialog.ShowDialog(this, "正在报修中!");
            // The dialog is dismissed in onError, onCancelled and onFinished, so it closes on
            // every outcome.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("报修", result);
                    Gson gson = new Gson();
                    addrepairsEty = gson.fromJson(result, AddrepairsEty.class);
                    processrepairs();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    progressDialog.DisMiss();
                    T.show(MalfunctionRepairAty.this, getString(R.string.fail));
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
    }

    private void processrepairs() {
        // A res of 1 shows the server message and closes the screen. Any other res shows the
        // message and keeps the form. A null parse shows nothing.
        if (addrepairsEty != null && 1 == addrepairsEty.getRes()) {
            T.show(this, addrepairsEty.getMsg());
            finish();
        } else if (addrepairsEty != null) {
            T.show(this, addrepairsEty.getMsg());
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only the last position opens the picker; tapping any other position removes that
        // picture.
        if (position == selectPicAdp.getItemCount() - 1) {
            // The picker limit is 4 minus the item count. For example, 1 item allows 3 more, 3
            // items allow 1, and 4 items give 0, which shows the limit message instead.
            int maxCount = 4 - selectPicAdp.getItemCount();
            if (maxCount > 0) {
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(maxCount)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .previewImage(true)
                        .isCamera(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            } else {
                T.show(this, "最多只能选择3张图片！");
            }
        } else {
            selectPicAdp.DelectPicpath(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for the picker request code are used.
        if (resultCode == Activity.RESULT_OK) {// 图片选择结果回调
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // A null or empty selection leaves the adapter unchanged.
                    if (selectList != null && selectList.size() > 0) {
                        selectPicAdp.AddPicpath(selectList);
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
        // Shows the current length against 150; for example, 42 characters display "42/150".
        tv_count.setText(String.format("%s/150", s.length()));
    }

    @Override

    public void afterTextChanged(Editable s) {

    }

    /**
     * activity生命周期的管理
     */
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
        // Only the activity manager entry is undone here; this screen does not register with
        // EventBus.
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
