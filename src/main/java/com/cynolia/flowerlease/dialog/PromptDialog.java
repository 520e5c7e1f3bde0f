/*
 * Shows a title-less message dialog with two labelled buttons, built like DevicenumberDialog but
 * without a text size argument. newInstance stores the message and both labels in the argument
 * Bundle, and onViewCreated copies them into the views. onClick forwards each button press to the
 * listener set with Setistener, which must be set before a button is pressed. Touching outside
 * doesn't cancel the dialog, but setCancelable is never called here, so the back key can still
 * cancel it.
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
 * @ Describe 信息提示dialog
 */
public class PromptDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Kept outside the argument Bundle, so a recreated fragment starts with it null.
     */
    private MenuDialogListener menulistener;
    /**
     * The three keys stored here must match the keys read in onViewCreated.
     */
    public static final PromptDialog newInstance(String msg, String liftbutton, String rightbutton) {
        PromptDialog dialog = new PromptDialog();
        Bundle bundle = new Bundle(3);
        bundle.putString("msg", msg);
        bundle.putString("liftbutton", liftbutton);
        bundle.putString("rightbutton", rightbutton);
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
        getDialog().setCanceledOnTouchOutside(false);//外面区域不能点击取消
        View v = inflater.inflate(R.layout.dialog_prompt, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView v_context= (TextView) view.findViewById(R.id.v_context);
        Button  btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button  btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        String msg = getArguments().getString("msg");
        String liftbutton = getArguments().getString("liftbutton");
        String rightbutton = getArguments().getString("rightbutton");
        // A missing key yields null, which setText shows as empty text.
        v_context.setText(msg);
        btn_cancel.setText(liftbutton);
        btn_confirm.setText(rightbutton);
    }
    /**
     * Needs a fresh transaction. Returns the back stack id, which DialogFragment keeps, so
     * dismissing or cancelling the dialog pops the entry.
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
        // Neither button dismisses the dialog, so the listener has to call dismiss. Clicks from
        // any other view id fall through and do nothing.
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
