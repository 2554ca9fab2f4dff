/*
 * Sends the pairing set command to the device over BLE. The constructor creates the BleApiImpl
 * instance that sendPairingSet uses. sendPairingSet builds a write descriptor, attaches a callback
 * to it and passes it to BleApi.pairingSet.
 */
package jp.co.obtator.vieshair.presenter;

import android.content.Context;

import jp.co.obtator.vieshair.ble.api.BleApi;
import jp.co.obtator.vieshair.ble.api.BleApiImpl;
import jp.co.obtator.vieshair.ble.callback.WriteDataCallback;
import jp.co.obtator.vieshair.ble.model.BLEWriteData;
import jp.co.obtator.vieshair.mvpview.PairingMVPView;
import jp.co.obtator.vieshair.router.PairingRouter;

public class PairingPresenterImpl implements PairingPresenter {
    private BleApi mBleApi;
    public PairingPresenterImpl(Context context, PairingMVPView mvpView, PairingRouter router) {
        mBleApi = new BleApiImpl();

    }

    @Override
    public void sendPairingSet() {
        // The request carries no payload from this presenter; only the write descriptor and its
        // callback are passed along.
        BLEWriteData bleWriteData = new BLEWriteData();
        bleWriteData.writeDataCallback = new WriteDataCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        };
        mBleApi.pairingSet(bleWriteData);
    }

}
