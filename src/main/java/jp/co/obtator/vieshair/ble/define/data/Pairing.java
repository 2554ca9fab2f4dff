/*
 * Decodes the device's pairing report into a display state. A mode byte (Mode) and a pairing-state
 * byte (TxParingState or RxParingState, which use the same five codes) are combined by
 * Status.getStatusBy into one Status. That Status carries the text resource to show and whether
 * pairing is complete. Unknown bytes fall back to Mode.OFF, the UNKNOWN state or Status.OFF rather
 * than throwing.
 */
package jp.co.obtator.vieshair.ble.define.data;

import jp.co.obtator.vieshair.R;

public class Pairing {
    /**
     * Mode codes 0x00 to 0x04, matching the table below.
     */
    public enum Mode {

        /**
         *
         * mode 	Paring
         * 0x00          OFF
         * 0x01          BT
         * 0x02          TX_JACK
         * 0x03          TX_NO_JACK
         * 0x04          RX
         *
         */

        OFF((byte)0x00),
        BT((byte)0x01),
        TX_JACK((byte)0x02),
        TX_NO_JACK((byte)0x03),
        RX((byte)0x04);

        public final byte value;
        private Mode(byte value){
            this.value = value;
        }

        /**
         * Searches all five modes in turn. Any byte outside 0x00 to 0x04 becomes OFF, so an
         * unexpected code reads the same as pairing off.
         */
        public static Mode getModeBy(byte modeValue) {
            for (Mode mode : Mode.values()) {
                if (mode.value == modeValue) {
                    return mode;
                }
            }
            return Mode.OFF;
        }
    }


    /**
     *
     * IDLE = 待機状態 (2)
     * PAIRING = ペアリング中 (3)
     * CONNECTED = ペアリング完了して接続中  (4)
     *
     * ** */
    public enum TxParingState {

        /**
         * UNKNOWN is code 0x00. It is both a real state value and the fallback of
         * getTxPairingStateBy for any other unmatched byte.
         */
        UNKNOWN((byte)0x00),
        OFF((byte)0x01),
        IDLE((byte)0x02),
        PARING((byte)0x03),
        CONNECTED((byte)0x04);

        public final byte value;
        TxParingState(byte value){
            this.value = value;
        }

        public static  TxParingState getTxPairingStateBy(byte paringState){
            for (TxParingState state : TxParingState.values()) {
                if (state.value == paringState) {
                    return state;
                }
            }
            return TxParingState.UNKNOWN;
        }

        /**
         * The result depends only on the byte, not on the constant it is called on. For example,
         * UNKNOWN.isValidData((byte)0x03) is true, and any byte above 0x04 or negative is false.
         */
        public boolean isValidData(byte value) {
            boolean isValid  = false;
            for (TxParingState state : TxParingState.values()) {
                if (state.value == value) {
                    isValid  = true;
                    break;
                }
            }
            return isValid ;
        }
    }

    /**
     * Uses the same five codes as TxParingState, so one byte decodes to same-named states on
     * either side.
     */
    public enum RxParingState {

        UNKNOWN((byte)0x00),
        OFF((byte)0x01),
        IDLE((byte)0x02),
        PARING((byte)0x03),
        CONNECTED((byte)0x04);

        public final byte value;
        RxParingState(byte value){
            this.value = value;
        }

        public static RxParingState getRxPairingStateBy(byte paringState){
            for (RxParingState state : RxParingState.values()) {
                if (state.value == paringState) {
                    return state;
                }
            }
            return RxParingState.UNKNOWN;
        }

        /**
         * As in TxParingState, the receiver constant does not affect the result.
         */
        public boolean isValidData(byte value) {
            boolean isValid  = false;
            for (RxParingState state : RxParingState.values()) {
                if (state.value == value) {
                    isValid  = true;
                    break;
                }
            }
            return isValid ;
        }
    }

    /**
     * Only names string resources; Status decides which one each state shows.
     */
    public enum ParingText{
        TEXT_1(R.string.paring_text1),
        TEXT_2(R.string.paring_text2),
        TEXT_3(R.string.paring_text3),
        TEXT_4(R.string.paring_text4),
        TEXT_5(R.string.paring_text5),
        TEXT_6(R.string.paring_text6),
        TEXT_7(R.string.paring_text7),
        TEXT_UNKNOWN(R.string.paring_text_unknown),
        TEXT_OFF(R.string.paring_text_off);

        public final int textResourceId;
        ParingText(int textResourceId){
            this.textResourceId = textResourceId;
        }
    }

    /**
     * Each entry pairs a mode code with a pairing-state code. OFF and BT have no state code and
     * use the three-argument constructor.
     */
    public enum Status {

