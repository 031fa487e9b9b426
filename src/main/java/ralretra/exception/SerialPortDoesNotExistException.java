/*
 * Checked exception whose port name is attached after construction through set_port and is null
 * until then.
 */
package ralretra.exception;

/**
 * Thrown when the chosen serial port is not among the ports the system lists.
 */
public class SerialPortDoesNotExistException extends Exception {

    private String port;

    public SerialPortDoesNotExistException(String message) {
        super(message);
    }

    public void set_port(String port) {
        this.port = port;
    }
}
