/*
 * Carries two texts: the inherited message and a separate program error. The program error is set
 * after construction and stays null unless setProgram_error is called.
 */
package ralretra.exception;

/**
 * Thrown when programming a module fails. The message is the cause's text; the program error is
 * the line shown to the user in the log.
 */
public class FirmwareProgramException extends Exception {

    private String program_error;

    public FirmwareProgramException() {
    }

    public FirmwareProgramException(String message) {
        super(message);
    }

    public String getProgram_error() {
        return program_error;
    }

    public void setProgram_error(String program_error) {
        this.program_error = program_error;
    }
}
