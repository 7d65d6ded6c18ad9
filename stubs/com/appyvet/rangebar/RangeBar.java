// Stands in for the range-bar widget library (com.appyvet.rangebar.RangeBar): ticks from
// setTickStart to setTickEnd one apart, two pins the user drags (a touch moves the nearer pin to
// the touched tick; the pins never cross), and the listener RangeBar.d_2, called with the pins'
// tick indices and values when a pin moves.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    /** Listener: a(bar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue). */
    public interface d_2 {
        void a(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }

    /**
     * Each tick is one unit past the last, so a start of 0 and an end of 5 give the 6 ticks 0 to
     * 5. The stub has no way to change this spacing, unlike the library, whose setTickInterval
     * sets it.
     */
    private static final float TICK_INTERVAL = 1f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private float tickStart = 0f;
    private float tickEnd = 5f;
    private int leftIndex = 0;
    private int rightIndex = 5;
    /** -1 none, 0 left pin, 1 right pin: the pin the current touch drags. */
    private int draggedPin = -1;
    private d_2 listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.LTGRAY);
        barPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(Color.parseColor("#f9265e"));
        rangePaint.setStrokeWidth(4 * density);
        pinPaint.setColor(Color.parseColor("#f9265e"));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        resetPins();
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        resetPins();
    }

    public void setOnRangeBarChangeListener(d_2 listener) {
        this.listener = listener;
    }

    public int getTickCount() {
        return Math.max(1, (int) ((tickEnd - tickStart) / TICK_INTERVAL) + 1);
    }

    /** The pins go back to the first and last ticks. */
    private void resetPins() {
        leftIndex = 0;
        rightIndex = getTickCount() - 1;
        invalidate();
    }

    private String valueOf(int index) {
        float value = tickStart + index * TICK_INTERVAL;
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    private float margin() {
        return 16 * density;
    }

    private float xOf(int index) {
        int count = getTickCount();
        float usable = getWidth() - 2 * margin();
        return count <= 1 ? margin() : margin() + usable * index / (count - 1);
    }

    private int indexAt(float x) {
        int count = getTickCount();
        float usable = getWidth() - 2 * margin();
        if (count <= 1 || usable <= 0) {
            return 0;
        }
        int index = Math.round((x - margin()) / usable * (count - 1));
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int index = indexAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float toLeft = Math.abs(event.getX() - xOf(leftIndex));
                float toRight = Math.abs(event.getX() - xOf(rightIndex));
                if (toLeft < toRight || (toLeft == toRight && index < leftIndex)) {
                    draggedPin = 0;
                } else {
                    draggedPin = 1;
                }
                movePin(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                movePin(index);
                return true;
            case MotionEvent.ACTION_UP:
                movePin(index);
                draggedPin = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                draggedPin = -1;
                return true;
            default:
                return true;
        }
    }

    private void movePin(int index) {
        int newLeft = leftIndex;
        int newRight = rightIndex;
        if (draggedPin == 0) {
            newLeft = Math.min(index, rightIndex);
        } else if (draggedPin == 1) {
            newRight = Math.max(index, leftIndex);
        } else {
            return;
        }
        if (newLeft == leftIndex && newRight == rightIndex) {
            return;
        }
        leftIndex = newLeft;
        rightIndex = newRight;
        invalidate();
        if (listener != null) {
            listener.a(this, leftIndex, rightIndex, valueOf(leftIndex), valueOf(rightIndex));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() * 0.6f;
        float radius = 8 * density;
        canvas.drawLine(xOf(0), y, xOf(getTickCount() - 1), y, barPaint);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, rangePaint);
        canvas.drawCircle(xOf(leftIndex), y, radius, pinPaint);
        canvas.drawCircle(xOf(rightIndex), y, radius, pinPaint);
        float textY = y - radius - 4 * density;
        canvas.drawText(valueOf(leftIndex), xOf(leftIndex), textY, textPaint);
        canvas.drawText(valueOf(rightIndex), xOf(rightIndex), textY, textPaint);
    }
}
