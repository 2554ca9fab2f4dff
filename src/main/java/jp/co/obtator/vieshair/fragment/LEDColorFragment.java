/*
 * Shows LED color choices as four two-sided triangle buttons and forwards each tapped half to a
 * presenter, which receives this fragment as both its view and its router. initView wires the
 * buttons, keeps the top row offset from the vertical center on every layout pass, and starts a
 * fade-in that blocks touches until it ends. Only after that does it create the presenter.
 * displayColorSetting receives a LedColorSetting of color resource ids and repaints the buttons
 * from it. updateUI replays the same fade-in and touch lock.
 */
package jp.co.obtator.vieshair.fragment;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import jp.co.obtator.vieshair.R;
import jp.co.obtator.vieshair.ble.define.data.LedColorSetting;
import jp.co.obtator.vieshair.mvpview.LedColorMVPView;
import jp.co.obtator.vieshair.presenter.LedColorPresenter;
import jp.co.obtator.vieshair.presenter.LedColorPresenterImpl;
import jp.co.obtator.vieshair.router.LedColorRouter;
import jp.co.obtator.vieshair.util.Utils;
import jp.co.obtator.vieshair.view.TriangleButton;

public class LEDColorFragment extends BaseFragment implements LedColorMVPView, LedColorRouter {
    private TriangleButton mBtnRedWhite;
    private TriangleButton mBtnBlackYellow;
    private TriangleButton mBtnBlue;
    private TriangleButton mBtnGreen;
    private LinearLayout mLEDBtnLayout;
    private LinearLayout mLEDBtnTopLayout;
    private LedColorPresenter mPresenter;

    /**
     * Left half means red and right half white. The listener reads mPresenter only when a tap
     * arrives, so it depends on initView having created the presenter by then.
     */
    private TriangleButton.ButtonClickEvents mBtnRedWhiteClickEvents = new TriangleButton.ButtonClickEvents() {
        @Override
        public void onLeftButtonClick() {
            mPresenter.onBtnRedClick();
        }

        @Override
        public void onRightButtonClick() {
            mPresenter.onBtnWhiteClick();
        }
    };
    /**
     * On this button the left half means LED off and the right half yellow, matching the off and
     * yellow colors that displayColorSetting paints on it.
     */
    private TriangleButton.ButtonClickEvents mBtnBlackYellowClickEvents = new TriangleButton.ButtonClickEvents() {
        @Override
        public void onLeftButtonClick() {
            mPresenter.onBtnOffClick();
        }

        @Override
        public void onRightButtonClick() {
            mPresenter.onBtnYellowClick();
        }
    };
    /**
     * Blue and green are single-color buttons. Only the left half reports a tap, and the right
     * half does nothing, here and in the green handler below.
     */
    private TriangleButton.ButtonClickEvents mBtnBlueClickEvents = new TriangleButton.ButtonClickEvents() {
        @Override
        public void onLeftButtonClick() {
            mPresenter.onBtnBlueClick();
        }

        @Override
        public void onRightButtonClick() {
        }
    };
    private TriangleButton.ButtonClickEvents mBtnGreenClickEvents = new TriangleButton.ButtonClickEvents() {
        @Override
        public void onLeftButtonClick() {
            mPresenter.onBtnGreenClick();
        }

        @Override
        public void onRightButtonClick() {
        }
    };

