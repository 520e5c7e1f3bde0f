/*
 * Cabinet slot picker reached with a toid extra and, when the caller supplies one, an identitycode
 * extra. initview reads the extras, and GetCabinetList fetches the member's cabinet list.
 * processcabine then shows an error dialog, asks the user to pay a deposit, or fills the SeatTable
 * grid. Seat callbacks map a grid position back to a cabinet element, set isnext and
 * CurrentCabinet, and show or hide the bottom panel. The complete button then opens either the
 * rental order or the return screen, depending on isorder. dialogtype records which dialog is
 * open, so the shared dialog button handlers know whether to open the deposit page; both handlers
 * close this activity.
 */
package com.cynolia.flowerlease.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.dialog.DevicenumberDialog;
import com.cynolia.flowerlease.dialog.HintDialog;
import com.cynolia.flowerlease.entity.CabinetListEty;
import com.cynolia.flowerlease.utils.MoneyUtil;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.utils.SetState;
import com.cynolia.flowerlease.views.SeatTable;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择花柜设备号
 */
public class SelectDevicenumberAty extends AppCompatActivity implements SeatTable.SeatChecker,DevicenumberDialog.MenuDialogListener{

    @ViewInject(R.id.img_left_btn)
    private ImageView img_left_btn;

    @ViewInject(R.id.rl_titlebar)
    private RelativeLayout rl_titlebar;

    @ViewInject(R.id.view_head)
    private View view_head;

    @ViewInject(R.id.tv_titlebar_name)
    private TextView tv_titlebar_name;

    @ViewInject(R.id.seatView)
    private SeatTable seatTableView;

    @ViewInject(R.id.ll_cabinet)
    private LinearLayout ll_cabinet;

    @ViewInject(R.id.tv_position)
    private TextView tv_position;

    @ViewInject(R.id.btn_complete)
    private Button btn_complete;

    /**
     * Stays null until the list request succeeds and parses. processcabine, OnClick and
     * RightButtonClick all read it.
     */
    private CabinetListEty cabinetListEty;

    /**
     * Comes from the launching intent; ScanCodeAty passes only toid, so this is null when opened
     * from the scanner.
     */
    private String identitycode;

    private String toid;

    /**
     * Set only in OpenSelect and never cleared by closeSelect; OnClick reads it only while isnext
     * is true.
     */
    private CabinetListEty.ElementsBean CurrentCabinet;//当前选中的花柜

    /**
     * True only while the last seat callback resolved to a selectable element, so it guards the
     * complete button.
     */
    private boolean isnext=false;

    private HintDialog hintdialog;

    private DevicenumberDialog devicenumberDialog;

