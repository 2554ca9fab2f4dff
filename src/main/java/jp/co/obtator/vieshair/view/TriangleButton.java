/*
 * Draws two adjoining triangles that act as separate touch buttons: a left one pointing down and a
 * right one pointing up, sharing an edge. onDraw rebuilds both paths and their hit regions from
 * the current size, and onTouchEvent tests ACTION_DOWN points against those regions to fire the
 * left or right callback. After measuring, the view's height is set to half its width.
 */
package jp.co.obtator.vieshair.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.obtator.vieshair.R;
import jp.co.obtator.vieshair.util.Utils;

public class TriangleButton extends View {
    /**
     * Inset in pixels from the edges. At 0 the triangles touch the view bounds.
     */
    static private int GAP = 0;
    private ButtonClickEvents buttonClickEvent;
    private Path mPathBtnLeft;
    private Path mPathBtnRight;
    private Region mRegionBtnLeft;
    private Region mRegionBtnRight;
    private int mLeftBtnDefaultColor;
    private int mLeftBtnColor;
    private int mRightBtnDefaultColor;
    private int mRightBtnColor;
    /**
     * When true, touches are swallowed and no callback is fired.
     */
    private boolean mIsTouchLocked;

    public interface ButtonClickEvents {
        public void onLeftButtonClick();

        public void onRightButtonClick();
    }

    public TriangleButton(Context context) {
        super(context);
    }

    public TriangleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the left colour from index 0 and the right colour from index 1 of the styleable,
        // defaulting each to transparent. The current colours start equal to these defaults.
        TypedArray tp = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TriangleButton, 0, 0);
        try {
            mLeftBtnDefaultColor = tp.getColor(0, getResources().getColor(android.R.color.transparent));
            mLeftBtnColor = mLeftBtnDefaultColor;
            mRightBtnDefaultColor = tp.getColor(1, getResources().getColor(android.R.color.transparent));
            mRightBtnColor = mRightBtnDefaultColor;
        } finally {
            tp.recycle();
        }

        // Once the width is known, the height is set to width / 2, for example 300 × 150.
        // LinearLayout params are used, so the parent is expected to be a LinearLayout.
        Utils.waitForMeasure(this, new Utils.OnMeasuredCallback() {
            @Override
            public void onMeasured(View view, int width, int height) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width / 2);
                TriangleButton.this.setLayoutParams(layoutParams);
            }
        });
    }

    public void setOnButtonClickEvent(ButtonClickEvents buttonEvent) {
        this.buttonClickEvent = buttonEvent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // paint transparent background.
        Paint paint = new Paint();
        paint.setColor(0x00000000);
        canvas.drawPaint(paint);
        {// draw left button.
            paint.setStrokeWidth(0);
            paint.setColor(mLeftBtnColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setAntiAlias(true);

            // set point.
            Point p1 = new Point(GAP, GAP);
            // Multiplying before the integer division keeps precision. With width 300, height 150
            // and GAP 0 the left triangle is (0,0), (200,0), (100,150), and with width 100 the x
            // values are 66 and 33.
            Point p2 = new Point((getWidth() - GAP) * 2 / 3, GAP);
            Point p3 = new Point((getWidth() - GAP) * 1 / 3, getHeight() - GAP);

            // draw path.
            mPathBtnLeft = new Path();
            mPathBtnLeft.setFillType(Path.FillType.EVEN_ODD);
            mPathBtnLeft.moveTo(p1.x, p1.y);
            mPathBtnLeft.lineTo(p2.x, p2.y);
            mPathBtnLeft.lineTo(p3.x, p3.y);
            mPathBtnLeft.close();
            canvas.drawPath(mPathBtnLeft, paint);

            // make left-button-region.
            RectF rectf = new RectF();
            // The regions are rebuilt on every draw, so the hit areas always match the last drawn
            // size.
            mPathBtnLeft.computeBounds(rectf, true);
            mRegionBtnLeft = new Region();
            // The clip region comes from the path bounds truncated to int, so the hit area follows
            // the triangle's shape rather than its bounding box.
            mRegionBtnLeft.setPath(
                    mPathBtnLeft,
                    new Region((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom)
            );
        }
        {// draw right button.
            paint.setColor(mRightBtnColor);

            // set point.
            Point p1 = new Point((getWidth() - GAP) * 1 / 3, getHeight() - GAP);
            Point p2 = new Point((getWidth() - GAP) * 2 / 3, GAP);
            // With width 300, height 150: (100,150), (200,0), (300,150). This triangle shares the
            // edge from (100,150) to (200,0) with the left one.
            Point p3 = new Point(getWidth() - GAP, getHeight() - GAP);

            // draw path.
            mPathBtnRight = new Path();
            mPathBtnRight.setFillType(Path.FillType.EVEN_ODD);
            mPathBtnRight.moveTo(p1.x, p1.y);
            mPathBtnRight.lineTo(p2.x, p2.y);
            mPathBtnRight.lineTo(p3.x, p3.y);
            mPathBtnRight.close();
            canvas.drawPath(mPathBtnRight, paint);

            // make right-button-region.
            RectF rectf = new RectF();
            mPathBtnRight.computeBounds(rectf, true);
            mRegionBtnRight = new Region();
            mRegionBtnRight.setPath(
                    mPathBtnRight,
                    new Region((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom)
            );
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While mIsTouchLocked is true, every event is consumed and no button callback runs.
        if (mIsTouchLocked) {
            return mIsTouchLocked;
        }

        // Only the press fires a callback. Moves and releases return false below.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Point point = new Point();
            point.x = (int) event.getX();
            point.y = (int) event.getY();

            // Requests a redraw so colour changes made through the setters show up.
            invalidate();
            if (buttonClickEvent != null) {
                // The left region is tested first, so a point on the shared edge that falls in
                // both goes to the left button.
                if (mRegionBtnLeft.contains(point.x, point.y)) {
                    buttonClickEvent.onLeftButtonClick();
                } else if (mRegionBtnRight.contains(point.x, point.y)) {
                    buttonClickEvent.onRightButtonClick();
                }
            }
            // The press is consumed even when it hits neither triangle or no listener is set.
            return true;
        }
        return false;
    }

    // change background color of left-triangle.
    public void setBtnLeftColor(int color) {
        // Takes effect only on the next draw, for example the invalidate on a touch press.
        mLeftBtnColor = color;
    }

    // change background color of right-triangle.
    public void setBtnRightColor(int color) {
        mRightBtnColor = color;
    }

    public void setTouchLocked(boolean locked) {
        mIsTouchLocked = locked;
    }
}
