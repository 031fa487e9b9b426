/*
 * Writes the fixed starter text of a new project's files as UTF-8 through Commons IO, overwriting
 * any file already at the path.
 */
package ralretra.project;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * Writes the first source files of a new project.
 */
public final class FileCreationUtils {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private FileCreationUtils() {
    }

    /**
     * Writes a source holding an empty main thread.
     */
    public static void createSourceWithMainThread(String path) throws IOException {
        // The thread body is one empty line between its header and endthread.
        FileUtils.writeStringToFile(new File(path), "thread main()\n\nendthread\n", StandardCharsets.UTF_8);
    }

    /**
     * Writes common_io.dsi, which holds the project's shared I/O declarations.
     */
    public static void createCommonIOFile(String path) throws IOException {
        FileUtils.writeStringToFile(new File(path), "; Shared I/O declarations of this project\n", StandardCharsets.UTF_8);
    }
}
