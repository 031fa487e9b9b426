/*
 * Draws project explorer tree cells with colors from a ThemeData and a font read from the editor
 * preferences. Each color getter returns the matching theme color, or red when no theme was given,
 * and each cell shows its node's toString text.
 */
package ralretra.editor.projectexplorer;

import ralretra.editor.editorpreferences.PrefsBundle;
import ralretra.texteditor.FontBundle;
import ralretra.themes.ThemeData;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ThemedExplorerRenderer extends DefaultTreeCellRenderer {

    ThemeData td;

    public ThemedExplorerRenderer(ThemeData td) {
        this.td = td;
        PrefsBundle p = new PrefsBundle();
        // The font comes from getPlane of a FontBundle built from the preferred name and size, and
        // it is set only here, at construction.
        FontBundle b = new FontBundle(p.font_name, p.font_size);
        this.setFont(b.getPlane());
    }

    @Override
    public java.awt.Color getBackgroundNonSelectionColor() {
        // A null theme gives red in this getter and in each of the three below.
        if (td == null) {
            return java.awt.Color.RED;
        } else {
            return td.getEditor_background();
        }
    }

    @Override
    public java.awt.Color getBackgroundSelectionColor() {
        if (td == null) {
            return java.awt.Color.RED;
        } else {
            return td.getGui_highlight();
        }
    }

    @Override
    public java.awt.Color getBackground() {
        if (td == null) {
            return java.awt.Color.RED;
        } else {
            return td.getEditor_background();
        }
    }

    @Override
    public java.awt.Color getForeground() {
        if (td == null) {
            return java.awt.Color.RED;
        } else {
            return td.getGui_text();
        }
    }

    @Override
    public java.awt.Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        java.awt.Component ret = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Replaces the text the superclass set with value.toString(), so value must not be null.
        this.setText(value.toString());
        return ret;
    }
    
}
