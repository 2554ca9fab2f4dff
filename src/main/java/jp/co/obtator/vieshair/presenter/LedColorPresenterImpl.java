/*
 * Turns LED colour button clicks into BLE writes and, once a write reports success, tells the view
 * to show the chosen colour. Each of the six click handlers maps its button to one LEDColor
 * constant and passes it to settingLedColor. settingLedColor sends the constant's value to the
 * device and displays its color field. A MediaPlayer is prepared from a raw sound resource when
 * the presenter is built.
 */
package jp.co.obtator.vieshair.presenter;

import android.content.Context;
import android.media.MediaPlayer;

import jp.co.obtator.vieshair.R;
import jp.co.obtator.vieshair.ble.api.BleApi;
import jp.co.obtator.vieshair.ble.api.BleApiImpl;
import jp.co.obtator.vieshair.ble.callback.WriteDataCallback;
import jp.co.obtator.vieshair.ble.define.data.LEDColor;
import jp.co.obtator.vieshair.ble.model.BLEWriteData;
import jp.co.obtator.vieshair.mvpview.LedColorMVPView;
import jp.co.obtator.vieshair.router.LedColorRouter;

public class LedColorPresenterImpl implements LedColorPresenter {
    private BleApi mBleApi;
    private LedColorMVPView mMVPView;
    private Context mContext;
    private MediaPlayer mMediaPlayer;

    public LedColorPresenterImpl(Context context,
                                 LedColorMVPView ledColorMVPView,
                                 LedColorRouter ledColorRouter) {
        mContext = context;
        mBleApi = new BleApiImpl();
        mMVPView = ledColorMVPView;
        // MediaPlayer.create loads the sound resource once here, and the player is kept in a field
        // for the presenter's lifetime.
        mMediaPlayer = MediaPlayer.create(mContext, R.raw.btn_color_se);
    }

    @Override
    public void onBtnRedClick() {
        settingLedColor(LEDColor.Red);
    }

    @Override
    public void onBtnWhiteClick() {
        settingLedColor(LEDColor.White);
    }

    @Override
    public void onBtnOffClick() {
        settingLedColor(LEDColor.OFF);
    }

    @Override
    public void onBtnYellowClick() {
        settingLedColor(LEDColor.Yellow);
    }

    @Override
    public void onBtnBlueClick() {
        settingLedColor(LEDColor.Blue);
    }

    @Override
    public void onBtnGreenClick() {
        settingLedColor(LEDColor.Green);
    }

    /**
     * ledColor is final so the anonymous callback can still read it when the write completes. The
     * view is updated only in onSuccess, so after a failed write the previously shown colour stays
     * on screen.
     */
    private void settingLedColor(final LEDColor ledColor) {
        BLEWriteData bleWriteData = new BLEWriteData();
        bleWriteData.writeDataCallback = new WriteDataCallback() {
            @Override
            public void onSuccess() {
                mMVPView.displayColorSetting(ledColor.color);
            }

            @Override
            public void onError() {

            }
        };
        // The device receives ledColor.value, while the view receives ledColor.color; each
        // constant carries both.
        mBleApi.ledSet(ledColor.value, bleWriteData);
    }
}