        /**
         * OFF and BT both show TEXT_1 and are never complete.
         */
        OFF(Mode.OFF.value,ParingText.TEXT_1.textResourceId,false),
        BT(Mode.BT.value,ParingText.TEXT_1.textResourceId,false),

        /**
         * Within TX_JACK and TX_NO_JACK, the UNKNOWN and OFF states get fixed texts, and IDLE,
         * PARING and CONNECTED show TEXT_2 to TEXT_4. Only the CONNECTED rows set isComplete.
         */
        TX_JACK_UNKNOWN(Mode.TX_JACK.value,TxParingState.UNKNOWN.value,ParingText.TEXT_UNKNOWN.textResourceId,false),
        TX_JACK_OFF(Mode.TX_JACK.value,TxParingState.OFF.value,ParingText.TEXT_OFF.textResourceId,false),
        TX_JACK_WAIT(Mode.TX_JACK.value,TxParingState.IDLE.value,ParingText.TEXT_2.textResourceId,false),
        TX_JACK_PARING(Mode.TX_JACK.value,TxParingState.PARING.value,ParingText.TEXT_3.textResourceId,false),
        TX_JACK_COMPLETE(Mode.TX_JACK.value,TxParingState.CONNECTED.value,ParingText.TEXT_4.textResourceId,true),

        TX_NO_JACK_UNKNOWN(Mode.TX_NO_JACK.value,TxParingState.UNKNOWN.value,ParingText.TEXT_UNKNOWN.textResourceId,false),
        TX_NO_JACK_OFF(Mode.TX_NO_JACK.value,TxParingState.OFF.value,ParingText.TEXT_OFF.textResourceId,false),
        TX_NO_JACK_WAIT(Mode.TX_NO_JACK.value,TxParingState.IDLE.value,ParingText.TEXT_2.textResourceId,false),
        TX_NO_JACK_PARING(Mode.TX_NO_JACK.value,TxParingState.PARING.value,ParingText.TEXT_3.textResourceId,false),
        TX_NO_JACK_COMPLETE(Mode.TX_NO_JACK.value,TxParingState.CONNECTED.value,ParingText.TEXT_4.textResourceId,true),

        /**
         * The RX rows reuse the unknown and off texts but show TEXT_5 to TEXT_7 for the other
         * three states.
         */
        RX_UNKNOWN(Mode.RX.value,RxParingState.UNKNOWN.value,ParingText.TEXT_UNKNOWN.textResourceId,false),
        RX_OFF(Mode.RX.value,RxParingState.OFF.value,ParingText.TEXT_OFF.textResourceId,false),
        RX_WAIT(Mode.RX.value,RxParingState.IDLE.value,ParingText.TEXT_5.textResourceId,false),
        RX_PARING(Mode.RX.value,RxParingState.PARING.value,ParingText.TEXT_6.textResourceId,false),
        RX_COMPLETE(Mode.RX.value,RxParingState.CONNECTED.value,ParingText.TEXT_7.textResourceId,true);

        public final byte mod;
        public final byte paringState;
        public final int textResourceId;
        public final boolean isComplete;
        
        /**
         * paringState is set to Mode.OFF.value (0x00), the same code as the UNKNOWN pairing state.
         * getStatusBy returns OFF or BT before it compares pairing states, so this value never
         * decides a match.
         */
        Status(byte mod, int paringText, boolean isComplete){
            this.mod = mod;
            this.textResourceId = paringText;
            this.isComplete = isComplete;
            this.paringState = Mode.OFF.value;
        }

        Status(byte mod, byte paringState, int paringText, boolean isComplete){
            this.mod = mod;
            this.paringState = paringState;
            this.textResourceId = paringText;
            this.isComplete = isComplete;
        }

        /**
         * Takes a mode byte, not a Status, and is true only for 0x04.
         */
        public static boolean isRxStatus(byte target){
            return target == Mode.RX.value;
        }


        /**
         * True for mode 0x02 or 0x03, so both TX modes count.
         */
        public static boolean isTxStatus(byte target){
            return target == Mode.TX_JACK.value|| target == Mode.TX_NO_JACK.value;
        }

        /**
         * Mode 0x00 or 0x01 returns OFF or BT whatever the state byte is. Otherwise the first row
         * matching both bytes wins. For example, mod 0x02 with state 0x03 gives TX_JACK_PARING,
         * while mod 0x04 with state 0x07, or any mode above 0x04, matches nothing and gives OFF.
         */
        public static Status getStatusBy(byte mod,byte paringState) {

            if (mod ==  Pairing.Status.OFF.mod) {
                return OFF;
            }else if (mod ==  Pairing.Status.BT.mod) {
                return BT;
            } else {

                for (Status status : Status.values()) {
                    if (mod == status.mod && paringState == status.paringState) {
                        return status;
                    }
                }
                return OFF;
            }

        }
    }



}
