/*
 * setData stores the grid, the slots and isorder; onDraw colours each cell from its slot, and
 * onTouchEvent maps a lifted finger to a cell and calls click. The selection lives in each slot's
 * isselect flag, set and cleared by click and read by onDraw. Slots count row and cos from 1,
 * while cells and the checker's calls count from 0.
 */
package com.cynolia.flowerlease.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cynolia.flowerlease.entity.CabinetListEty;

import java.util.List;

/**
 * A cabinet's slots as a table of rows and columns. A slot can be chosen when it suits the lease:
 * with flowers in it (status 1) for a rent, empty (status 0) for a return (isorder "1"); a locked
 * slot (status 2) tells its reason, any other tells that it can't be chosen. One slot is chosen at
 * a time: tapping it again lets it go.
 */
public class SeatTable extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeatChecker seatChecker;
    private int rows;
    private int columns;
    private CabinetListEty cabinets;
    /**
     * "1" asks for empty slots; any other value, null included, asks for slots with flowers.
     */
    private String isorder;

    public interface SeatChecker {
        boolean isValidSeat(int row, int column);

        boolean isSold(int row, int column);

        void checked(int row, int column);

        void unCheck(int row, int column);

        void unClick(String msg);

        void lockinghint(String typename);

        String[] checkedSeatTxt(int row, int column);
    }

    public SeatTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeatChecker(SeatChecker seatChecker) {
        this.seatChecker = seatChecker;
    }

    public void setData(int rows, int columns, CabinetListEty cabinets, String isorder) {
        this.rows = rows;
        this.columns = columns;
        this.cabinets = cabinets;
        this.isorder = isorder;
        invalidate();
    }

    /** The slot at a row and column counted from 0, or null. */
    public CabinetListEty.ElementsBean slotAt(int row, int column) {
        // A linear search, so onDraw, calling it for each cell, costs rows times columns times
        // slots.
        List<CabinetListEty.ElementsBean> slots = cabinets == null ? null : cabinets.getElements();
        if (slots != null) {
            for (CabinetListEty.ElementsBean slot : slots) {
                // The slot with row 2 and cos 3 is found at row 1, column 2.
                if (slot.getRow() - 1 == row && slot.getCos() - 1 == column) {
                    return slot;
                }
            }
        }
        return null;
    }

    private boolean choosable(CabinetListEty.ElementsBean slot) {
        // With isorder "1" only status 0 passes; otherwise only status 1, so a locked slot (2) is
        // never choosable.
        return slot.getStatus() == (TextUtils.equals("1", isorder) ? 0 : 1);
    }

    private RectF cell(int row, int column) {
        // Math.max(1, ...) keeps an unset grid from dividing by zero.
        float w = getWidth() / (float) Math.max(1, columns);
        // Cells are as tall as wide unless the rows would overflow: 400 wide, 4 columns, 300 high
        // and 3 rows give 100 by 100, so cell(1, 2) spans 204, 104 to 296, 196.
        float h = Math.min(w, getHeight() / (float) Math.max(1, rows));
        return new RectF(column * w + 4, row * h + 4, (column + 1) * w - 4, (row + 1) * h - 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                CabinetListEty.ElementsBean slot = slotAt(r, c);
                // && binds tighter than ||: a cell is skipped when it has no slot, or when a
                // checker is set and rejects it.
                if (slot == null || seatChecker != null && !seatChecker.isValidSeat(r, c)) {
                    continue;
                }
                RectF rect = cell(r, c);
                // Colour precedence: chosen, then locked, then choosable, then any other.
                paint.setColor(slot.isselect() ? Color.parseColor("#35C472")
                        : slot.getStatus() == 2 ? Color.parseColor("#909090")
                        : choosable(slot) ? Color.parseColor("#E86387") : Color.parseColor("#D7D8DC"));
                canvas.drawRoundRect(rect, 8, 8, paint);
                paint.setColor(Color.WHITE);
                canvas.drawText(String.format("%s-%s", slot.getRow(), slot.getCos()), rect.centerX(), rect.centerY(), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lifted finger acts; returning true for every event, the down included, is what
        // lets the up arrive.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    // The 4-pixel insets between cells belong to no cell, so a tap there does
                    // nothing.
                    if (cell(r, c).contains(event.getX(), event.getY())) {
                        click(r, c);
                    }
                }
            }
        }
        return true;
    }

    /** A tap on the slot at a row and column counted from 0. */
    public void click(int row, int column) {
        CabinetListEty.ElementsBean slot = slotAt(row, column);
        if (slot == null || seatChecker == null || !seatChecker.isValidSeat(row, column) || seatChecker.isSold(row, column)) {
            return;
        }
        if (slot.getStatus() == 2) {
            seatChecker.lockinghint(TextUtils.isEmpty(slot.getTypename()) ? "该格子已锁定" : slot.getTypename());
        } else if (!choosable(slot)) {
            seatChecker.unClick(TextUtils.equals("1", isorder) ? "该格子已有花卉，请选择空格子" : "该格子没有花卉，请选择其他格子");
        } else if (slot.isselect()) {
            slot.setIsselect(false);
            seatChecker.unCheck(row, column);
        } else {
            // getElements is non-null here, since slotAt found the slot in it; the earlier choice
            // loses its flag without an unCheck call.
            for (CabinetListEty.ElementsBean other : cabinets.getElements()) {
                other.setIsselect(false);
            }
            slot.setIsselect(true);
            seatChecker.checked(row, column);
        }
        invalidate();
    }
}
