/*
 * Shows a project's folder as a tree in a scrolling panel and routes clicks on it to popup menus
 * and a ProjectExplorerListener. The tree model keeps no copy of the folder: every child query
 * lists the directory again through TreeElement.listFiles, which filters and sorts, so the tree
 * follows the disk at the moment it asks. Filtering depends on the ProjectData in the project
 * field, set by loadProject and updateExplorer, and the root node shows the project name.
 * ExplorerMouseListener calls back into the popup and open methods, and one listener is shared
 * with both popups.
 */
package ralretra.editor.projectexplorer;

import ralretra.editor.EditorScrollBar;
import ralretra.project.FileData;
import ralretra.project.ProjectData;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FilenameUtils;

/**
 * The File explorer for the project
 *
 */
public class ProjectExplorer extends JPanel {

    public ExplorerTree project_tree;
    private ProjectPopUp pop;
    private FilePopUp fpop; //file pop up context menu

    private ProjectExplorerListener listener;
    private ProjectData project;

    public ProjectExplorer() {
        super(new BorderLayout());
        // A model with no root leaves the tree empty until loadProject installs one.
        FileTreeModel ftm = new FileTreeModel(null, null);
        pop = new ProjectPopUp();
        fpop = new FilePopUp();

        project_tree = new ExplorerTree();
        project_tree.setModel(ftm);

        ExplorerMouseListener rightClickListener = new ExplorerMouseListener(this);

        project_tree.addMouseListener(rightClickListener);

        JScrollPane sp = new JScrollPane(project_tree);
        sp.setBorder(BorderFactory.createEmptyBorder());
        sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        sp.getVerticalScrollBar().setUI(new EditorScrollBar());
        sp.getHorizontalScrollBar().setUI(new EditorScrollBar());

        setBorder(BorderFactory.createEmptyBorder());

        add(sp);

        project_tree.addTreeSelectionListener((TreeSelectionEvent e) -> {
            TreePath[] paths = e.getPaths();
            TreeElement te = (TreeElement) paths[0].getLastPathComponent();
            te.toString();
        });
    }

    /**
     * The listener must be set before any double click, because openFileForEditing calls it
     * without a check.
     */
    public void addActionListener(ProjectExplorerListener l) {
        this.listener = l;
        pop.setListener(l);
        fpop.setListener(l);
    }

    public void showProjectPopup(int x, int y) {
        pop.show(this, x, y);
    }

    /**
     * Needs a selected node, which ExplorerMouseListener sets just before calling; the test uses
     * the node's label, which for a non-root node is its file name.
     */
    public void showFilePopup(int x, int y) {

        // compile flag items only apply to source files
        if (project_tree.getSelectionPath().getLastPathComponent().toString().endsWith(".dsi")) {
            fpop.showCompileItems();
        } else {
            fpop.hideCompileItems();
        }
        fpop.show(this, x, y);
    }

    /**
     * Keeps the current model and root and only swaps the project data, then fires a structure
     * change so the tree lists its folders again under the new filtering.
     */
    public void updateExplorer(ProjectData d) {
        project = d;
        ((FileTreeModel) project_tree.getModel()).reload();
    }

    /**
     * Installs a new model rooted at the project's folder, with the root labelled by the project
     * name.
     */
    public void loadProject(ProjectData data) {
        project = data;
        File root = new File(data.getRootOfProject());
        FileTreeModel ftm = new FileTreeModel(new TreeElement(root), data.getName());
        project_tree.removeAll();
        project_tree.setModel(ftm);
    }

    public void openFileForEditing() {
        listener.openFile();
    }

    public void addFileSelectionListener(TreeSelectionListener tsl) {
        project_tree.addTreeSelectionListener(tsl);
    }

    /**
     * Reads straight from disk with no cache, so an index passed to getChild is valid only while
     * the folder listing is unchanged since getChildCount was asked.
     */
    private class FileTreeModel implements TreeModel {

        private final ArrayList<TreeModelListener> mListeners = new ArrayList<>();
        private final TreeElement mFile;

        /**
         * The label is applied only when a root element is given; the empty model built at
         * construction passes null for both.
         */
        public FileTreeModel(final TreeElement pFile, String name) {
            mFile = pFile;
            if (mFile != null) {
                mFile.setFalseName(name);
            }
        }

        @Override
        public Object getRoot() {
            return mFile;
        }

        @Override
        public Object getChild(Object pParent, int pIndex) {
            return ((TreeElement) pParent).listFiles()[pIndex];
        }

        @Override
        public int getChildCount(Object pParent) {
            // A folder that cannot be listed shows no children.
            final TreeElement[] files = ((TreeElement) pParent).listFiles();
            return files == null ? 0 : files.length;
        }

        @Override
        public boolean isLeaf(Object pNode) {
            // A folder counts as a branch even when it is empty or filtered down to nothing.
            return !((TreeElement) pNode).isDirectory();
        }

        @Override
        public void valueForPathChanged(TreePath pPath, Object pNewValue) {
            // The new value must be a String. The file is renamed within its current parent, and
            // the whole tree is reloaded from the root; a failed rename changes nothing.
            TreeElement oldTmp = (TreeElement) pPath.getLastPathComponent();
            File oldFile = oldTmp.getFile();
            String newName = (String) pNewValue;
            File newFile = new File(oldFile.getParentFile(), newName);
            if (!oldFile.renameTo(newFile)) {
                return;
            }
            System.out.println("Renamed '" + oldFile + "' to '" + newFile + "'.");
            reload();
        }

