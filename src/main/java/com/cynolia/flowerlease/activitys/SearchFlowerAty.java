/*
 * Address search screen that shows location suggestions while the user types. Every non-empty text
 * change, and the search or Enter key, goes through SearchPoi, which sends an asynchronous
 * input-tips request with this activity as listener. onGetInputtips then replaces the list adapter
 * with the returned tips. Clearing the field empties the list, and a reply that arrives after the
 * field has been cleared is dropped. Tapping a suggestion passes it, serialized to JSON, to
 * NetworkListAty and closes this screen.
 */
package com.cynolia.flowerlease.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.adapter.SearchFlowerTipAdp;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.utils.T;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 搜索地址
 */

public class SearchFlowerAty extends AppCompatActivity implements TextView.OnEditorActionListener,TextWatcher,
        Inputtips.InputtipsListener ,AdapterView.OnItemClickListener{
    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;

    @ViewInject(R.id.view_head)
    private View view_head;

    @ViewInject(R.id.edt_keywords)
    private EditText edt_keywords;

    @ViewInject(R.id.lv_tip)
    private ListView lv_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_flower_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        x.view().inject(this);
        initview();
    }
    private void initview(){
        // All three listeners are this activity, so every callback below shares the same list and
        // field.
        lv_tip.setOnItemClickListener(this);
        edt_keywords.setOnEditorActionListener(this);
        edt_keywords.addTextChangedListener(this);//添加监听事件
        SetTitleBarSize();
    }
    /**
     * Both the back icon and the right text button simply close the screen.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.img_left_btn,R.id.tv_right_btn})
    private void OnClick(View view){
        switch (view.getId()){
            case R.id.img_left_btn:
                finish();
                break;
            case R.id.tv_right_btn:
                finish();
                break;
        }
    }
    /**
     * 设置标题栏大小
     */
    private void SetTitleBarSize(){
        ViewGroup.LayoutParams layoutParams=rl_titlebar.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat and later get a 64 dp bar with view_head shown; earlier versions get a 40 dp
            // bar with view_head gone.
            int height= ScreenSize.dip2px(this,64);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height=height;
        } else {
            view_head.setVisibility(View.GONE);
            int height= ScreenSize.dip2px(this,40);
            layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height=height;
        }
        rl_titlebar.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true only when a query was sent, so the keyboard action counts as handled only
        // then.
        boolean flag = false;
        // IME_NULL also covers a hardware Enter key, not just the keyboard's search action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_NULL) {
            // Trimmed before the check, so a field holding only spaces shows the hint instead of
            // searching. onTextChanged queries the untrimmed text.
            String keytag = edt_keywords.getText().toString().trim();
            if (TextUtils.isEmpty(keytag)) {
                T.show(this,"请输入具体地址");
            } else {
                SearchPoi(keytag);
                flag = true;
            }
           }
        return flag;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each non-empty change starts a new asynchronous request, so typing "abc" sends three
        // queries: "a", "ab" and "abc".
        if(TextUtils.isEmpty(s.toString())){//当输入框为空的时候，清空提示列表
            lv_tip.setAdapter(null);
        }else{
            SearchPoi(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    /**
     * 得到返回的输入提示信息并显示在列表中
     */
    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        if (TextUtils.isEmpty(edt_keywords.getText().toString())) {//输入框已清空,丢弃迟到的提示
            return;
        }
        // A new adapter is built for each reply, replacing the whole list rather than merging with
        // earlier tips.
        SearchFlowerTipAdp searchFlowerTipAdp= new SearchFlowerTipAdp(this,tipList);
        lv_tip.setAdapter(searchFlowerTipAdp);
    }
    private void SearchPoi(CharSequence s){
        //传递输入的关键字和查询的城市
        InputtipsQuery inputquery = new InputtipsQuery(s.toString(),"");
        inputquery.setCityLimit(true);//限制在当前城市
        // The listener is attached before requestInputtipsAsyn, so the reply is delivered to
        // onGetInputtips.
        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn(); //请求输入提示
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List items come from SearchFlowerTipAdp and are cast to Tip.
        Tip tip= (Tip) parent.getItemAtPosition(position);//获取指定位置的item
        Intent intent=new Intent();
        intent.setClass(this,NetworkListAty.class);
        // The Tip travels as a JSON string under "tip", so the receiver has to deserialize it back
        // into Tip with Gson.
        intent.putExtra("tip",new Gson().toJson(tip));
        startActivity(intent);
        // Closing here means pressing back from NetworkListAty skips this search screen.
        finish();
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
        // Removes the entry pushed in onCreate.
        MyApplicaction.getController().getActivityManager().popActivity(this);
    }
}
