/*
 * Checked exception that can carry a list of function names alongside the usual message, cause and
 * suppression options.
 */
package ralretra.exception;

import java.util.List;

public class RecursiveFunctionsError extends Exception {

    private final List<String> function_names;

    public RecursiveFunctionsError() {
        function_names = null;
    }

    public RecursiveFunctionsError(String message) {
        super(message);
        function_names = null;
    }

    /**
     * Only this constructor sets the name list, and it keeps the caller's list itself, so later
     * changes to that list show through getFunctionNames.
     */
    public RecursiveFunctionsError(String message, List<String> functions) {
        super(message);
        function_names = functions;
    }

    public RecursiveFunctionsError(String message, Throwable cause) {
        super(message, cause);
        function_names = null;
    }

    public RecursiveFunctionsError(Throwable cause) {
        super(cause);
        function_names = null;
    }

    public RecursiveFunctionsError(String message, Throwable cause,
            boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
        function_names = null;
    }
    
    /**
     * Returns null unless the exception was built with the list constructor.
     */
    public List<String> getFunctionNames() {
        return function_names;
    }
}