        @Override
        public int getIndexOfChild(Object pParent, Object pChild) {
            final TreeElement[] files = ((TreeElement) pParent).listFiles();
            // Each listing makes new elements, so a child is matched by its file.
            for (int i = 0; i < files.length; i++) {
                if (files[i].getFile().equals(((TreeElement) pChild).getFile())) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void addTreeModelListener(TreeModelListener pL) {
            mListeners.add(pL);
        }

        @Override
        public void removeTreeModelListener(TreeModelListener pL) {
            mListeners.remove(pL);
        }

        /**
         * Reports that everything under the root changed, listing each current root child; with
         * three visible entries the event carries indices 0, 1 and 2 and those three elements.
         */
        public void reload() {
            int n = getChildCount(getRoot());   // must fit data model
            int[] childIdx = new int[n];
            Object[] children = new Object[n];
            for (int i = 0; i < n; i++) {
                childIdx[i] = i;
                children[i] = getChild(getRoot(), i);
            }
            fireTreeStructureChanged(this, new Object[]{getRoot()}, childIdx, children);
        }

        protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
            TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
            for (TreeModelListener l : mListeners) {
                l.treeStructureChanged(event);
            }
        }
    }

    /**
     * An inner class, so its filtering reads the enclosing explorer's project field at the moment
     * a folder is listed.
     */
    public class TreeElement {

        private final File mFile;
        private String falseName = null;
        /**
         * Refreshed from the project's source list each time this element lists its folder, and
         * left null when there is no project.
         */
        private List<FileData> p_files;

        public TreeElement(final File pFile) {
            mFile = pFile;
        }

        public boolean isDirectory() {
            return mFile.isDirectory();
        }

        /**
         * Returns null when the file cannot be listed, such as when it is not a directory, and an
         * empty array for an empty folder; any other listing is filtered by skipFile and then
         * sorted.
         */
        public TreeElement[] listFiles() {
            final File[] files = mFile.listFiles();
            if (files == null) {
                return null;
            }
            if (files.length < 1) {
                return new TreeElement[0];
            }

            if (project != null) {
                p_files = project.getSourceFiles();
            }

            List<TreeElement> ret = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                if (!skipFile(files[i])) {
                    final File f = files[i];
                    ret.add(new TreeElement(f));
                }

            }
            // directories first, then files, each group by path
            Collections.sort(ret, new Comparator<TreeElement>() {
                @Override
                public int compare(TreeElement o1, TreeElement o2) {
                    // Example: a folder holding b.dsi, src and a.dsi comes out as src, a.dsi,
                    // b.dsi, since folders come first and each group is ordered by path.
                    if (o1.isDirectory() && o2.isDirectory()) {
                        return o1.mFile.compareTo(o2.mFile);
                    }
                    if (o1.isDirectory()) {
                        return -1;
                    }
                    if (o2.isDirectory()) {
                        return 1;
                    }
                    return o1.mFile.compareTo(o2.mFile);
                }
            });
            TreeElement[] elms = new TreeElement[ret.size()];
            for (int index = 0; index < ret.size(); index++) {
                elms[index] = ret.get(index);
            }
            return elms;
        }

        /**
         * Checks run in this order, so hidden names and .dbk, .dsj and .db files are dropped even
         * inside the web directory. A file such as notes.txt in the project root is kept only if
         * it is a listed source or lies under the web directory; being neither, it is skipped.
         * With no project, folders are skipped.
         */
        private boolean skipFile(File f) {
            if (FilenameUtils.getName(f.toString()).startsWith(".")) {
                return true;
            }

            if (this.hasExtention(f, ".dbk", ".dsj", ".db")) {
                return true;
            }

            if (isProjectFile(f)) {
                return false;
            }

            if (isFileInWebDir(f)) {
                return false;
            }

            return true;
        }

        /**
         * The parent folder's path is tested as a text prefix against the project root and web
         * directory joined as is, with no separator added between them.
         */
        private boolean isFileInWebDir(File f) {
            if (project != null) {
                String dir = f.getParentFile().toString();
                String web = project.getRootOfProject() + project.getWebDir();
                if (dir.startsWith(web)) {
                    return true;
                }
            }
            return false;
        }

        private boolean hasExtention(File f, String... exts) {
            for (String s : exts) {
                if (f.toString().endsWith(s)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Matches by file name only, so a registered name is shown in any folder; without a source
         * list every file counts, and with one only .dsi files can.
         */
        private boolean isSourceInProject(File f) {
            if (p_files != null) {
                if (this.hasExtention(f, ".dsi")) {
                    for (FileData fd : p_files) {
                        if (fd.getName().equals(f.getName())) {
                            return true;
                        }
                    }
                }
                return false;
            } else {
                return true;
            }
        }

        /**
         * A folder passes here only if it is exactly the web directory; a plain file passes by the
         * source list.
         */
        private boolean isProjectFile(File f) {

            if (f.isDirectory()) {

                return isDirectoryWebDirectory(f);

            } else {

                return isSourceInProject(f);

            }
        }

        private boolean isDirectoryWebDirectory(File f) {

            if (project != null) {
                String web = project.getRootOfProject() + project.getWebDir();
                if (f.toString().equals(web)) {
                    return true;
                }
            }

            return false;
        }

        public File getFile() {
            return mFile;
        }

        /**
         * The root shows the name set through setFalseName, every other node its file name.
         */
        @Override
        public String toString() {
            if (falseName != null) {
                return falseName;
            }
            return mFile.getName();
        }

        public void setFalseName(String n) {
            falseName = new String(n);
        }
    }

}
