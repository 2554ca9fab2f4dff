/*
 * The three connection states that GattCallBack.onDeviceStateChange reports.
 */
package jp.co.obtator.vieshair.ble.define;

/**
 * ConnectState
 *
 * **/
public enum ConnectState {
    STATE_DISCONNECTED,
    STATE_CONNECTING,
    STATE_CONNECTED
}
