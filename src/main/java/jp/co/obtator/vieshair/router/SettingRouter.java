/*
 * Router contract with one operation, showUpdateFirmwareView, for its implementer to provide.
 */
package jp.co.obtator.vieshair.router;

public interface SettingRouter {

    void showUpdateFirmwareView();
}
