/*
 * Supplies the four tab pages to the ViewPager from fragment instances it keeps for its whole
 * life, and exposes each by type so the activity can push data to a particular page. getItem maps
 * a position constant to the stored fragment. getCount fixes the page count at four.
 * instantiateItem replaces each stored reference with the fragment the base class actually
 * attaches at that position.
 */
package jp.co.obtator.vieshair.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import jp.co.obtator.vieshair.fragment.BaseFragment;
import jp.co.obtator.vieshair.fragment.EQSettingFragment;
import jp.co.obtator.vieshair.fragment.LEDColorFragment;
import jp.co.obtator.vieshair.fragment.PairingFragment;
import jp.co.obtator.vieshair.fragment.SettingFragment;
import jp.co.obtator.vieshair.util.Constants;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private static final int TAB_SIZE = 4;

    /**
     * The same instances are returned by getItem and the getters; if getItem returned new objects,
     * updates from the Activity would go to fragments that are not on screen. A pager restored from
     * saved state shows the fragments it restored, so instantiateItem takes those in.
     */
    private LEDColorFragment mLEDColorFragment = new LEDColorFragment();
    private EQSettingFragment mEQSettingFragment = new EQSettingFragment();
    private PairingFragment mPairingFragment = new PairingFragment();
    private SettingFragment mSettingFragment = new SettingFragment();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public BaseFragment getItem(int position) {
        BaseFragment fragment;

        switch (position) {
            case Constants.TAB_LED_COLOR_POS:
                fragment = mLEDColorFragment;
                break;
            case Constants.TAB_EQ_SETTING_POS:
                fragment = mEQSettingFragment;
                break;
            case Constants.TAB_PAIRING_POS:
                fragment = mPairingFragment;
                break;
            case Constants.TAB_SETTING_POS:
                fragment = mSettingFragment;
                break;
            // Only positions matching the four constants have a fragment. getCount keeps the pager
            // within those, and MainActivity.onBackPressed checks for null.
            default:
                fragment = null;
                break;
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class reuses a fragment the FragmentManager already holds for this position, or
        // calls getItem when there is none.
        Object fragment = super.instantiateItem(container, position);
        switch (position) {
            case Constants.TAB_LED_COLOR_POS:
                // Each cast assumes the fragment at a position has the type that getItem gives it;
                // a fragment of another type there would throw ClassCastException.
                mLEDColorFragment = (LEDColorFragment) fragment;
                break;
            case Constants.TAB_EQ_SETTING_POS:
                mEQSettingFragment = (EQSettingFragment) fragment;
                break;
            case Constants.TAB_PAIRING_POS:
                mPairingFragment = (PairingFragment) fragment;
                break;
            case Constants.TAB_SETTING_POS:
                mSettingFragment = (SettingFragment) fragment;
                break;
            default:
                break;
        }

        return fragment;
    }

    public LEDColorFragment getLEDColorFragment() {
        return mLEDColorFragment;
    }

    public EQSettingFragment getEQSettingFragment() {
        return mEQSettingFragment;
    }

    public PairingFragment getPairingFragment() {
        return mPairingFragment;
    }

    public SettingFragment getSettingFragment() {
        return mSettingFragment;
    }

    @Override
    public int getCount() {
        // Must match the four tabs added in MainActivity.initTab and the four cases in getItem; a
        // larger value would make getItem return null for the extra page.
        return TAB_SIZE;
    }
}
