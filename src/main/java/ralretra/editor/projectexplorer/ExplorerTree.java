/*
 * JTree that reads the theme named in the stored preferences once, when it is built, and hands it
 * to ThemedExplorerRenderer for drawing nodes.
 */
package ralretra.editor.projectexplorer;

import ralretra.editor.editorpreferences.PrefsBundle;
import ralretra.themes.ThemeData;
import ralretra.themes.ThemeReader;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTree;

import org.json.simple.parser.ParseException;

/**
 * The project explorer's tree, drawn in the colours of the current theme.
 */
public class ExplorerTree extends JTree {

    public ExplorerTree() {
        ThemeData td = null;
        try {
            td = ThemeReader.getTheme(new PrefsBundle().themeName);
        } catch (IOException | ParseException ex) {
            Logger.getLogger(ExplorerTree.class.getName()).log(Level.SEVERE, null, ex);
        }
        // When the theme cannot be read, the renderer receives null.
        setCellRenderer(new ThemedExplorerRenderer(td));
    }
}