    @Override
    protected void initView(View view) {
        mLEDBtnLayout = Utils.findViewById(view, R.id.fragment_led_color_btn_view);
        mLEDBtnTopLayout = Utils.findViewById(view, R.id.fragment_led_color_btn_view_top);
        mBtnRedWhite = Utils.findViewById(view, R.id.fragment_led_color_btn_red_white);
        mBtnRedWhite.setOnButtonClickEvent(mBtnRedWhiteClickEvents);
        mBtnBlackYellow = Utils.findViewById(view, R.id.fragment_led_color_btn_black_yellow);
        mBtnBlackYellow.setOnButtonClickEvent(mBtnBlackYellowClickEvents);
        mBtnBlue = Utils.findViewById(view, R.id.fragment_led_color_btn_blue);
        mBtnBlue.setOnButtonClickEvent(mBtnBlueClickEvents);
        mBtnGreen = Utils.findViewById(view, R.id.fragment_led_color_btn_green);
        mBtnGreen.setOnButtonClickEvent(mBtnGreenClickEvents);
        ViewTreeObserver viewTreeObserver = mLEDBtnTopLayout.getViewTreeObserver();
        // The listener is never removed, so the margin is checked on every layout pass of this
        // tree; heights read here are the laid-out values, not the zero seen before the first
        // layout.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int moveY;
                // A new params object is built on each pass but is applied only when the margin
                // actually differs.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Place the top button row one button height above the vertical center
                moveY = view.getHeight() / 2 - mBtnRedWhite.getHeight();
                // Setting the same margin again would request yet another layout pass, forever.
                if (((LinearLayout.LayoutParams) mLEDBtnTopLayout.getLayoutParams()).topMargin == moveY) {
                    return;
                }

                // For a 1200 px tall view and a 200 px button, moveY is 600 - 200 = 400, so the
                // row's top edge sits 400 px down. The fresh MATCH_PARENT/WRAP_CONTENT params
                // replace the old ones, so only width, height and this margin carry over.
                layoutParams.setMargins(0, moveY, 0, 0);
                mLEDBtnTopLayout.setLayoutParams(layoutParams);
            }
        });

        // The buttons ignore taps from here until the fade-in ends, by which time the presenter
        // exists.
        setAnimationForLEDBtnView();

        // The fragment is passed twice, once as the LedColorMVPView and once as the
        // LedColorRouter, so the presenter calls back into it for both roles.
        mPresenter = new LedColorPresenterImpl(getActivity(), this, this);
    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.fragment_led_color;
    }

    /**
     * Only replays the fade-in and touch lock. The button colors are left as they are until
     * displayColorSetting runs again.
     */
    @Override
    public void updateUI() {
        setAnimationForLEDBtnView();
    }

    @Override
    public void displayColorSetting(LedColorSetting colorSetting) {
        // Each field of the setting is read as a color resource id and resolved here. An id that
        // names no color resource makes getColor throw Resources.NotFoundException.
        Resources resource = getContext().getResources();
        int red = resource.getColor(colorSetting.red);
        int yellow = resource.getColor(colorSetting.yellow);
        int green = resource.getColor(colorSetting.green);
        int blue = resource.getColor(colorSetting.blue);
        int white = resource.getColor(colorSetting.white);
        int off = resource.getColor(colorSetting.off);
        mBtnRedWhite.setBtnLeftColor(red);
        mBtnRedWhite.setBtnRightColor(white);
        mBtnBlackYellow.setBtnLeftColor(off);
        mBtnBlackYellow.setBtnRightColor(yellow);
        mBtnBlue.setBtnLeftColor(blue);
        mBtnGreen.setBtnLeftColor(green);

        // The setters are followed by invalidate so each custom button draws again with its new
        // colors.
        mBtnRedWhite.invalidate();
        mBtnBlackYellow.invalidate();
        mBtnBlue.invalidate();
        mBtnGreen.invalidate();
    }

    private void setAnimationForLEDBtnView() {
        // Locked buttons swallow every touch, so they ignore taps while the fade-in runs and take
        // them again once it ends.
        setLEDBtnTouchLocked(true);

        Animation animLEDLayout = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
        if (animLEDLayout != null) {
            mLEDBtnLayout.setAnimation(animLEDLayout);
            animLEDLayout.start();
            // Attaching the listener after start() still catches the end, because the animation
            // only advances while the layout draws on the UI thread, after this method has
            // returned.
            animLEDLayout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setLEDBtnTouchLocked(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Applies one lock state to all four buttons. It is called with true when the fade starts and
     * with false when the fade ends.
     */
    private void setLEDBtnTouchLocked(boolean isLocked) {
        mBtnRedWhite.setTouchLocked(isLocked);
        mBtnBlackYellow.setTouchLocked(isLocked);
        mBtnBlue.setTouchLocked(isLocked);
        mBtnGreen.setTouchLocked(isLocked);
    }
}
