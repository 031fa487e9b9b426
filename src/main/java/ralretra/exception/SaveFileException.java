/*
 * Checked exception that pairs a message with a file name; the name is fixed at construction.
 */
package ralretra.exception;

/**
 * Thrown when a file could not be saved; the file it names is kept with it.
 */
public class SaveFileException extends Exception {

    private final String file;

    public SaveFileException(String message, String file) {
        super(message);
        this.file = file;
    }
}
