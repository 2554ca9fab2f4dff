package jp.co.obtator.vieshair.mvpview;

/**
 * Interface for Error MVP View
 */
public interface ErrorMVPView {
    /**
     * Shows the given error text to the user.
     */
    void showErrorMessage(String errMessage);
}
