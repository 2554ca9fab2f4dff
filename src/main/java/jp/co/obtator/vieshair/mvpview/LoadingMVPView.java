package jp.co.obtator.vieshair.mvpview;

/**
 * Interface for Loading MVP View
 */
public interface LoadingMVPView {
    /**
     * Shows and hides the loading indicator; callers pair the two calls.
     */
    void showLoading();
    void hideLoading();
}
