/*
 * Base for fragments: onCreateView inflates the layout id that a subclass supplies, records the
 * host activity and passes the view to initView. Clicks go through Utils.startClickView, and only
 * those it accepts reach onClickWithDelay. Subclasses also supply updateUI and may override
 * onBackPress.
 */
package jp.co.obtator.vieshair.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.obtator.vieshair.util.LogUtil;
import jp.co.obtator.vieshair.util.Utils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(setContentLayoutId(), container, false);
        // A clickable root consumes touches, so they do not fall through to views beneath this
        // fragment.
        view.setClickable(true);
        // Set before initView so that subclasses can use mActivity while building their views.
        mActivity = getActivity();
        initView(view);
        return view;
    }

    protected abstract void initView(View view);

    protected abstract int setContentLayoutId();

    /**
     * Override this method in a child class to handle the back key press.
     *
     * @return true if the back key press was consumed
     */
    public boolean onBackPress() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            // Locking on the view serializes the gate check for that view; a null view is ignored.
            synchronized (view) {
                if (Utils.startClickView(view)) {
                    onClickWithDelay(view);
                }
            }
        }
    }

    /**
     * The default only logs, and subclasses override it to react to clicks that pass the gate.
     */
    protected void onClickWithDelay(View view) {
        LogUtil.debug("onClickWithDelay");
    }

    public abstract void updateUI();

}
