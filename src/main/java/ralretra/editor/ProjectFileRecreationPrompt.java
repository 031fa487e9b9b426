/*
 * go asks for a name in a modal dialog, ProjectFileBuilder writes the file into the root folder,
 * and the optional delegate then receives the written file's path. Instances are set up with
 * setDelegate before go is called.
 */
package ralretra.editor;

import ralretra.io.ProjectFileBuilder;

import java.io.IOException;
import java.util.function.Consumer;

import javax.swing.JOptionPane;

/**
 * Asks for a project name and writes a new project file in the given folder that lists its .dsi
 * files.
 */
public class ProjectFileRecreationPrompt {

    private final String root;
    /**
     * Optional; when it is null the file is still written but no one is told.
     */
    private Consumer<String> delegate;

    public ProjectFileRecreationPrompt(String root) {
        this.root = root;
    }

    /**
     * Receives the path of the written project file.
     */
    public void setDelegate(Consumer<String> delegate) {
        this.delegate = delegate;
    }

    /**
     * Nothing is written when the user cancels or gives no name.
     */
    public void go() throws IOException {
        String name = JOptionPane.showInputDialog(null, "Name of the project", "Recreate project file",
                JOptionPane.QUESTION_MESSAGE);
        // Only a blank name is rejected; any other name is passed on untrimmed.
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        ProjectFileBuilder builder = new ProjectFileBuilder(root, name);
        // An I/O failure here propagates to the caller, and the delegate is not called.
        builder.createProjectFile();
        if (delegate != null) {
            delegate.accept(builder.getCreatedFile());
        }
    }
}
