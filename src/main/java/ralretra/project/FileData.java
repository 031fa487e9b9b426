/*
 * Immutable pair of a source name and its compile flag, built by ProjectData when reading and by
 * callers of Project.setSourceFiles.
 */
package ralretra.project;

/**
 * One source file of a project: its bare name and whether it is compiled.
 */
public class FileData {

    private final String name;
    private final boolean compile;

    public FileData(String name, boolean compile) {
        this.name = name;
        this.compile = compile;
    }

    public String getName() {
        return name;
    }

    public boolean getCompile() {
        return compile;
    }
}
