/*
 * Shows a title-less dialog with one message and two click targets: a button with a fixed label
 * and a reported view. onClick forwards each of them to the listener set with Setistener.
 * newInstance puts only the message into the arguments, and onViewCreated reads it back and wires
 * both click targets. The listener may be left unset, since onClick checks it before each call.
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
import android.widget.Button;
import android.widget.TextView;

import com.cynolia.flowerlease.R;

/**
 * @ Describe 关闭晶格小门提示dialog
 */
public class ShutdownDialog extends DialogFragment implements View.OnClickListener {
    private MenuDialogListener menulistener;

    /**
     * The Bundle is sized for its single key, msg, which onViewCreated reads.
     */
    public static final ShutdownDialog newInstance(String msg) {
        ShutdownDialog dialog = new ShutdownDialog();
        Bundle bundle = new Bundle(1);
        bundle.putString("msg", msg);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void Setistener(MenuDialogListener menulistener) {
        this.menulistener = menulistener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Called on the Dialog itself rather than on the fragment. With the fragment's own flag
        // left at its default, the back key can cancel the dialog while outside touches can't.
        getDialog().setCancelable(true); // 可以取消
        getDialog().setCanceledOnTouchOutside(false);//外面区域不能点击取消
        View v = inflater.inflate(R.layout.dialog_shutdown, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView v_context = (TextView) view.findViewById(R.id.v_context);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        btn_cancel.setText("我已关好");
        btn_cancel.setOnClickListener(this);
        String msg = getArguments().getString("msg");
        v_context.setText(msg);
        // A second click target beside the button. onClick tells the two apart by view id.
        view.findViewById(R.id.tv_reported).setOnClickListener(this);
    }

    /**
     * Needs a fresh transaction and returns the back stack id, which DialogFragment keeps, so
     * dismissing the dialog pops the entry.
     */
    public int show(FragmentTransaction transaction, String tag) {
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        return super.show(transaction, tag);
    }

    public interface MenuDialogListener {
        void CloseLattice();

        void Reported();
    }

    @Override
    public void onClick(View v) {
        // A missing listener makes either click a no-op, and neither branch dismisses the dialog.
        switch (v.getId()) {
            case R.id.btn_cancel://关晶格小门

                if (menulistener != null) menulistener.CloseLattice();
                break;

            case R.id.tv_reported://故障上报
                if (menulistener != null) menulistener.Reported();
                break;

        }
    }
}
