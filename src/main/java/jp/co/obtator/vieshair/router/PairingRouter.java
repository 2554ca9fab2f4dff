/*
 * Declares no methods, so an implementing class adds no behaviour through it.
 */
package jp.co.obtator.vieshair.router;

public interface PairingRouter {
}
