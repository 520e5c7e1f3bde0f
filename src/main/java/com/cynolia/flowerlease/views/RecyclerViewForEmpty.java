/*
 * onDraw asks isEmpty after the normal drawing and, when it is true, paints the text centred
 * across the width at a third of the height.
 */
package com.cynolia.flowerlease.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A list that says "暂无数据" while its adapter has no rows.
 */
public class RecyclerViewForEmpty extends RecyclerView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecyclerViewForEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#909090"));
        paint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes 16 follow the user's font size, as sp does.
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        // A ViewGroup skips onDraw by default; without this the text would not appear.
        setWillNotDraw(false);
    }

    public boolean isEmpty() {
        return getAdapter() == null || getAdapter().getItemCount() == 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            canvas.drawText("暂无数据", getWidth() / 2f, getHeight() / 3f, paint);
        }
    }
}
