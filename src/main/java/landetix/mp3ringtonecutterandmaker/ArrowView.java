/*
 * A focusable image view that forwards D-pad keys, touches, focus gains and redraws to one
 * ArrowListener, passing itself so a single listener can serve several arrows. Each key-down
 * raises a press counter that enlarges the step sent with left and right moves, and any key
 * release resets it. Until setListener is called, key events fall through to ImageView and the
 * draw and focus callbacks are skipped.
 */
package landetix.mp3ringtonecutterandmaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ArrowView extends ImageView
{
    private ArrowListener listener;
    /**
     * Counts onKeyDown calls since the last key release, auto-repeats included, and sets the step
     * size.
     */
    private int pressCount;

    public ArrowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Focusable so D-pad navigation can select this view and deliver key events to it.
        setFocusable(true);
        pressCount = 0;
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (null != listener)
            listener.onRedraw();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        if (gainFocus)
        {
            if (null != listener)
                listener.onFocusGained(this);
        }

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The step grows the longer the key is held down
        pressCount++;
        // Integer division keeps the step small at first: pressCount 1 to 5 gives sqrt of 1 to 3,
        // so delta 1; pressCount 6 gives sqrt(4) = 2; pressCount 16 gives sqrt(9) = 3.
        int delta = (int)Math.sqrt(pressCount / 2 + 1);

        if (null != listener)
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    listener.onMoveLeft(this, delta);
                    // Returning true marks the key handled, so the framework does not also act on
                    // it, for example by moving focus.
                    return true;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    listener.onMoveRight(this, delta);
                    return true;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                    listener.onCenterPressed(this);
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Any key release resets the acceleration, including keys this view did not handle.
        pressCount = 0;

        if (null != listener)
            listener.onKeyReleased();

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        switch (e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Asks for focus on touch; when focus is granted, onFocusChanged runs and the
                // listener's onFocusGained fires.
                requestFocus();
                // getRawX is in screen coordinates, so it does not depend on where this view sits
                // or whether it moves.
                listener.onTouchDown(this, e.getRawX());
                break;

            case MotionEvent.ACTION_UP:
                listener.onTouchUp(this);
                break;

            case MotionEvent.ACTION_MOVE:
                listener.onTouchMove(this, e.getRawX());
                break;
        }

        // Always consuming the event keeps MOVE and UP events arriving after DOWN.
        return true;
    }

    public void setListener(ArrowListener listener)
    {
        this.listener = listener;
    }

    /**
     * The whoCalled argument tells the owner which arrow fired; count carries the accelerated step
     * from onKeyDown.
     */
    public interface ArrowListener
    {
        public void onRedraw();
        public void onFocusGained(ArrowView whoCalled);

        public void onKeyReleased();
        public void onCenterPressed(ArrowView whoCalled);

        public void onMoveLeft(ArrowView whoCalled, int count);
        public void onMoveRight(ArrowView whoCalled, int count);

        public void onTouchMove(ArrowView whoCalled, float x);
        public void onTouchDown(ArrowView whoCalled, float x);
        public void onTouchUp(ArrowView whoCalled);
    }
}
