/*
 * Declares one action: sending the pairing set request to the device.
 */
package jp.co.obtator.vieshair.presenter;

public interface PairingPresenter {
    void sendPairingSet();
}
