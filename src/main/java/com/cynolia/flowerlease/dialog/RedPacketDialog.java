package com.cynolia.flowerlease.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cynolia.flowerlease.R;

/**
 * @ Describe 红包dialog: the amount of the red envelope that went into the purse.
 */
public class RedPacketDialog extends DialogFragment implements View.OnClickListener {

    public static final RedPacketDialog newInstance(String price) {
        RedPacketDialog dialog = new RedPacketDialog();
        Bundle bundle = new Bundle(1);
        bundle.putString("price", price);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return inflater.inflate(R.layout.dialog_redpacket, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_price)).setText(String.format("恭喜获得红包%s元，已存入钱包", getArguments().getString("price")));
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    public int show(FragmentTransaction transaction, String tag) {
        transaction.add(this, tag).addToBackStack(null);
        return transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
