/*
 * Reports connection progress to the UI (connecting, connected, disconnected, services discovered)
 * and then the parsed InfoStatus, FwAreaSet and FwUpSend responses.
 */
package jp.co.obtator.vieshair.ble.callback;

import jp.co.obtator.vieshair.ble.response.FwAreaSet;
import jp.co.obtator.vieshair.ble.response.FwUpSend;
import jp.co.obtator.vieshair.ble.response.InfoStatus;

public interface ResponseUICallback {

  void onDeviceConnecting();

  void onDeviceConnected();

  void onDeviceDisconnect();

  void onServiceDiscover();

  void onInfoStatusCallBack(InfoStatus infoStatus);

  void onFWAreaSetCallBack(FwAreaSet fwAreaSet);

  void onFWUpSendCallBack(FwUpSend fwUpSend);

}
