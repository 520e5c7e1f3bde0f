/*
 * Builds the personal-center screen: it inflates the layout, looks up its views once the view
 * exists, sets the title, sizes the title bar for the platform version and fills a grid from
 * InfoGridAdp. A tap on the avatar opens MyPersonalAty, and a tap on a grid cell opens the screen
 * whose label matches that cell's text. On every resume the avatar and name are reloaded from the
 * application controller, so changes made in other screens show up on return.
 */
package com.cynolia.flowerlease.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.R;
import com.cynolia.flowerlease.activitys.FAQAty;
import com.cynolia.flowerlease.activitys.MyCouponsAty;
import com.cynolia.flowerlease.activitys.MyMessageAty;
import com.cynolia.flowerlease.activitys.MyOrderAty;
import com.cynolia.flowerlease.activitys.MyPersonalAty;
import com.cynolia.flowerlease.activitys.MyPurseAty;
import com.cynolia.flowerlease.activitys.SettingAty;
import com.cynolia.flowerlease.adapter.InfoGridAdp;
import com.cynolia.flowerlease.utils.ScreenSize;
import com.cynolia.flowerlease.views.CircleImageView;
import com.cynolia.flowerlease.views.MyGridView;

import org.xutils.x;

public class InfoFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Title bar whose height SetTitleBarSize sets; view_head is the spacer above it that is shown
     * only on KitKat and later.
     */
    private RelativeLayout rl_titlebar;
    private View view_head;
    private TextView tv_titlebar_name;
    private MyGridView grid;
    private CircleImageView img_head;
    private TextView tv_name;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.fragment_info, container, false);
        return viewFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rl_titlebar = (RelativeLayout) view.findViewById(R.id.rl_titlebar);
        view_head = view.findViewById(R.id.view_head);
        tv_titlebar_name = (TextView) view.findViewById(R.id.tv_titlebar_name);

        grid = (MyGridView) view.findViewById(R.id.grid);

        img_head = (CircleImageView) view.findViewById(R.id.img_head);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        // initview has to run after every lookup above, because it uses tv_titlebar_name,
        // img_head, grid and, through SetTitleBarSize, rl_titlebar and view_head.
        initview();
    }

    /**
     * Wires both click paths to this fragment and then attaches the adapter, whose items are the
     * labels that onItemClick compares against.
     */
    private void initview() {
        tv_titlebar_name.setText("个人中心");
        img_head.setOnClickListener(this);
        grid.setOnItemClickListener(this);

        SetTitleBarSize();
        InfoGridAdp infoGridAdp = new InfoGridAdp(getContext());
        grid.setAdapter(infoGridAdp);

    }

    /**
     * On KitKat and later the bar gets 64dp, converted by ScreenSize.dip2px, and the view_head
     * spacer is made visible. Below KitKat it gets 40dp and the spacer is removed. Both branches
     * keep the width at MATCH_PARENT.
     */
    private void SetTitleBarSize() {
        ViewGroup.LayoutParams layoutParams = rl_titlebar.getLayoutParams();
        int height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            height = ScreenSize.dip2px(getContext(), 64);
            view_head.setVisibility(View.VISIBLE);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
        } else {
            view_head.setVisibility(View.GONE);
            height = ScreenSize.dip2px(getContext(), 40);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
        }
        // Setting the params back on the view is what makes the changed height take effect.
        rl_titlebar.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Only img_head registers this fragment as its click listener, so it is the only case
        // handled.
        switch (v.getId()) {
            case R.id.img_head:
                intent = new Intent();
                intent.setClass(getContext(), MyPersonalAty.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes the adapter's items are Strings. Navigation depends on the exact label
        // text, so a label changed in InfoGridAdp must also be changed here. A label that matches
        // none of the branches, or a null one (TextUtils.equals returns false), starts nothing.
        String name = (String) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        if (TextUtils.equals("我的共享", name)) {
            intent.setClass(getContext(), MyOrderAty.class);
            startActivity(intent);
        } else if (TextUtils.equals("我的钱包", name)) {
            intent.setClass(getContext(), MyPurseAty.class);
            startActivity(intent);
        } else if (TextUtils.equals("我的优惠券", name)) {
            intent.setClass(getContext(), MyCouponsAty.class);
            startActivity(intent);
        } else if (TextUtils.equals("设置", name)) {
            intent.setClass(getContext(), SettingAty.class);
            startActivity(intent);
        } else if (TextUtils.equals("我的消息", name)) {
            intent.setClass(getContext(), MyMessageAty.class);
            startActivity(intent);
        } else if (TextUtils.equals("常见问题", name)) {
            intent.setClass(getContext(), FAQAty.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on each resume rather than once in onViewCreated, so an edited avatar or name is
        // picked up when returning from MyPersonalAty.
        String faceimg = MyApplicaction.getController().getFaceimg();
        String name = MyApplicaction.getController().getName();
        // xUtils loads the image at faceimg into the circular avatar view.
        x.image().bind(img_head, faceimg);
        tv_name.setText(name);
    }
}
