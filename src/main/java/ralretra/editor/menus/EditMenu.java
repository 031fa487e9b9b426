/*
 * Builds the Edit menu: undo, redo, cut, copy, paste, comment, uncomment, find, find-and-replace,
 * goto line and an insert submenu, each with a platform shortcut. Undo, redo, comment, uncomment
 * and find can share one listener given at construction or through setListener, which tells them
 * apart by action command. Cut, copy and paste run Swing's built-in editor actions instead. The
 * remaining items get handlers only through the public setter methods.
 */
package ralretra.editor.menus;

import ralretra.editor.texteditor.InsertMenuItem;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

public class EditMenu {

    private ActionListener listener;
    private JMenu editMenu;
    /**
     * The platform's menu shortcut modifier, Ctrl on most systems and Command on macOS, so Undo is
     * Ctrl+Z or Cmd+Z depending on the system.
     */
    private static final int MASK = java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    private final javax.swing.JMenuItem cut_MenuItem;
    private final javax.swing.JMenuItem copy_MenuItem;
    private final javax.swing.JMenuItem paste_MenuItem;
    private final javax.swing.JMenuItem redo_MenuItem;
    private final javax.swing.JMenuItem undo_MenuItem;
    private final javax.swing.JMenuItem comment_MenuItem;
    private final javax.swing.JMenuItem uncomment_MenuItem;
    private final javax.swing.JMenuItem find_MenuItem;
    private final javax.swing.JMenuItem find_replace_MenuItem;
    private final javax.swing.JMenuItem goto_MenuItem;
    private final InsertMenuItem ins = new InsertMenuItem();

    /**
     * With no shared listener, no item except cut, copy and paste reacts to clicks until handlers
     * are added through the setters.
     */
    public EditMenu() {
        uncomment_MenuItem = new javax.swing.JMenuItem();
        comment_MenuItem = new javax.swing.JMenuItem();
        undo_MenuItem = new javax.swing.JMenuItem();
        redo_MenuItem = new javax.swing.JMenuItem();
        paste_MenuItem = new javax.swing.JMenuItem();
        copy_MenuItem = new javax.swing.JMenuItem();
        cut_MenuItem = new javax.swing.JMenuItem();
        find_MenuItem = new JMenuItem();
        find_replace_MenuItem = new JMenuItem();
        goto_MenuItem = new JMenuItem();
        createEditMenu();
    }

    /**
     * The listener must be stored before createEditMenu runs, because that method attaches it only
     * when it is non-null.
     */
    public EditMenu(ActionListener lstn) {
        uncomment_MenuItem = new javax.swing.JMenuItem();
        comment_MenuItem = new javax.swing.JMenuItem();
        undo_MenuItem = new javax.swing.JMenuItem();
        redo_MenuItem = new javax.swing.JMenuItem();
        paste_MenuItem = new javax.swing.JMenuItem();
        copy_MenuItem = new javax.swing.JMenuItem();
        cut_MenuItem = new javax.swing.JMenuItem();
        find_MenuItem = new JMenuItem();
        find_replace_MenuItem = new JMenuItem();
        goto_MenuItem = new JMenuItem();
        listener = lstn;
        createEditMenu();
    }

    /**
     * This builds a brand-new JMenu and moves the same items into it, so a menu fetched earlier
     * through getComponent has to be fetched again. The listeners already on the items stay
     * attached.
     */
    void setListener(ActionListener lstn) {
        listener = lstn;
        createEditMenu();
    }

    public JMenu getComponent() {
        return editMenu;
    }

