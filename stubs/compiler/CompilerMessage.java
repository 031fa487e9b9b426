/*
 * Stand-in for the dScript compiler's message type, which is not in this repository and no
 * registry serves. See README, "Stand-ins".
 */
package compiler;

/**
 * One message of a compile. Types: 0 success, -1 information, -2 and -5 warnings, -3 an error
 * with no place, -4 an error at a place.
 */
public class CompilerMessage {

    private final int messageType;
    private final String message;
    private final String fileName;
    private final int lineNumber;

    public CompilerMessage(int messageType, String message, String fileName, int lineNumber) {
        this.messageType = messageType;
        this.message = message;
        this.fileName = fileName;
        this.lineNumber = lineNumber;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }

    /**
     * @return the file's name relative to the project root
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @return the 1-based line in that file
     */
    public int getLineNumber() {
        return lineNumber;
    }
}
