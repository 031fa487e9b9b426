/*
 * Builds the Help menu: an About submenu showing the version from InternalData, a documentation
 * item that opens a web page in the system browser, and a "Check for updates" item with Shift plus
 * the shortcut key and U. The update item does nothing until a handler is added through
 * setUpdateItemAction.
 */
package ralretra.editor.menus;

import ralretra.InternalData;

import java.awt.Desktop;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class HelpMenu {

    private JMenu helpMenu;
    private JMenuItem update;
    private ActionListener listener;
    private static final int MASK = java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    public HelpMenu() {
        init();
    }

    public HelpMenu(ActionListener l) {
        listener = l;
        init();
    }

    /**
     * This only stores the listener; the menu that init already built is left unchanged.
     */
    public void setActionListener(ActionListener l) {
        listener = l;
    }

    public JMenu getComponent() {
        return helpMenu;
    }

    private void init() {
        helpMenu = new JMenu();
        helpMenu.setText("Help");

        JMenu aboutItem = new JMenu();
        aboutItem.setText("About");
        JMenuItem version = new JMenuItem();
        // The version text is read once, when the menu is built.
        version.setText("Version: " + new InternalData().version);
        aboutItem.add(version);

        helpMenu.add(aboutItem);

        JMenuItem doc = new JMenuItem();
        doc.setText("Download documentation");
        doc.addActionListener(e -> {
            try {
                // When the desktop cannot open a browser, the click silently does nothing.
                // Failures while opening are logged at SEVERE level instead of being shown to the
                // user.
                if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    Desktop.getDesktop().browse(new URI("https://www.vendor.example/dscript.html"));
                }
            } catch (URISyntaxException | IOException ex) {
                Logger.getLogger(HelpMenu.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

        helpMenu.add(doc);
        helpMenu.add(new JSeparator());

        update = new JMenuItem();
        update.setText("Check for updates");
        update.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, MASK | KeyEvent.SHIFT_MASK));

        helpMenu.add(update);
    }
    
    /**
     * The update item exists only after init, which both constructors run first; repeated calls
     * add handlers rather than replace them.
     */
    public void setUpdateItemAction(ActionListener l) {
        this.update.addActionListener(l);
    }
}
