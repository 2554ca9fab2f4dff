/*
 * Delivers a parsed InfoStatus to a listener that needs only device status.
 */
package jp.co.obtator.vieshair.ble.callback;

import jp.co.obtator.vieshair.ble.response.InfoStatus;

public interface LedColorUICallback {

    void onInfoStatusCallBack(InfoStatus infoStatus);
}
