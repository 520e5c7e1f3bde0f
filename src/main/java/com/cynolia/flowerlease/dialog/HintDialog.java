/*
 * A DialogFragment that shows one message taken from its arguments, with a button that dismisses
 * it; RedPacketDialog reuses it by putting its own text under the same msg key.
 */
package com.cynolia.flowerlease.dialog;

import android.graphics.Color;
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
 * @ Describe 提示信息dialog: a message and a button that closes it.
 */
public class HintDialog extends DialogFragment implements View.OnClickListener {

    public static HintDialog newInstance(String msg) {
        HintDialog dialog = new HintDialog();
        // The text goes in the arguments, not a field, so it is still there when the fragment is
        // recreated.
        Bundle bundle = new Bundle(1);
        bundle.putString("msg", msg);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar and makes the window background transparent, so only the inflated
        // layout is seen.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_hint, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.v_context)).setText(getArguments().getString("msg"));
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    public int show(FragmentTransaction transaction, String tag) {
        // Added to the back stack before committing, so the back key pops the dialog and
        // super.show returns the back stack entry's id, not a negative number.
        transaction.addToBackStack(null);
        return super.show(transaction, tag);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
