package com.cynolia.flowerlease.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round head picture: the served CircleImageView, kept centre-cropped whatever scale type an
 * image loader asks for (the served view refuses any other).
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.CENTER_CROP);
    }
}