    /**
     * Each call makes a fresh JMenu and fresh separators but reuses the item fields, so the items
     * keep their listeners and settings across rebuilds.
     */
    private void createEditMenu() {
        editMenu = new JMenu();
        editMenu.setText("Edit");

        javax.swing.JPopupMenu.Separator jSeparator1 = new javax.swing.JPopupMenu.Separator();
        javax.swing.JPopupMenu.Separator jSeparator2 = new javax.swing.JPopupMenu.Separator();
        javax.swing.JPopupMenu.Separator jSeparator3 = new javax.swing.JPopupMenu.Separator();
        javax.swing.JPopupMenu.Separator jSeparator4 = new javax.swing.JPopupMenu.Separator();

        // Redo shares the Z key with Undo and adds Shift, and Uncomment does the same with the
        // semicolon shortcut of Comment.
        redo_MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.SHIFT_MASK | MASK));
        redo_MenuItem.setText("Redo");
        redo_MenuItem.setActionCommand("redo");

        undo_MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, MASK));
        undo_MenuItem.setText("Undo");
        undo_MenuItem.setActionCommand("undo");

        comment_MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SEMICOLON, MASK));
        comment_MenuItem.setText("Comment");
        comment_MenuItem.setActionCommand("comment");

        uncomment_MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SEMICOLON, KeyEvent.SHIFT_MASK | MASK));
        uncomment_MenuItem.setText("Uncomment");
        uncomment_MenuItem.setActionCommand("uncomment");

        find_MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, MASK));
        find_MenuItem.setText("Find");
        find_MenuItem.setActionCommand("find");

        find_replace_MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.SHIFT_MASK | MASK));
        find_replace_MenuItem.setText("Find and replace");
        find_replace_MenuItem.setActionCommand("find_and_replace");

        goto_MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, MASK));
        goto_MenuItem.setText("Goto line");
        goto_MenuItem.setActionCommand("goto");

        // DefaultEditorKit actions act on whichever text component has focus, so these items need
        // no editor reference. setAction replaces the item's text with the action's NAME, which is
        // why NAME is set. The accelerator is set after setAction because setAction copies the
        // action's own accelerator, which is unset here, onto the item.
        Action cutAction = new DefaultEditorKit.CutAction();
        cutAction.putValue(Action.NAME, "Cut");
        cut_MenuItem.setText("Cut");
        cut_MenuItem.setAction(cutAction);
        cut_MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, MASK));

        Action copyAction = new DefaultEditorKit.CopyAction();
        copyAction.putValue(Action.NAME, "Copy");
        copy_MenuItem.setText("Copy");
        copy_MenuItem.setAction(copyAction);
        copy_MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, MASK));

        Action pasteAction = new DefaultEditorKit.PasteAction();
        pasteAction.putValue(Action.NAME, "Paste");
        paste_MenuItem.setText("Paste");
        paste_MenuItem.setAction(pasteAction);
        paste_MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, MASK));

        // Find-and-replace and goto are left out here, so they run only handlers added through
        // setFindAndReplaceButtonAction and setGotoButtonAction.
        if (listener != null) {
            undo_MenuItem.addActionListener(listener);
            redo_MenuItem.addActionListener(listener);
            comment_MenuItem.addActionListener(listener);
            uncomment_MenuItem.addActionListener(listener);
            find_MenuItem.addActionListener(listener);
        }

        // This add order fixes the on-screen layout, with separators dividing history, clipboard,
        // comment, search and insert groups.
        editMenu.add(undo_MenuItem);
        editMenu.add(redo_MenuItem);
        editMenu.add(jSeparator1);
        editMenu.add(cut_MenuItem);
        editMenu.add(copy_MenuItem);
        editMenu.add(paste_MenuItem);
        editMenu.add(jSeparator2);
        editMenu.add(comment_MenuItem);
        editMenu.add(uncomment_MenuItem);
        editMenu.add(jSeparator3);
        editMenu.add(find_MenuItem);
        editMenu.add(find_replace_MenuItem);
        editMenu.add(goto_MenuItem);
        editMenu.add(jSeparator4);
        editMenu.add(ins);
    }

    /**
     * Hands the listener to the insert submenu, which builds its own entries for it.
     */
    public void setInsetAction(ActionListener e) {
        ins.buildMenuForListener(e);
    }

    /**
     * Like every setter below, this adds to any listener already attached instead of replacing it.
     */
    public void setUndoButtonAction(ActionListener e) {
        this.undo_MenuItem.addActionListener(e);
    }

    public void setRedoButtonAction(ActionListener e) {
        this.redo_MenuItem.addActionListener(e);
    }

    public void setCommentButtonAction(ActionListener e) {
        this.comment_MenuItem.addActionListener(e);
    }

    public void setUncommentButtonAction(ActionListener e) {
        this.uncomment_MenuItem.addActionListener(e);
    }

    public void setFindButtonAction(ActionListener e) {
        this.find_MenuItem.addActionListener(e);
    }

    public void setFindAndReplaceButtonAction(ActionListener e) {
        this.find_replace_MenuItem.addActionListener(e);
    }

    public void setGotoButtonAction(ActionListener e) {
        this.goto_MenuItem.addActionListener(e);
    }
}
