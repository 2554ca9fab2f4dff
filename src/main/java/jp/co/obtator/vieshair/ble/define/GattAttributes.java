package jp.co.obtator.vieshair.ble.define;

import java.util.UUID;

/**
 *
 * GattAttributes
 *
 * **/
public interface GattAttributes {

    /**
     * Service
     * **/
    public static final UUID SERVICE_ID    = UUID.fromString("0000BADE-0000-1000-8000-00805F9B34FB");
    /**
     * This is SERVICE_ID with its bytes in reverse order.
     */
    public static final UUID REVERSE_SERVICE_ID    = UUID.fromString("FB349B5F-8000-0080-0010-0000DEBA0000");

    /**
     * Characteristic
     * **/
    public static final UUID NOTIFICATION_CHARACTERISTIC    = UUID.fromString("0000BADF-0000-1000-8000-00805F9B34FB");

    /**
     * This has the same UUID as NOTIFICATION_CHARACTERISTIC, so notify and write share one
     * characteristic.
     */
    public static final UUID WRITE_CHARACTERISTIC    = UUID.fromString("0000BADF-0000-1000-8000-00805F9B34FB");//コマンドを送信用Characteristic

    }
