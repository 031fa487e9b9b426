/*
 * Stand-in for the dScript compiler's source joiner, which is not in this repository and no
 * registry serves. See README, "Stand-ins".
 */
package compiler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Joins the project's source files into one text. Each file is preceded by a marker comment
 * line naming it, so that every line's file and line number can be recovered.
 */
public class CompilerFileBuilder {

    /**
     * The marker line that starts each file: this text, then the file name.
     */
    static final String FILE_MARKER = ";@file ";

    private final StringBuilder code = new StringBuilder();

    public CompilerFileBuilder(String[] files) throws IOException {
        for (String f : files) {
            code.append(FILE_MARKER).append(Paths.get(f).getFileName()).append('\n');
            String text = new String(Files.readAllBytes(Paths.get(f)), StandardCharsets.UTF_8);
            code.append(text);
            if (!text.endsWith("\n")) {
                code.append('\n');
            }
        }
    }

    public String getCode() {
        return code.toString();
    }
}
