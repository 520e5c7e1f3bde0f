package com.cynolia.flowerlease.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an amount of money be typed: digits and one point, at most two decimals.
 */
public class InputMoney implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        return result.matches("\\d*(\\.\\d{0,2})?") && !result.startsWith(".") ? null : "";
    }
}
