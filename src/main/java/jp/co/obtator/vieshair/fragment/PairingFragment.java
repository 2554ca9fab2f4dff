/*
 * BLE pairing setup screen. One image button sends a pairing request through the presenter, and
 * status pushed back through displayPairingStatus is shown only after the user has pressed the
 * button at least once. On release, the touch listener calls doPairingClick, which sends the
 * request, raises the pressed flag and then replays the last stored status.
 */
package jp.co.obtator.vieshair.fragment;

import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.obtator.vieshair.R;
import jp.co.obtator.vieshair.mvpview.PairingMVPView;
import jp.co.obtator.vieshair.presenter.PairingPresenter;
import jp.co.obtator.vieshair.presenter.PairingPresenterImpl;
import jp.co.obtator.vieshair.router.PairingRouter;
import jp.co.obtator.vieshair.util.StringUtil;
import jp.co.obtator.vieshair.util.Utils;

/**
 * BLEペアリング 設定画面
 */
public class PairingFragment extends BaseFragment implements PairingMVPView, PairingRouter {
    private ImageButton mBtnPairing;
    private ImageView mImagePairing;
    private TextView mTxtPairingStatus;
    private PairingPresenter mPresenter;
    /**
     * Holds the last message and completion flag from displayPairingStatus, so a status that
     * arrived before the first press can still be shown once the button is pressed.
     */
    private String mPairingMes;
    private boolean mIsPairingComplete;
    /**
     * Once set to true it is never reset, so every later status update is shown.
     */
    private boolean isPairingPress = false;

    @Override
    protected void initView(View view) {
        mBtnPairing = Utils.findViewById(view, R.id.fragment_pairing_btn_pairing);
        mImagePairing = Utils.findViewById(view, R.id.fragment_pairing_img_pairing);
        mTxtPairingStatus = Utils.findViewById(view, R.id.fragment_pairing_txt_paring_status);

        mPresenter = new PairingPresenterImpl(getActivity(), this, this);
        mBtnPairing.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mBtnPairing.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black_50));
                        break;
                    case MotionEvent.ACTION_UP:
                        doPairingClick();
                        break;
                }
                // Returning true consumes every touch event. The button never produces a normal
                // click, and the ACTION_UP event itself acts as the click.
                return true;
            }
        });

        mImagePairing.setVisibility(View.INVISIBLE);
        mTxtPairingStatus.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.fragment_pairing;
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void displayPairingStatus(String mes, boolean isComplete) {
        mPairingMes = mes;
        mIsPairingComplete = isComplete;
        if (isPairingPress) {
            mImagePairing.setVisibility(isComplete ? View.VISIBLE : View.INVISIBLE);
            // The status text is shown only for a non-empty message, and the image is shown only
            // when pairing is complete.
            mTxtPairingStatus.setVisibility(!StringUtil.isEmpty(mes) ? View.VISIBLE : View.INVISIBLE);
            mTxtPairingStatus.setText(mes);
        }
    }

    private void doPairingClick() {
        mBtnPairing.setColorFilter(ContextCompat.getColor(getActivity(), R.color.transparent));
        mPresenter.sendPairingSet();
        // The flag is raised after the request is sent, and the stored status is then replayed. A
        // status delivered during sendPairingSet is therefore stored first and shown right
        // afterwards.
        isPairingPress = true;
        displayPairingStatus(mPairingMes, mIsPairingComplete);
    }
}
