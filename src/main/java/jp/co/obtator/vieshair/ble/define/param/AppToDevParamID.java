/*
 * Lists the commands sent from app to device, each with its command ID byte and a size byte.
 */
package jp.co.obtator.vieshair.ble.define.param;

/**
 * The declaration order puts Pairing_Set before EQ_Set, so ordinal() does not follow the numbering
 * in the comments.
 */
public enum AppToDevParamID {
    // 0 : 動作状態管理
    Info_Set((byte) 0xe0, (byte) 0x00),
    // 1 : モジュールからインジゲーター点灯
    Led_Set((byte) 0xe1, (byte) 0x01),
    // 3 : ペアリングが許可かどうかを設定する
    Pairing_Set((byte) 0xe3, (byte) 0x00),
    // 2 : EQゲインをモジュールに送信
    EQ_Set((byte) 0xe2, (byte) 0x06),
    // 4 : FW更新データの分割送信
    FW_Up_Data_Receive((byte) 0xe4, (byte) 0x01),
    // 5 : FW更新要求
    FW_Up_Req((byte) 0xe5, (byte) 0x04),
    // 6 : FW区分保持領域の返答
    FW_Area_Info((byte) 0xe6, (byte) 0x03);

    public final byte commandID;
    public final byte size;

    AppToDevParamID(final byte commandID, final byte size) {
        this.commandID = commandID;
        this.size = size;
    }
}
