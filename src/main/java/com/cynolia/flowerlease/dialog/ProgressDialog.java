package com.cynolia.flowerlease.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cynolia.flowerlease.R;

/**
 * The wait dialog a request shows until its answer comes.
 */
public class ProgressDialog {
    private Dialog dialog;

    public void ShowDialog(Context context, String msg) {
        View view = View.inflate(context, R.layout.dialog_progress, null);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(msg);
        dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    /** Closes the dialog; may be called more than once. */
    public void DisMiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the page behind it has already gone
            }
        }
        dialog = null;
    }
}
