package ralretra.io;

import java.util.HashMap;

/**
 * Receives the status messages of serial port and firmware operations.
 */
public interface IONotificationListener {

    /**
     * @param message the text to show, or null for progress messages
     * @param type the kind of message
     * @param extras progress values, or null
     */
    void ioStatusUpdate(String message, IOMessageTypes.IOMessage type, HashMap<String, Long> extras);
}
