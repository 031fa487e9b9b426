/*
 * Keeps a JFileChooser inside one folder tree by overriding the FileSystemView methods that report
 * roots, home and default folder. Everything else, including listing a folder's contents, comes
 * from the base class.
 */
package ralretra.editor.fileforms;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/**
 * A file system view whose only root, home and default folder is the given folder, so a chooser
 * cannot leave it.
 */
public class SingleRootFileSystemView extends FileSystemView {

    private final File root;
    private final File[] roots;

    public SingleRootFileSystemView(File root) {
        this.root = root;
        roots = new File[]{root};
    }

    @Override
    public File createNewFolder(File containingDir) throws IOException {
        // The name is fixed, so if a "New Folder" already exists, mkdir fails and an IOException
        // is thrown instead of another name being tried.
        File folder = createFileObject(containingDir, "New Folder");
        if (!folder.mkdir()) {
            throw new IOException("Could not create folder " + folder);
        }
        return folder;
    }

    @Override
    public File getDefaultDirectory() {
        return root;
    }

    @Override
    public File getHomeDirectory() {
        return root;
    }

    @Override
    public File[] getRoots() {
        return roots;
    }

    @Override
    public boolean isRoot(File f) {
        // Only the exact given folder counts as a root, compared with File.equals.
        return root.equals(f);
    }
}
