package jp.co.obtator.vieshair.mvpview;

/**
 * Interface for Pairing MPV View
 */
public interface PairingMVPView {
    /**
     * Function to be called from presenter.
     * Then that function will display connected status
     * to UI based on the state presenter has received from Model
     *
     * @param state    : Connected state
     * @param isFinish : Flg is connected or not connected
     */
    void displayPairingStatus(String state, boolean isFinish);
}
