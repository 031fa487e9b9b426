/*
 * Checked exception; the two-argument form keeps the underlying error as its cause.
 */
package ralretra.exception;

/**
 * Thrown when an old-format XML project file cannot be read or lacks the expected element.
 */
public class XMLFileException extends Exception {

    public XMLFileException(String message) {
        super(message);
    }

    public XMLFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
