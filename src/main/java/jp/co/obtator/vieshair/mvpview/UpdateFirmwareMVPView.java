package jp.co.obtator.vieshair.mvpview;

import jp.co.obtator.vieshair.ble.response.FwAreaSet;
import jp.co.obtator.vieshair.ble.response.FwUpSend;

/**
 * Interface to describe method for  MPV View
 */
public interface UpdateFirmwareMVPView {

    /**
     * Set version info value to display
     */
    void setVersionInfo(String versionString);

    /**
     * Show view to notify that the device is connected
     */
    void showViewWhenConnect();

    /**
     * Show view to notify that the device is disconnected
     */
    void showViewWhenDisconnect();

    /**
     * Show view to notify that update firmware is available
     *
     * @param updateVersion display new update firmware version string
     */
    void showViewWhenUpdateAvailable(final String updateVersion);

    /**
     * Show view to notify that update firmware version not need
     */
    void showViewWhenUpdateNotNeed();

    /**
     * Show view to notify that update firmware is completed
     */
    void showViewWhenUpdateComplete();

    /**
     * Hide progress view
     */
    void hideProgressView();

    /**
     * Show progress view
     */
    void showProgressView();

    /**
     * Hide Done Button
     */
    void hideBtnDone();

    /**
     * Set progress value to progress bar view
     *
     * @param progress : progress value
     */
    void setProgress(int progress);

    /**
     * Show information of firmware when receive Area_Set response from the device
     */
    void notifyFwAreaSet(FwAreaSet fwAreaSet);

    /**
     * Notify of firmware when receive Up_Send response from the device
     */
    void notifyFWUpSend(FwUpSend fwUpSend);

}
