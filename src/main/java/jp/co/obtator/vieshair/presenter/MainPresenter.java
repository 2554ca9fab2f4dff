/*
 * Declares main-screen operations: scanning, disconnecting, permission and Bluetooth results,
 * resume scanning, tab updates and the firmware-update flag.
 */
package jp.co.obtator.vieshair.presenter;

public interface MainPresenter {
    void scan();

    void disconnect();

    void setAnimationForAppNameView();

    void checkBluetoothEnableAccept(int requestCode, int resultCode);

    void checkLocationPermissionAccept(int requestCode, int[] results);

    void updateUIWhenTabChanged(int tabPosition);

    void scanDeviceWhenResume();

    void setIsUpdateFw(boolean isUpdateFW);
}
