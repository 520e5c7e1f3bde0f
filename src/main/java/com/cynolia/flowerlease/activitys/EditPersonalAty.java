/*
 * Edits a nickname passed in the "nickname" extra and hands the trimmed result back to the caller.
 * The title bar's right button returns it with RESULT_OK, while the back button finishes without
 * setting a result, so the caller gets RESULT_CANCELED. The activity is its own TextWatcher and
 * shows the clear icon img_empty only while the field has text; tapping the icon empties the
 * field.
 */
package com.cynolia.flowerlease.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EditPersonalAty extends AppCompatActivity implements TextWatcher {

    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;
    @ViewInject(R.id.view_head)
    private View view_head;
    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;
    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;
    @ViewInject(R.id.tv_right_btn)
    private TextView tv_right_btn;
    @ViewInject(R.id.edt_name)
    private EditText edt_name;
    @ViewInject(R.id.img_empty)
    private ImageView img_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            SetState.setTranslucentStatus(this);
        }
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        x.view().inject(this);
        initview();
    }

    private void initview() {
        String nickname = getIntent().getStringExtra("nickname");
        // The watcher is attached before the prefill below, so setText fires onTextChanged and
        // shows the clear icon for a non-empty nickname.
        edt_name.addTextChangedListener(this);
        tv_titlebar_name.setText("修改昵称");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        tv_right_btn.setText("完成");
        tv_right_btn.setVisibility(View.VISIBLE);
        SetTitleBarSize();
        if (!TextUtils.isEmpty(nickname)) {
            edt_name.setText(nickname);
            // Puts the cursor after the last character.
            edt_name.setSelection(nickname.length());
        }
    }

    /**
     * KitKat and up: a 64dp bar with view_head visible as the spacer under the translucent status
     * bar; older versions: 40dp with no spacer.
     */
    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mintsize = ScreenSize.dip2px(this, 64);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = mintsize;
        } else {
            view_head.setVisibility(View.GONE);
            int mintsize = ScreenSize.dip2px(this, 40);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = mintsize;
        }
        rl_titlebar.setLayoutParams(layoutParams);
    }

    @Event(value = {R.id.img_left_btn, R.id.tv_right_btn, R.id.img_empty},type = View.OnClickListener.class)
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.img_left_btn:
                finish();
                break;
            case R.id.tv_right_btn:
                // Trimmed before the check, so whitespace-only input counts as empty: "  Rose "
                // returns "Rose", and "   " keeps the screen open with a prompt.
                String str_nickname = edt_name.getText().toString().trim();
                if (TextUtils.isEmpty(str_nickname)) {
                    T.show(EditPersonalAty.this, "请输入昵称");
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("nickname", str_nickname));
                    finish();
                }
                break;
            case R.id.img_empty:
                // Clearing fires onTextChanged, which hides this icon.
                edt_name.setText("");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // TextUtils.isEmpty covers both null and zero length; text of spaces alone still shows the
        // icon.
        if(TextUtils.isEmpty(s)){
            img_empty.setVisibility(View.GONE);
        }else{
            img_empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page-session tracking, paired with onPause.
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
        // Removes this screen from the controller's activity stack, matching the push in onCreate.
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
