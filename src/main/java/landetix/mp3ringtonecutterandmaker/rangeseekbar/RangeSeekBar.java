/*
 * Stores both thumbs as fractions from 0 to 1 and converts them two ways. normalize and
 * denormalize convert to and from the caller's number type, and toScreenX and toNormalized convert
 * to and from pixels inset by the thumb radius. setRangeValues must run before any selected-value
 * setter or getter, because those read the absolute bounds. A touch picks a thumb on down and
 * moves it on every event. Values are reported on up or cancel, and on every move as well when
 * notifyWhileDragging is set.
 */
package landetix.mp3ringtonecutterandmaker.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs dragged by touch, picking a span between the range's two values. Values
 * map linearly onto the bar's width; a touch moves the thumb nearest to it.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel height converted from dp; onMeasure always uses it as the view's height.
     */
    private final int barHeight;
    /**
     * For example, 30 dp at density 2 gives a 60 px bar and a 20 px radius.
     */
    private final float thumbRadius;
    /**
     * The type of the minimum bound decides which Number type denormalize returns.
     */
    private T absoluteMinValue, absoluteMaxValue;
    // the selected values as fractions of the range, 0 to 1
    private double normalizedMinValue = 0d, normalizedMaxValue = 1d;
    /**
     * Chosen on each touch-down and kept until the next one.
     */
    private boolean draggingMin;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    /**
     * height is in dp.
     */
    public RangeSeekBar(Context context, int height) {
        super(context);
        // The cast truncates; for example, 25 dp at density 1.5 gives 37 px.
        barHeight = (int) (height * getResources().getDisplayMetrics().density);
        thumbRadius = barHeight / 3f;
    }

    public void setRangeValues(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
    }

    public void setSelectedMinValue(T value) {
        // normalize keeps the value within 0 to 1, and it is then capped at the current max, so a
        // min above the max lands on the max. To raise both past the old max, set the max first.
        normalizedMinValue = Math.min(normalize(value), normalizedMaxValue);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // A max below the current min lands on the min, so to lower both, set the min first.
        normalizedMaxValue = Math.max(normalize(value), normalizedMinValue);
        invalidate();
    }

    public T getSelectedMinValue() {
        return denormalize(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return denormalize(normalizedMaxValue);
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private double normalize(T value) {
        double span = absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue();
        // For example, 50 in a range of 0 to 200 gives 0.25. Values outside the range are clamped,
        // and equal bounds give 0.
        return span == 0 ? 0d : Math.max(0d, Math.min(1d, (value.doubleValue() - absoluteMinValue.doubleValue()) / span));
    }

    @SuppressWarnings("unchecked")
    private T denormalize(double normalized) {
        // For example, 0.25 of a range from 0 to 200 gives 50.0.
        double value = absoluteMinValue.doubleValue() + normalized * (absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue());
        // Integer and Long are rounded; every other type comes back as a Double.
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        }
        return (T) Double.valueOf(value);
    }

    private float toScreenX(double normalized) {
        // Thumb centres are inset by the radius so the circles fit inside the view. For example,
        // with a width of 400, a radius of 20 and a fraction of 0.5, the centre is at 200.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float screenX) {
        double width = getWidth() - 2 * thumbRadius;
        // This is the inverse of toScreenX, clamped to 0 to 1. A width of zero or less, as before
        // layout, gives 0.
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (screenX - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the parent's spec, with 200 as the default size. The height ignores
        // its spec.
        setMeasuredDimension(getDefaultSize(200, widthMeasureSpec), barHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        // The full track is drawn in grey first, then the selected span over it, and the thumbs
        // last so they sit on top.
        canvas.drawLine(thumbRadius, centerY, getWidth() - thumbRadius, centerY, paint);
        paint.setColor(Color.rgb(63, 81, 181));
        canvas.drawLine(toScreenX(normalizedMinValue), centerY, toScreenX(normalizedMaxValue), centerY, paint);
        paint.setColor(Color.rgb(255, 64, 129));
        canvas.drawCircle(toScreenX(normalizedMinValue), centerY, thumbRadius, paint);
        canvas.drawCircle(toScreenX(normalizedMaxValue), centerY, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float toMin = Math.abs(x - toScreenX(normalizedMinValue));
                float toMax = Math.abs(x - toScreenX(normalizedMaxValue));
                // when both thumbs sit together, the one with room to move is taken
                draggingMin = toMin == toMax ? normalizedMinValue > 0.5d : toMin < toMax;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                // Touch-down also moves the thumb, so a tap jumps the nearer thumb to the finger.
                moveThumb(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                if (notifyWhileDragging && listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift position is applied before the final report.
                moveThumb(event.getX());
                setPressed(false);
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void moveThumb(float screenX) {
        double normalized = toNormalized(screenX);
        if (draggingMin) {
            // Each thumb is clamped against the other, so they can meet but not cross.
            normalizedMinValue = Math.min(normalized, normalizedMaxValue);
        } else {
            normalizedMaxValue = Math.max(normalized, normalizedMinValue);
        }
        invalidate();
    }
}
