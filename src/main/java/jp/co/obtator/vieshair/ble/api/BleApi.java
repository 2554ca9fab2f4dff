/*
 * Declares the commands the app can send to the device, one method per command. Each method takes
 * a BLEWriteData whose params the implementation fills with that command's bytes before the write
 * is sent.
 */
package jp.co.obtator.vieshair.ble.api;

import jp.co.obtator.vieshair.ble.define.data.EQSettingData;
import jp.co.obtator.vieshair.ble.model.BLEWriteData;

/**
 * Every method in BleApiImpl replaces dataInstance.params with a new array and then writes it, so
 * the array the caller passes in ends up holding the bytes of the last command sent with it.
 */
public interface BleApi {
    /**
    * ※割り込み属性のコンテンツデータ
     * 現在の状態をBLE民生機に通知する
    **/
    public void infoGet(BLEWriteData dataInstance);

    /**
     * Led_Set
     * LEDの点灯色を制御する
     * **/
    public void ledSet(byte id, BLEWriteData dataInstance);

    /**
     * Paring_Set
     * ペアリング状態を制御する
     * **/
    public void pairingSet(BLEWriteData dataInstance);

    /**
     * EQ_Set
     * EQプリセットを通知する
     * **/
    public void eqPreset(EQSettingData settingData, BLEWriteData dataInstance);

    /**
     * FW_Up_Req
     * ファームウェアに更新依頼を行う
     * **/
    public void fwUpReq(BLEWriteData dataInstance);

    /**
     * FW_Area_Info
     *領域に応じた暗号で復号して、送信データを保持する
     *
     * **/
    public void fwUpAreaInfo(byte type,byte index_h,byte index_l, BLEWriteData dataInstance);

    /**
     * FW_Up_Data_Receive
     * BLE民生機へバイナリを送信する
     *
     * **/
    public void fwUpDataReceive(int size,byte[] value, BLEWriteData dataInstance);
}
