/*
 * Swing scroll bar look that draws a 7-pixel thumb and track in the active theme's colours and
 * hides the arrow buttons. Swing calls createUI for each scroll bar, then installDefaults and
 * configureScrollBarColors while installing it. The theme is read anew from the stored preferences
 * each time colours are configured.
 */
package ralretra.editor;

import ralretra.editor.editorpreferences.PrefsBundle;
import ralretra.themes.ThemeData;
import ralretra.themes.ThemeReader;

import java.awt.Dimension;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

import org.json.simple.parser.ParseException;

/**
 * A thin scroll bar without arrow buttons, its thumb and track in the current theme's colours.
 */
public class EditorScrollBar extends BasicScrollBarUI {

    /**
     * Called by Swing when this class is installed as the "ScrollBarUI".
     */
    public static ComponentUI createUI(JComponent c) {
        // A new instance for every scroll bar, because BasicScrollBarUI keeps per-component state.
        return new EditorScrollBar();
    }

    @Override
    protected void configureScrollBarColors() {
        // The superclass sets the look-and-feel colours first, so those stay in place when the
        // theme cannot be read.
        super.configureScrollBarColors();
        try {
            ThemeData td = ThemeReader.getTheme(new PrefsBundle().themeName);
            thumbColor = td.getGui_highlight();
            // All the shading colours match the thumb, so it is drawn flat with no bevel.
            thumbDarkShadowColor = thumbColor;
            thumbHighlightColor = thumbColor;
            thumbLightShadowColor = thumbColor;
            trackColor = td.getEditor_background();
        } catch (IOException | ParseException ex) {
            Logger.getLogger(EditorScrollBar.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // Set after super so it replaces the width the superclass read from the look-and-feel
        // defaults.
        scrollBarWidth = 7;
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        return noButton();
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return noButton();
    }

    /**
     * Zero in every size hint, so the layout gives the arrows no room while the superclass still
     * gets button objects to wire up.
     */
    private JButton noButton() {
        JButton b = new JButton();
        b.setPreferredSize(new Dimension(0, 0));
        b.setMinimumSize(new Dimension(0, 0));
        b.setMaximumSize(new Dimension(0, 0));
        return b;
    }
}
