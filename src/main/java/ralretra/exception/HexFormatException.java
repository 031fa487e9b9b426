/*
 * Checked exception with only a message, so callers must declare or catch it.
 */
package ralretra.exception;

/**
 * Thrown when a HEX file holds a malformed record, a bad checksum or an address out of range.
 */
public class HexFormatException extends Exception {

    public HexFormatException(String message) {
        super(message);
    }
}
