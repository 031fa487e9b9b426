/*
 * Context menu for nodes of the project tree other than the root. Each item forwards to a
 * ProjectExplorerListener method through a private method that does nothing while no listener is
 * set. Item handlers are attached only in setListener, so until then the items do nothing at all.
 * The two compile flag items can be hidden or shown before the menu opens.
 */
package ralretra.editor.projectexplorer;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class FilePopUp extends JPopupMenu {

    private final JMenuItem new_file;
    private final JMenuItem open_file;
    private final JMenuItem rename_file;
    private final JMenuItem remove_file;
    private final JMenuItem set_compile;
    private final JMenuItem unset_compile;
    private final JMenuItem import_files;
    /**
     * Null until setListener, which is why every action method checks it first.
     */
    private ProjectExplorerListener listener = null;

    public FilePopUp() {
        open_file = new JMenuItem("Open");
        new_file = new JMenuItem("New file");
        rename_file = new JMenuItem("Rename file");
        remove_file = new JMenuItem("Remove from project");
        set_compile = new JMenuItem("Set compile flag");
        unset_compile = new JMenuItem("Clear  compile flag");
        import_files = new JMenuItem("Import source file");
        build();
    }

    /**
     * Separators group the file actions, the compile flag actions and removal.
     */
    private void build() {
        add(new_file);
        add(open_file);
        add(rename_file);
        add(import_files);
        add(new JSeparator());
        add(set_compile);
        add(unset_compile);
        add(new JSeparator());
        add(remove_file);
    }

    /**
     * Each call attaches a fresh set of handlers that all read the current field, so calling it
     * twice makes one click call the listener method twice.
     */
    public void setListener(ProjectExplorerListener l) {
        this.listener = l;
        setActions();
    }

    private void openFileAction() {
        if (listener == null) {
            return;
        }
        listener.openFile();
    }

    private void newFileAction() {
        if (listener == null) {
            return;
        }
        listener.newFile();
    }

    private void deleteFileAction() {
        if (listener == null) {
            return;
        }
        listener.removeFileFromProject();
    }

    private void setCompileAction() {
        if (listener == null) {
            return;
        }
    }

    private void clearCompileAction() {
        if (listener == null) {
            return;
        }
    }

    private void importFileAction() {
        if (listener == null) {
            return;
        }
        listener.importFile();
    }

    private void setCompileFlagAction() {
        if (listener == null) {
            return;
        }
        listener.setCompileFlag();
    }

    private void unsetCompileFlagAction() {
        if (listener == null) {
            return;
        }
        listener.unsetCompileFlag();
    }

    private void renameFileAction() {
        if (listener == null) {
            return;
        }
        listener.renameFile();
    }

    /**
     * Items pair with listener methods as open to openFile, new to newFile, remove to
     * removeFileFromProject, import to importFile and rename to renameFile.
     */
    private void setActions() {
        open_file.addActionListener((ActionEvent s) -> {
            openFileAction();
        });

        new_file.addActionListener((ActionEvent s) -> {
            newFileAction();
        });

        remove_file.addActionListener((ActionEvent s) -> {
            deleteFileAction();
        });

        set_compile.addActionListener((ActionEvent s) -> {
            setCompileAction();
        });

        unset_compile.addActionListener((ActionEvent s) -> {
            clearCompileAction();
        });

        import_files.addActionListener((ActionEvent s) -> {
            importFileAction();
        });

        // These handlers carry the two compile items through to setCompileFlag and
        // unsetCompileFlag.
        set_compile.addActionListener((ActionEvent l) -> {
            setCompileFlagAction();
        });
        unset_compile.addActionListener((ActionEvent l) -> {
            unsetCompileFlagAction();
        });
        rename_file.addActionListener((ActionEvent l) -> {
            renameFileAction();
        });
    }

    /**
     * ProjectExplorer.showFilePopup calls this or showCompileItems on every opening, depending on
     * the selected file's name.
     */
    public void hideCompileItems() {
        set_compile.setVisible(false);
        unset_compile.setVisible(false);
    }

    public void showCompileItems() {
        set_compile.setVisible(true);
        unset_compile.setVisible(true);
    }
}