    /**
     * Set just before each dialog is shown and read by RightButtonClick to decide whether to open
     * the deposit page.
     */
    private int dialogtype;//0错误提示 1缴纳押金
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_devicenumber_aty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SetState.setTranslucentStatus(this);
        }
        MyApplicaction.getController().getActivityManager().pushActivity(this);
        x.view().inject(this);
        initview();

    }
    private void initview(){
        identitycode=getIntent().getStringExtra("identitycode");
        toid=getIntent().getStringExtra("toid");
        tv_titlebar_name.setText("选择货柜");
        img_left_btn.setImageResource(R.drawable.sl_titlebar_back_style);
        SetTitleBarSize();
        seatTableView.setSeatChecker(this);
        GetCabinetList();
    }
    /**
     * 花柜列表
     */
    private void GetCabinetList(){
        // Query parameters are appended to this request, and the call is sent as a GET.
        RequestParams params=new RequestParams("http://203.0.113.17/Json/cabinet/list.aspx");
        // 10000 ms connect timeout; a timeout lands in onError and shows the failure dialog.
        params.setConnectTimeout(10000);//超时时间
        String memberid=MyApplicaction.getController().getMemberid();
        // identitycode and toid are each added only when non-empty; memberid below is always
        // added.
        if (!TextUtils.isEmpty(identitycode)){
            params.addQueryStringParameter("identitycode",identitycode);
        }
        if (!TextUtils.isEmpty(toid)){
            params.addQueryStringParameter("toid",toid);
        }

        params.addQueryStringParameter("memberid",memberid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("花柜",s);
                // The parsed result is stored in the field before processcabine reads it.
                cabinetListEty=new Gson().fromJson(s,CabinetListEty.class);
                processcabine();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Any request failure shows the generic failure text; dialogtype stays 0, so
                // either button just closes the screen.
                ShowErrordialog(SelectDevicenumberAty.this.getString(R.string.fail));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * 显示错误提示dialog
     * @param msg
     */
    private void ShowErrordialog(String msg){
        dialogtype=0;
        // The dialog cannot be dismissed by back or outside touch, so the user must pick a button,
        // and both buttons finish the activity.
        devicenumberDialog=DevicenumberDialog.newInstance(msg,"取消", "确认",15);
        devicenumberDialog.Setistener(this);
        devicenumberDialog.setCancelable(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        devicenumberDialog.show(ft, "df");
    }

    /**
     * 处理花柜
     */
    private void processcabine(){
        if (cabinetListEty!=null){
            if (1==cabinetListEty.getRes()){
                // The deposit prompt appears only when the money comparison of scashpledge against
                // "0.00" passes and isorder is "0"; otherwise the grid is filled.
                if (MoneyUtil.moneyComp(cabinetListEty.getScashpledge(),"0.00",1)&&TextUtils.equals("0",cabinetListEty.getIsorder())){//需缴纳押金
                    dialogtype=1;
                    devicenumberDialog=DevicenumberDialog.newInstance("是否去缴纳押金!", "取消", "缴纳",15);
                    devicenumberDialog.Setistener(this);
                    devicenumberDialog.setCancelable(false);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    devicenumberDialog.show(ft, "df");
                }else{
                    // Passes fixed grid dimensions of 5 and 6 along with the list and isorder;
                    // seat callbacks can only fire once the grid has data.
                    seatTableView.setData(5, 6, cabinetListEty,cabinetListEty.getIsorder());
                }
            }else{
                // A res other than 1 shows the server's own msg text in the error dialog.
                ShowErrordialog(cabinetListEty.getMsg());
            }
        }else{
            ShowErrordialog(getString(R.string.fail));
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
    @Event(type = View.OnClickListener.class, value = {R.id.img_left_btn,R.id.btn_complete})
    private void OnClick(View view){
        switch (view.getId()){
            case R.id.img_left_btn:
                finish();
                break;
            case R.id.btn_complete:
                // Does nothing until a selectable seat is chosen; isnext being true guarantees
                // CurrentCabinet was set by OpenSelect.
                if (isnext&&cabinetListEty!=null){
                    Intent intent=new Intent();
                    String isorder=cabinetListEty.getIsorder();
                    // isorder "0" goes to SubmitOrdersAty with typeId 3; any other value, null
                    // included, goes to ReturnFlowerAty with typeId 1. Both receive the cabinet id
                    // under the key "bankcard".
                    if (TextUtils.equals("0",isorder)){//租用
                        intent.setClass(this,SubmitOrdersAty.class);
                        intent.putExtra("typeId",3);
                        intent.putExtra("bankcard",CurrentCabinet.getId());
                        startActivity(intent);
                    }else{//退花
                        intent.setClass(this,ReturnFlowerAty.class);
                        intent.putExtra("typeId",1);
                        intent.putExtra("bankcard",CurrentCabinet.getId());
                        startActivity(intent);
                    }

                }
                // Unlike the dialog buttons, this path leaves the activity open.
                break;
        }
    }
    @Override
    public boolean isValidSeat(int row, int column) {
        // A seat is invalid only when both indices are below 2, e.g. (0,0), (0,1), (1,0) and
        // (1,1); (0,2) and (2,0) are valid.
        if(column >= 2 || row>= 2){
            return true;
        }
        return false;
    }


    @Override
    public boolean isSold(int row, int column) {
        // No seat is ever reported as sold.
        return false;
    }

    @Override
    public void checked(int row, int column) {
        // checked and unCheck run the same lookup, so the panel follows whether the element at
        // that spot is selectable, not which event fired.
        CabinetListEty.ElementsBean elementsBean=GetCurrentSelectCabinet(row,column);
        IsNext( elementsBean);
    }

    @Override
    public void unCheck(int row, int column) {
        CabinetListEty.ElementsBean elementsBean=GetCurrentSelectCabinet(row,column);
        IsNext(elementsBean);
    }
    @Override
    public void unClick(String msg) {
        // unClick and lockinghint both show a HintDialog with the text they receive, under the tag
        // also used by the other dialogs.
        hintdialog=HintDialog.newInstance(msg);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hintdialog.show(ft, "df");
    }

    @Override
    public void lockinghint(String typename) {
        hintdialog=HintDialog.newInstance(typename);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hintdialog.show(ft, "df");
    }

    @Override
    public String[] checkedSeatTxt(int row, int column) {
        // Returns no labels for checked seats.
        return new String[0];
    }

    /**
     * 是否显示弹窗
     * @param elementsBean
     */
    private void IsNext(CabinetListEty.ElementsBean elementsBean){
        // A null element hides the panel and turns the complete button grey; a non-null one stores
        // it and shows its position.
        if (elementsBean==null){
            isnext=false;
            closeSelect();
        }else{
            isnext=true;
            OpenSelect(elementsBean);
        }
    }
    /**
     * 获取当前选中的
     * @param row
     * @param column
     * @return
     */
    private CabinetListEty.ElementsBean GetCurrentSelectCabinet(int row, int column){
        CabinetListEty.ElementsBean elementsBean=null;
        // Element rows and cos are 1-based while grid indices are 0-based, so an element with row
        // 1 and cos 1 matches grid cell (0,0).
        List<CabinetListEty.ElementsBean> elementsBeenlist=cabinetListEty.getElements();
        for (int i=0;i<elementsBeenlist.size();i++){
            int flower_row = elementsBeenlist.get(i).getRow()-1;
            int flower_column=elementsBeenlist.get(i).getCos()-1;
            // The loop stops at the first element at that position. That element is returned only
            // if isselect is true; otherwise the result is null, as it is when no element sits at
            // the position.
            if (row==flower_row&&column==flower_column){
                if (elementsBeenlist.get(i).isselect()){
                    elementsBean=elementsBeenlist.get(i);
                }
                break;
            }
        }
        return elementsBean;
    }
    /**
     * 取消
     */
    @Override
    public void LiftButtonClick() {
        // The left button closes the dialog and the activity in both dialog types.
        devicenumberDialog.dismiss();
        finish();
    }
    /**
     * 确认
     */
    @Override
    public void RightButtonClick() {
        devicenumberDialog.dismiss();
        // Only the deposit dialog (dialogtype 1) opens the payment page, passing the raw
        // scashpledge string.
        if (dialogtype==1) {//需缴纳押金，跳转缴纳页面
            Intent intent=new Intent();
            intent.setClass(this,PayCashpledgeAty.class);
            intent.putExtra("scashpledge",cabinetListEty.getScashpledge());
            startActivity(intent);
        }
        // Runs for both dialog types, so confirming an error dialog also closes the screen.
        finish();
    }


    /**
     * 隐藏购买弹窗
     */
    private void closeSelect() {
        // Grey colours give the complete button a disabled look to match isnext being false.
        ll_cabinet.setVisibility(View.GONE);
        btn_complete.setBackgroundColor(Color.parseColor("#D7D8DC"));
        btn_complete.setTextColor(Color.parseColor("#909090"));
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.dd_menu_out);
        ll_cabinet.setAnimation(anim);
    }
    /**
     * 显示购买弹窗
     */
    private void OpenSelect( CabinetListEty.ElementsBean elementsBean) {
        // Stored so OnClick can send this element's id.
        CurrentCabinet=elementsBean;
        ll_cabinet.setVisibility(View.VISIBLE);
        btn_complete.setBackgroundColor(Color.parseColor("#35C472"));
        // An element with row 2 and cos 3 is shown as "2排3号".
        tv_position.setText(String.format("%s排%s号",elementsBean.getRow(),elementsBean.getCos()));
        btn_complete.setTextColor(Color.parseColor("#FFFFFF"));
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.dd_menu_in);
        ll_cabinet.setAnimation(anim);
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
