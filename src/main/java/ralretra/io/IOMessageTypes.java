/*
 * Names the kinds of status message a listener receives; the four PROGRESS kinds follow a progress
 * bar from creation through updates to its end or cancellation.
 */
package ralretra.io;

/**
 * The kinds of status message the serial and firmware code send to an IONotificationListener.
 */
public class IOMessageTypes {

    /**
     * PROGRESS_NEW carries the progress maximum in its extras under "MAX", PROGRESS_UPDATE the
     * current value under "PROG".
     */
    public enum IOMessage {
        INFO,
        WARNING,
        ERROR,
        DONE,
        PROGRESS_NEW,
        PROGRESS_UPDATE,
        PROGRESS_END,
        PROGRESS_CANCEL
    }
}
