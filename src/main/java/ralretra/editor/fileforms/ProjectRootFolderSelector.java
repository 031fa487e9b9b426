/*
 * Wraps a directory-only file chooser built over a SingleRootFileSystemView of one root folder;
 * showdialogue must run before getSelection, which reads the chooser it creates.
 */
package ralretra.editor.fileforms;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class ProjectRootFolderSelector {

    private File project_root;
    private JFileChooser chooser;
    
    /**
     * The root is stored as given; each showdialogue call makes a fresh chooser.
     */
    public ProjectRootFolderSelector(String root){
        project_root = new File(root);
    }
    public int showdialogue(Component parent) {
        FileSystemView fsv = new SingleRootFileSystemView(project_root);
        chooser = new JFileChooser(fsv);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser.showOpenDialog(parent);
    }

    public String getSelection() {
        return chooser.getSelectedFile().toString();
    }

    public String getRoot() {
        return project_root.toString();
    }
}
