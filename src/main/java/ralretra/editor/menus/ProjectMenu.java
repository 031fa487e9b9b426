/*
 * Builds a fixed "Project" menu once, at construction; each item's behaviour comes from a listener
 * the caller adds through the matching setter. Every setter adds rather than replaces, so
 * registering twice makes one click run both listeners.
 */
package ralretra.editor.menus;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Menu for project menu controls
 *
 *
 */
public class ProjectMenu {

    private JMenu menu;
    private final JMenuItem compileMenuItem;
    private final JMenuItem compileAndRunMenuItem = new JMenuItem();
    private final JMenuItem webDirectoryMenuItem;
    private final JMenuItem projectPreferencesMenuItem;
    private final JMenuItem recreateProjectFile;
    /**
     * The platform's menu shortcut modifier (Ctrl on most systems, Command on macOS), shared by
     * every accelerator here.
     */
    private static final int MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    public ProjectMenu() {
        // The items must exist before initMenu, which sets their text and shortcuts and adds them
        // to the menu.
        compileMenuItem = new JMenuItem();
        webDirectoryMenuItem = new JMenuItem();
        projectPreferencesMenuItem = new JMenuItem();
        recreateProjectFile = new JMenuItem();
        initMenu();
    }

    public JMenu getComponent() {
        return menu;
    }

    public void setCompileAction(ActionListener e) {
        compileMenuItem.addActionListener(e);
    }

    public void setCompileAndRunActionListener(ActionListener e) {
        compileAndRunMenuItem.addActionListener(e);
    }

    public void setWebDirectoryAction(ActionListener e) {
        webDirectoryMenuItem.addActionListener(e);
    }

    public void setProjectPrefsAction(ActionListener e) {
        projectPreferencesMenuItem.addActionListener(e);
    }

    public void setRecreateProjectFileAction(ActionListener e) {
        recreateProjectFile.addActionListener(e);
    }

    private void initMenu() {
        menu = new JMenu();
        menu.setText("Project");

        compileMenuItem.setText("Build project");
        compileMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, MASK));

        compileAndRunMenuItem.setText("Compile and run project");
        // Same B key as building, with Shift added, so the build shortcut plus Shift compiles and
        // runs.
        compileAndRunMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, MASK | ActionEvent.SHIFT_MASK));

        webDirectoryMenuItem.setText("Set web directory");

        projectPreferencesMenuItem.setText("Project settings");
        projectPreferencesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, MASK | ActionEvent.SHIFT_MASK));

        recreateProjectFile.setText("Create new project file");

        // Items show in this order, with a separator between the build actions and the project
        // settings.
        menu.add(compileMenuItem);
        menu.add(compileAndRunMenuItem);
        menu.add(new JPopupMenu.Separator());
        menu.add(projectPreferencesMenuItem);
        menu.add(recreateProjectFile);
    }

}
