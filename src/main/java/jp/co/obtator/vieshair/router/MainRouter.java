/*
 * Router contract with a single closeScreen operation for its implementer to provide.
 */
package jp.co.obtator.vieshair.router;

public interface MainRouter {

    void closeScreen();
}
