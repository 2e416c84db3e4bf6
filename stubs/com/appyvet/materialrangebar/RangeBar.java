// Stand-in for MaterialRangeBar's RangeBar (com.appyvet.materialrangebar): a track of ticks with two
// pins (or one, once setSeekPinByValue is used) moved by touch or by value, reporting to a listener.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private static final int PIN_COLOR = 0xFF0099CC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float tickStart = 0;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private float pinRadius;
    private int leftIndex = 0;
    private int rightIndex = 5;
    private boolean seekBar;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        pinRadius = 12 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setTickStart(float tickStart) {
        setTicks(tickStart, tickEnd, tickInterval);
    }

    public void setTickEnd(float tickEnd) {
        setTicks(tickStart, tickEnd, tickInterval);
    }

    public void setTickInterval(float tickInterval) {
        setTicks(tickStart, tickEnd, tickInterval);
    }

    public float getTickStart() {
        return tickStart;
    }

    public float getTickEnd() {
        return tickEnd;
    }

    /**
     * A radius of 0 hides the value shown above each pin.
     */
    public void setPinRadius(float pinRadius) {
        this.pinRadius = pinRadius;
        invalidate();
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    public String getRightPinValue() {
        return valueText(rightIndex);
    }

    /**
     * Turns the bar into a seek bar: the left pin stays on the first tick and is not drawn.
     */
    public void setSeekPinByValue(float value) {
        seekBar = true;
        setPins(0, indexOf(value));
    }

    public void setRangePinsByValue(float leftValue, float rightValue) {
        setPins(indexOf(leftValue), indexOf(rightValue));
    }

    /**
     * Fewer than two ticks throws and leaves the bar unchanged; otherwise the pins go to both ends.
     */
    private void setTicks(float start, float end, float interval) {
        int count = (int) ((end - start) / interval) + 1;
        if (count < 2) {
            throw new IllegalArgumentException("A RangeBar needs at least 2 ticks, got " + count);
        }
        tickStart = start;
        tickEnd = end;
        tickInterval = interval;
        leftIndex = 0;
        rightIndex = count - 1;
        invalidate();
    }

    private int getTickCount() {
        return (int) ((tickEnd - tickStart) / tickInterval) + 1;
    }

    /**
     * Rounds to the nearest tick and accepts any value, so a value below tickStart or above
     * tickEnd gives an index outside the bar, which setPins stores and draws off the track;
     * MaterialRangeBar throws IllegalArgumentException for pin values out of range.
     */
    private int indexOf(float value) {
        return Math.round((value - tickStart) / tickInterval);
    }

    private String valueText(int index) {
        float value = tickStart + index * tickInterval;
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    private void setPins(int left, int right) {
        leftIndex = left;
        rightIndex = right;
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, valueText(leftIndex), valueText(rightIndex));
        }
        invalidate();
    }

    private float margin() {
        return 16 * density;
    }

    private float step() {
        return (getWidth() - 2 * margin()) / (getTickCount() - 1);
    }

    private float xOf(int index) {
        return margin() + index * step();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (48 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = pinRadius > 0 ? getHeight() * 2 / 3f : getHeight() / 2f;
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(0), y, xOf(getTickCount() - 1), y, paint);
        if (step() >= 6 * density) {
            for (int i = 0; i < getTickCount(); i++) {
                canvas.drawCircle(xOf(i), y, 1.5f * density, paint);
            }
        }
        paint.setColor(isEnabled() ? PIN_COLOR : Color.GRAY);
        paint.setStrokeWidth(4 * density);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint);
        if (!seekBar) {
            drawPin(canvas, leftIndex, y);
        }
        drawPin(canvas, rightIndex, y);
    }

    private void drawPin(Canvas canvas, int index, float y) {
        canvas.drawCircle(xOf(index), y, 8 * density, paint);
        if (pinRadius > 0) {
            canvas.drawText(valueText(index), xOf(index), y - 14 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int index = Math.max(0, Math.min(getTickCount() - 1, Math.round((event.getX() - margin()) / step())));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                draggingLeft = !seekBar && Math.abs(index - leftIndex) < Math.abs(index - rightIndex);
                movePin(index);
                break;
            case MotionEvent.ACTION_MOVE:
                movePin(index);
                break;
        }
        return true;
    }

    /**
     * Moves the dragged pin to the touched tick, never past the other pin; when both pins share a
     * tick, the direction of the drag decides which one moves.
     */
    private void movePin(int index) {
        if (!seekBar && leftIndex == rightIndex) {
            draggingLeft = index < leftIndex;
        }
        int left = draggingLeft ? Math.min(index, rightIndex) : leftIndex;
        int right = draggingLeft ? rightIndex : Math.max(index, leftIndex);
        if (left != leftIndex || right != rightIndex) {
            setPins(left, right);
        }
    }
}
