package jp.co.obtator.vieshair.ble.define.param;

/**
 * Command IDs found in the first byte of device notifications.
 */
public enum DevToAppParamID {
    Info_Status((byte) 0xf0),
    Fw_Up_Send((byte) 0xf1),
    Fw_Area_Set((byte) 0xf2);

    public final byte commandID;

    DevToAppParamID(final byte commandID) {
        this.commandID = commandID;
    }
}
