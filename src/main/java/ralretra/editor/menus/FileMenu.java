/*
 * Builds the File menu: project and file creation, opening, saving, a recent-projects submenu and
 * preferences. A nested Create File submenu is included. Four items (open project, save, save all,
 * new project) can share one listener, which tells them apart by action command. The other items
 * get handlers through the public setters. The recent list is loaded from InternalData, kept in an
 * in-memory model that the public list methods edit, and turned into menu items again each time
 * the File menu opens.
 */
package ralretra.editor.menus;

import ralretra.InternalData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class FileMenu {

    private ActionListener listener;
    private JMenu fileMenu;
    private static final int MASK = java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    /**
     * Created anew on every initMenuitems call, which reloads the saved recent projects from
     * InternalData.
     */
    private RecentItemsMenu recentItems;
    private final javax.swing.JMenuItem new_project_MenuItem;
    private final javax.swing.JMenuItem new_file_MenuItem;
    private final javax.swing.JMenuItem open_project_MenuItem;
    private final javax.swing.JMenuItem open_file_MenuItem;
    private final javax.swing.JMenuItem add_file_MenuItem;
    private final javax.swing.JMenuItem save_MenuItem;
    private final javax.swing.JMenuItem save_all_MenuItem;
    private final javax.swing.JMenuItem save_project_as_MenuItem;
    private final javax.swing.JMenuItem pref_MenuItem;
    private final javax.swing.JPopupMenu.Separator jSeparator1 = new javax.swing.JPopupMenu.Separator();
    private final javax.swing.JPopupMenu.Separator jSeparator2 = new javax.swing.JPopupMenu.Separator();
    private final CreateFileMenu create_menu;

    /**
     * Every item field is created before initMenuitems, which both adds the items to the menu and
     * configures them.
     */
    public FileMenu() {
        save_all_MenuItem = new javax.swing.JMenuItem();
        save_MenuItem = new javax.swing.JMenuItem();
        open_project_MenuItem = new javax.swing.JMenuItem();
        open_file_MenuItem = new javax.swing.JMenuItem();
        add_file_MenuItem = new javax.swing.JMenuItem();
        new_project_MenuItem = new javax.swing.JMenuItem();
        new_file_MenuItem = new javax.swing.JMenuItem();
        pref_MenuItem = new javax.swing.JMenuItem();
        create_menu = new CreateFileMenu();
        save_project_as_MenuItem = new javax.swing.JMenuItem();
        initMenuitems();
    }

    public FileMenu(ActionListener lstn) {
        save_all_MenuItem = new javax.swing.JMenuItem();
        save_MenuItem = new javax.swing.JMenuItem();
        open_project_MenuItem = new javax.swing.JMenuItem();
        open_file_MenuItem = new javax.swing.JMenuItem();
        add_file_MenuItem = new javax.swing.JMenuItem();
        new_project_MenuItem = new javax.swing.JMenuItem();
        new_file_MenuItem = new javax.swing.JMenuItem();
        pref_MenuItem = new javax.swing.JMenuItem();
        create_menu = new CreateFileMenu();
        listener = lstn;
        save_project_as_MenuItem = new javax.swing.JMenuItem();
        initMenuitems();
    }

    /**
     * Calling this rebuilds the whole menu through initMenuitems, so the JMenu and the recent
     * submenu are new objects afterwards and getComponent must be called again.
     */
    void setButtonListener(ActionListener lstn) {
        // The old listener comes off the items first, so each click reaches only the new one once.
        for (JMenuItem item : new JMenuItem[]{open_project_MenuItem, save_MenuItem, save_all_MenuItem, new_project_MenuItem}) {
            item.removeActionListener(listener);
        }
        listener = lstn;
        initMenuitems();
    }

    public JMenu getComponent() {
        return fileMenu;
    }

    private void initMenuitems() {
        // A new JMenu each time, while the item fields and the two separator fields are reused, so
        // the items keep any listeners added by the setters.
        fileMenu = new JMenu();
        fileMenu.setText("File");
        // Opening the File menu rebuilds the recent entries from the model, which is how edits
        // made by updateRecentProjectsMenu and the other list methods become visible.
        fileMenu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                if (recentItems != null) {
                    recentItems.setupRecentProjectsMenuItems();
                }
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });

        new_project_MenuItem.setText("New Project");
        new_project_MenuItem.setActionCommand("new");
        fileMenu.add(new_project_MenuItem);

        new_file_MenuItem.setText("New file");
        new_file_MenuItem.setActionCommand("new_file");
        fileMenu.add(new_file_MenuItem);

        fileMenu.add(create_menu.getComponent());

        fileMenu.add(new javax.swing.JPopupMenu.Separator());

        open_project_MenuItem.setText("Open project");
        open_project_MenuItem.setActionCommand("open");
        fileMenu.add(open_project_MenuItem);

        open_file_MenuItem.setText("Open file");
        // Open file and add file share the "open" command with open project, but only open project
        // receives the shared listener. The other two run only handlers added through their own
        // setters.
        open_file_MenuItem.setActionCommand("open");
        fileMenu.add(open_file_MenuItem);

        add_file_MenuItem.setText("Add file to project");
        add_file_MenuItem.setActionCommand("open");
        fileMenu.add(add_file_MenuItem);

        fileMenu.add(new javax.swing.JPopupMenu.Separator());

        save_MenuItem.setText("Save");
        save_MenuItem.setActionCommand("save");
        fileMenu.add(save_MenuItem);

        save_all_MenuItem.setText("Save all");
        save_all_MenuItem.setActionCommand("save all");
        fileMenu.add(save_all_MenuItem);

        save_project_as_MenuItem.setText("Save project as");
        save_project_as_MenuItem.setActionCommand("save project as");
        fileMenu.add(save_project_as_MenuItem);

        fileMenu.add(jSeparator1);

        // The recent submenu is added between the save group and preferences, so the order of
        // these add calls fixes where it appears.
        recentItems = new RecentItemsMenu();
        fileMenu.add(recentItems.getComponent());

        pref_MenuItem.setText("Preferences");
        pref_MenuItem.setActionCommand("prefs");

        fileMenu.add(jSeparator2);
        fileMenu.add(pref_MenuItem);

        // Only these four items get the shared listener, matching the four that setButtonListener
        // detaches before a rebuild.
        if (listener != null) {
            open_project_MenuItem.addActionListener(listener);
            save_MenuItem.addActionListener(listener);
            save_all_MenuItem.addActionListener(listener);
            new_project_MenuItem.addActionListener(listener);
        }

        open_project_MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, MASK));
        open_file_MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.SHIFT_MASK | MASK));
        save_MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, MASK));
        save_all_MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.SHIFT_MASK | MASK));
        // New project is Shift plus the shortcut key and N, while new file is the shortcut key and
        // N alone.
        new_project_MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.SHIFT_MASK | MASK));
        new_file_MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, MASK));
        pref_MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, MASK));
    }

    public void setPrefMenuActionListener(ActionListener e) {
        pref_MenuItem.addActionListener(e);
    }

    public void setNewProjectMenuItemAction(ActionListener e) {
        new_project_MenuItem.addActionListener(e);
    }

    public void setNewFileMenuItemAction(ActionListener e) {
        new_file_MenuItem.addActionListener(e);
    }

    public void setOpenProjectItemAction(ActionListener e) {
        open_project_MenuItem.addActionListener(e);
    }

    public void setOpenFileItemAction(ActionListener e) {
        open_file_MenuItem.addActionListener(e);
    }

    public void setAddFileAction(ActionListener e) {
        add_file_MenuItem.addActionListener(e);
    }

    public void setSaveMenuItemAction(ActionListener e) {
        save_MenuItem.addActionListener(e);
    }

    public void setSaveAllMenuItemAction(ActionListener e) {
        save_all_MenuItem.addActionListener(e);
    }

    public void setSaveProjectAsItemAction(ActionListener e) {
        save_project_as_MenuItem.addActionListener(e);
    }

    public void setCreaeDSI(ActionListener al) {
        this.create_menu.setDSIActionListener(al);
    }

    public void setCreaeHTM(ActionListener al) {
        this.create_menu.setHTMActionListener(al);
    }

    public void setCreaeCSS(ActionListener al) {
        this.create_menu.setCSSActionListener(al);
    }

    public void setCreaeJS(ActionListener al) {
        this.create_menu.setJSActionListener(al);
    }

    /**
     * Replaces the recent submenu's single listener, not adding to it, and rebuilds the entries at
     * once so existing entries pick up the new handler.
     */
    public void setRecentMenuItemAction(ActionListener e) {
        this.recentItems.setActionListener(e);
    }

    /**
     * Replaces the model's contents in place: a model of [a, b] updated with [c] becomes [c]. The
     * menu items change only when the File menu is next opened or a recent listener is set.
     */
    public void updateRecentProjectsMenu(List<String> lst) {
        if (recentItems.getModel() != null) {
            List<String> list = recentItems.getModel();
            list.clear();
            list.addAll(lst);
        }
    }

    /**
     * List.remove(Object) drops only the first match, so an entry stored twice still shows once
     * afterwards.
     */
    public void removeFromRecentItemsList(String item) {
        List<String> list = recentItems.getModel();
        if (list.contains(item)) {
            list.remove(item);
        }
    }

    /**
     * The new entry always goes to the end, whether or not the old one was found. For example, [a,
     * b] with old a and new c gives [b, c], and [b] gives [b, c] too. If c was already present, it
     * appears twice.
     */
    public void changeItemInRecentItemsList(String oldItem, String newItem) {
        this.removeFromRecentItemsList(oldItem);
        List<String> list = recentItems.getModel();
        list.add(newItem);
    }

    /**
     * Holds the recent-project paths and the submenu built from them. Every entry shares one
     * listener and the "recent" command, so the handler has to read the clicked item's text to
     * know which project was chosen.
     */
    private class RecentItemsMenu {

        private final JMenu recentProjects;
        private final ArrayList<String> model = new ArrayList<>();
        private ActionListener action;

        RecentItemsMenu() {
            recentProjects = new JMenu();
            recentProjects.setText("Recent Projects");

            List<String> lst = new InternalData().getRecentProjects();
            for (String s : lst) {
                model.add(s);
            }
            setupRecentProjectsMenuItems();
        }

        public void setActionListener(ActionListener e) {
            this.action = e;
            setupRecentProjectsMenuItems();
        }

        /**
         * Clears the submenu and adds it all again: one item per model string in list order, then
         * a separator and Clear Items. Calling it repeatedly therefore never duplicates entries.
         */
        private void setupRecentProjectsMenuItems() {
            recentProjects.removeAll();
            model.forEach((st) -> {
                JMenuItem item = new JMenuItem();
                item.setText(st);
                item.setActionCommand("recent");
                item.addActionListener(action);
                recentProjects.add(item);
            });

            JMenuItem item = new JMenuItem();
            item.setText("Clear Items");
            // Clears the in-memory model and the saved list, then empties the submenu including
            // this item. The separator and Clear Items return the next time the File menu opens.
            item.addActionListener((ActionEvent e) -> {
                model.clear();
                new InternalData().clearRecentItems();
                recentProjects.removeAll();
            });

            recentProjects.add(new JSeparator());
            recentProjects.add(item);
        }

        JMenu getComponent() {
            return recentProjects;
        }

        ArrayList<String> getModel() {
            return model;
        }
    }
}
