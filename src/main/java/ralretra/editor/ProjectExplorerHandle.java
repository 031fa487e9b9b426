/*
 * Connects the project explorer to the editor window. Each listener callback either forwards to a
 * window action or acts on the node selected in the explorer tree, which selectedFile finds.
 * Project files are changed through Project's static helpers, which can fail with I/O, JSON parse
 * or URI errors. These errors are logged and, for an import, also shown in a dialog. Rename
 * results come back through a form's action listener, which then updates the tabs, the explorer
 * and the stored project records.
 */
package ralretra.editor;

import ralretra.InternalData;
import ralretra.editor.fileforms.RenameFileForm;
import ralretra.editor.projectexplorer.ProjectExplorer;
import ralretra.editor.projectexplorer.ProjectExplorerListener;
import ralretra.project.Project;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.json.simple.parser.ParseException;

/**
 * Carries out what the project explorer's pop-ups and double click ask for, on the window's
 * current project.
 */
public class ProjectExplorerHandle implements ProjectExplorerListener {

    private final EditorWindow window;

    public ProjectExplorerHandle(EditorWindow window) {
        this.window = window;
    }

    @Override
    public void newFile() {
        window.doNewFileDialog("");
    }

    /**
     * Copies a chosen file into the project folder; a .dsi is added to the project.
     */
    @Override
    public void importFile() {
        // With no open project there is no folder to import into.
        if (window.project == null) {
            return;
        }
        JFileChooser chooser = new JFileChooser(System.getProperty("user.home"));
        if (chooser.showDialog(window, "Add to project") != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File source = chooser.getSelectedFile();
        // The copy keeps the source's name and goes directly into the project root, not into a
        // subfolder.
        File target = new File(window.project.getRootOfProject(), source.getName());
        try {
            // A file picked from the project folder itself is registered, not copied onto itself.
            // isSameFile compares the real folders, so different spellings of the same path still
            // match.
            if (!Files.isSameFile(source.toPath().getParent(), target.toPath().getParent())) {
                if (target.exists()) {
                    JOptionPane.showMessageDialog(window, "A file with this name already exists in the project");
                    return;
                }
                FileUtils.copyFile(source, target);
            }
            // Only .dsi files join the project's source list, and the check is case-sensitive;
            // other files are just copied.
            if (target.getName().endsWith(".dsi")) {
                Project.addSourceToProject(target.getName(), window.project);
            }
        } catch (IOException | ParseException | URISyntaxException ex) {
            Logger.getLogger(ProjectExplorerHandle.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(window, "Could not add " + source + " to the project");
        }
    }

    @Override
    public void build() {
        window.compileButtonAction();
    }

    @Override
    public void prefs() {
        window.displayProjectProperties();
    }

    @Override
    public void openFile() {
        File f = selectedFile();
        if (f != null) {
            window.openFileInTab(f.toString());
        }
    }

    /**
     * Takes the selected file out of the project's file list and closes its tab; the file stays on
     * disk.
     */
    @Override
    public void removeFileFromProject() {
        File f = selectedFile();
        if (f == null) {
            return;
        }
        try {
            // A failed write is only logged, and the tab is closed below either way.
            Project.removeFileFromProject(window.project, f.getName());
        } catch (IOException | ParseException | URISyntaxException ex) {
            Logger.getLogger(ProjectExplorerHandle.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Closed by the same path string that openFile uses to open the tab.
        window.closeTab(f.toString());
    }

    @Override
    public void setCompileFlag() {
        setCompile(true);
    }

    @Override
    public void unsetCompileFlag() {
        setCompile(false);
    }

    /**
     * Shared by both flag callbacks. The file is identified to Project by its bare name only.
     */
    private void setCompile(boolean compile) {
        File f = selectedFile();
        if (f == null) {
            return;
        }
        try {
            Project.setCompileFlag(window.project, f.getName(), compile);
        } catch (IOException | ParseException | URISyntaxException ex) {
            Logger.getLogger(ProjectExplorerHandle.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void renameFile() {
        File f = selectedFile();
        if (f == null) {
            return;
        }
        RenameFileForm form = new RenameFileForm(window.project, f.toString());
        // The listener moves the open tab from the old name to the new one and redraws the
        // explorer from the project.
        form.addActionListener(e -> {
            window.renameTab(form.getOldFileName(), form.getNewFileName());
            window.project_explorer.updateExplorer(window.project);
        });
        form.setVisible(true);
    }

    /**
     * After the rename the window has reloaded the project from its new file, which then replaces
     * the old one as current and recent project.
     */
    @Override
    public void renameProject() {
        // The old path must be read now, because window.project already points to the new file by
        // the time the listener runs.
        String old = window.project.getFile();
        RenameFileForm form = new RenameFileForm(window.project, window.project.getName());
        form.setProjectRename();
        form.addActionListener(e -> {
            String renamed = window.project.getFile();
            window.replaceInRecentItems(old, renamed);
            // The old path is removed from the stored recent items, and the new path is recorded
            // as both the recent and the current project.
            InternalData d = new InternalData();
            d.removeFromRecentItems(old);
            d.setRecentProject(renamed);
            d.setCurrentProject(renamed);
            // The explorer tree and the window title are rebuilt from the reloaded project so they
            // show the new name.
            window.project_explorer.loadProject(window.project);
            window.setTitle(window.project.getName());
        });
        form.setVisible(true);
    }

    @Override
    public void recreateProjectFile() {
        window.recreateProjectAction();
    }

    /**
     * @return the file of the selected explorer node, or null when none is selected
     */
    File selectedFile() {
        // Uses the tree's first selected path, so with several nodes selected only one is acted
        // on.
        TreePath path = window.project_explorer.project_tree.getSelectionPath();
        if (path == null) {
            return null;
        }
        // Every explorer node is expected to be a ProjectExplorer.TreeElement; any other node type
        // would fail this cast.
        return ((ProjectExplorer.TreeElement) path.getLastPathComponent()).getFile();
    }
}
