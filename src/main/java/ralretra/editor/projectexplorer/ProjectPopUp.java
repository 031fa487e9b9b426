/*
 * Context menu for the project's root node; each item forwards to one ProjectExplorerListener
 * method, and the forwarding methods do nothing while no listener is set. Handlers are attached
 * only in setListener, so the items do nothing before it is called.
 */
package ralretra.editor.projectexplorer;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 *
 * Pop up menu for the project
 *
 */
public class ProjectPopUp extends JPopupMenu {

    final JMenuItem project_properties;
    final JMenuItem import_file;
    final JMenuItem rename;
    final JMenuItem build_project;
    final JMenuItem new_file;
    final JMenuItem recreate_project;
    ProjectExplorerListener listener = null;

    /**
     * Separators split the items into file actions, project actions and properties.
     */
    public ProjectPopUp() {
        project_properties = new JMenuItem("Project properties");
        import_file = new JMenuItem("Add file to project");
        build_project = new JMenuItem("build project");
        new_file = new JMenuItem("New file");
        rename = new JMenuItem("Rename project");
        recreate_project = new JMenuItem("Create new project file");
        add(new_file);
        add(import_file);
        add(new JSeparator());
        add(build_project);
        add(rename);
        add(recreate_project);
        add(new JSeparator());
        add(project_properties);
    }

    /**
     * Each call attaches another set of handlers that all read the current field, so a second call
     * makes one click call the listener twice.
     */
    public void setListener(ProjectExplorerListener l) {
        this.listener = l;
        setActions();
    }

    private void newFileAction() {
        if (listener != null) {
            listener.newFile();
        }
    }

    private void importFileAction() {
        if (listener != null) {
            listener.importFile();
        }
    }

    private void buildAction() {
        if (listener != null) {
            listener.build();
        }
    }

    private void preferencesAction() {
        if (listener != null) {
            listener.prefs();
        }
    }

    private void renameAction() {
        if (listener != null) {
            listener.renameProject();
        }
    }

    private void recreateAction() {
        if (listener != null) {
            listener.recreateProjectFile();
        }
    }

    /**
     * Items pair with listener methods as build to build, new to newFile, properties to prefs,
     * import to importFile, rename to renameProject and recreate to recreateProjectFile.
     */
    private void setActions() {

        build_project.addActionListener((ActionEvent e) -> {
            buildAction();
        });

        new_file.addActionListener((ActionEvent s) -> {
            newFileAction();
        });

        project_properties.addActionListener((ActionEvent s) -> {
            preferencesAction();
        });

        import_file.addActionListener((ActionEvent s) -> {
            importFileAction();
        });

        rename.addActionListener((ActionEvent s) -> {
            renameAction();
        });

        recreate_project.addActionListener((ActionEvent s) -> {
            recreateAction();
        });

    }

}
