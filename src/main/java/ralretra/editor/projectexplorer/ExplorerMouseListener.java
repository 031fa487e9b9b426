/*
 * Turns clicks on the project tree into actions. A right click selects the row under the pointer
 * and opens the project menu for the root or the file menu for any other node. A double click
 * opens the selected file, and any other click selects the nearest row.
 */
package ralretra.editor.projectexplorer;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

public class ExplorerMouseListener implements MouseListener {

    ProjectExplorer tree;

    public ExplorerMouseListener(ProjectExplorer tree) {
        this.tree = tree;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
            TreePath selPath = tree.project_tree.getPathForLocation(e.getX(), e.getY());
            // A right click on empty space does nothing, not even change the selection.
            if (selPath == null) {
                return;
            } else {
                // Selecting first matters because showFilePopup reads the current selection path.
                int row = tree.project_tree.getClosestRowForLocation(e.getX(), e.getY());
                tree.project_tree.setSelectionRow(row);
            }
            Object last = selPath.getLastPathComponent();
            Object root = tree.project_tree.getModel().getRoot();
            if (last == root) {
                tree.showProjectPopup(e.getX(), e.getY());
            } else {
                tree.showFilePopup(e.getX(), e.getY());
            }
        } else if (e.getClickCount() == 2) {
            // Acts on the selection made by the first click of the pair.
            tree.openFileForEditing();
        } else {
            int row = tree.project_tree.getClosestRowForLocation(e.getX(), e.getY());
            tree.project_tree.setSelectionRow(row);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}
