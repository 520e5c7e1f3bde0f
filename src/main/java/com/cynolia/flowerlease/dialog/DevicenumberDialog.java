/*
 * Shows a title-less dialog with a message and two buttons, which neither the back key nor a touch
 * outside can dismiss. newInstance packs the message, both button labels and the message text size
 * into the argument Bundle. onCreateView sets up the window and inflates the layout, then
 * onViewCreated reads the arguments back into the views. Each button press goes through onClick to
 * the listener given to Setistener, which must be set before either button can be pressed. show
 * adds the dialog to the back stack, so dismissing it pops that entry.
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
 * @ Describe 输入设备编号
 */
public class DevicenumberDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set only through Setistener and kept outside the argument Bundle, so a fragment the system
     * recreates starts with it null.
     */
    private MenuDialogListener menulistener;

    /**
     * Uses the same keys that onViewCreated reads. contentsize goes to TextView.setTextSize, which
     * reads it in scaled pixels.
     */
    public static final DevicenumberDialog newInstance(String msg, String liftbutton, String rightbutton,int contentsize) {
        DevicenumberDialog dialog = new DevicenumberDialog();
        Bundle bundle = new Bundle(4);
        bundle.putString("msg", msg);
        bundle.putString("liftbutton", liftbutton);
        bundle.putString("rightbutton", rightbutton);
        bundle.putInt("contentsize", contentsize);

        dialog.setArguments(bundle);
        return dialog;
    }

    public void Setistener(MenuDialogListener menulistener) {
        this.menulistener = menulistener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window, so only the layout's own background is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false); // 不能取消
        getDialog().setCanceledOnTouchOutside(false);//外面区域不能点击取消
        View v = inflater.inflate(R.layout.dialog_devicenumber, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView v_context = (TextView) view.findViewById(R.id.v_context);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        String msg = getArguments().getString("msg");
        String liftbutton = getArguments().getString("liftbutton");
        String rightbutton = getArguments().getString("rightbutton");
        // The default of 15 applies only if the key is missing. newInstance always stores it, so a
        // caller passing 0 gets text of size 0.
        int contentsize = getArguments().getInt("contentsize",15);
        v_context.setTextSize(contentsize);
        v_context.setText(msg);
        btn_cancel.setText(liftbutton);
        btn_confirm.setText(rightbutton);
    }

    /**
     * Needs a fresh transaction, since a transaction can be committed only once. The transaction
     * is added to the back stack, and DialogFragment keeps the back stack id it returns, so
     * dismissing the dialog pops that entry.
     */
    public int show(FragmentTransaction transaction, String tag) {
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        return super.show(transaction, tag);
    }

    public interface MenuDialogListener {
        void LiftButtonClick();

        void RightButtonClick();
    }

    @Override
    public void onClick(View v) {
        // Neither branch dismisses the dialog, and cancelling is turned off, so the listener has
        // to close it.
        switch (v.getId()) {
            case R.id.btn_cancel:
                menulistener.LiftButtonClick();
                break;

            case R.id.btn_confirm:
                menulistener.RightButtonClick();
                break;
        }
    }
}
