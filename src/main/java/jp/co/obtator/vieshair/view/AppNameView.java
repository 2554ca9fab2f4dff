/*
 * A LinearLayout that inflates its own layout and, once the inner line view has been measured,
 * resizes that line to three quarters of this view's width.
 */
package jp.co.obtator.vieshair.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.obtator.vieshair.R;
import jp.co.obtator.vieshair.util.Utils;

public class AppNameView extends LinearLayout {

    /**
     * Fraction of this view's width given to the line.
     */
    private static final float LINE_WIDTH_RATIO = 0.75f;

    public AppNameView(Context context) {
        super(context);
    }

    public AppNameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.app_name_view_layout, this, true);
        View lineView = findViewById(R.id.app_name_line_view);
        // set the width of line at 75% of the width of this view
        Utils.waitForMeasure(lineView, new Utils.OnMeasuredCallback() {
            @Override
            public void onMeasured(View view, int width, int height) {
                // The width comes from this view's measured width, not the line's, truncated to an
                // int, so 400 px gives 300. The line keeps its own measured height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (getMeasuredWidth()*LINE_WIDTH_RATIO),
                        height);
                view.setLayoutParams(params);
            }
        });
    }
}
