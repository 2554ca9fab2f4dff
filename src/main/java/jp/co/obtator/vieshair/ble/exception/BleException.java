/*
 * An unchecked exception type that declares no fields or constructors of its own.
 */
package jp.co.obtator.vieshair.ble.exception;

public class BleException extends RuntimeException {
}
