/*
 * Checked exception with an optional cause, so an underlying port error can be wrapped and its
 * stack trace kept.
 */
package ralretra.exception;

/**
 * Thrown when a serial port cannot be opened or no module answers on it as expected.
 */
public class SerialPortTestExecption extends Exception {

    public SerialPortTestExecption(String message) {
        super(message);
    }

    public SerialPortTestExecption(String message, Throwable cause) {
        super(message, cause);
    }
}
