/*
 * One click handler per LED colour button, plus one for off.
 */
package jp.co.obtator.vieshair.presenter;

public interface LedColorPresenter {
    void onBtnRedClick();

    void onBtnWhiteClick();

    void onBtnOffClick();

    void onBtnYellowClick();

    void onBtnBlueClick();

    void onBtnGreenClick();
}
