package jp.co.obtator.vieshair.view;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty content view: the pages themselves live in the ViewPager.
 */
public class MyTabFactory implements TabHost.TabContentFactory {
    private final Context mContext;

    public MyTabFactory(Context context) {
        mContext = context;
    }

    @Override
    public View createTabContent(String tag) {
        // A bare view with zero minimum size, so it asks for no room under the tabs.
        View view = new View(mContext);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}
