package com.cynolia.flowerlease.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A wheel of text values (the picker dialogs' years, months, days, colours, flowers...).
 */
public class NumberPickerView extends NumberPicker {
    private OnValueChangeListener listener;

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    listener.onValueChange(NumberPickerView.this, oldVal, newVal);
                }
            }
        });
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the values in their order; a setValue outside the new range is pulled in, as NumberPicker
     * does. The displayed values are cleared first, so that a longer list fits the old range.
     */
    @Override
    public void setDisplayedValues(String[] values) {
        super.setDisplayedValues(null);
        if (values != null && values.length - 1 < getMaxValue()) {
            setMaxValue(values.length - 1);
        }
        super.setDisplayedValues(values);
    }

    /** Swaps in new values, such as the days of another month, keeping the choice where it still fits. */
    public void refreshByNewDisplayedValues(String[] values) {
        int value = getValue();
        super.setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        super.setDisplayedValues(values);
        setValue(Math.min(value, values.length - 1));
    }
}
