package com.cynolia.flowerlease.dialog;

import android.os.Bundle;

/**
 * @ Describe 红包dialog: the amount of the red envelope that went into the purse.
 */
public class RedPacketDialog extends HintDialog {

    public static RedPacketDialog newInstance(String price) {
        RedPacketDialog dialog = new RedPacketDialog();
        Bundle bundle = new Bundle(1);
        bundle.putString("msg", String.format("恭喜获得红包%s元，已存入钱包", price));
        dialog.setArguments(bundle);
        return dialog;
    }
}
