/*
 * Turns the stock horizontal SeekBar on its side by swapping width and height when measuring and
 * resizing, and rotating the canvas when drawing. Touches are handled here rather than by the
 * parent: the Y position maps to the value, and a separate listener hears start, change and stop,
 * with changes made from code marked as not from the user.
 */
package jp.co.obtator.vieshair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn upright: the bottom is 0 and dragging up raises the value.
 */
public class VerticalSeekBar extends SeekBar {

    public interface OnCustomSeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    private OnCustomSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCustomSeekBarChangeListener(OnCustomSeekBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * Sets the value from code; the listener hears it too, as not from the user.
     */
    public void setCustomProgress(int progress) {
        setProgress(progress);
        // Replays the size change so the bar lays its drawable out again for the new value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (mListener != null) {
            mListener.onProgressChanged(this, getProgress(), false);
        }
    }

    public int getCustomProgress() {
        return getProgress();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent works in its horizontal frame, so each width and height pair is passed on
        // swapped.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The parent measured a horizontal bar; its result is swapped back so the view stands
        // upright.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After a quarter turn to the left the drawing lies above the view; moving by the height
        // brings it back into place.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar consumes nothing, so the touch goes on to the parents.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackTouch(event.getY());
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    /**
     * Maps the touch height onto the value, so the top is the maximum.
     */
    private void trackTouch(float y) {
        // E.g. max 100, height 400 and a touch at y 100 give 100 - 25 = 75; the top gives 100 and
        // the bottom 0.
        int progress = getMax() - Math.round(getMax() * y / getHeight());
        // Touches above or below the bar, and a value that does not change, send no event.
        if (progress == getProgress() || progress < 0 || progress > getMax()) {
            return;
        }
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (mListener != null) {
            mListener.onProgressChanged(this, progress, true);
        }
    }
}
