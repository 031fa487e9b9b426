/*
 * Checked exception whose error text is kept in its own field and read back through getError, not
 * passed to the superclass message.
 */
package ralretra.exception;

public class ProjectCreationException extends Exception {

    private final String error;

    public ProjectCreationException(String error) {
        this.error = error;
    }

    public String getError() {
        return this.error;
    }
}
