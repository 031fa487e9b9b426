/*
 * Builds an Insert submenu of snippet items for the editor's context menu. The listener passed to
 * the constructor or to buildMenuForListener is stored. buildMenu then gives each item an action
 * command, attaches that listener and adds the items in three groups divided by separators. The
 * no-argument constructor leaves the menu empty until buildMenuForListener is called.
 */
package ralretra.editor.texteditor;

import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class InsertMenuItem extends JMenu {

    private JMenuItem thread = new JMenuItem("thread");
    private JMenuItem func = new JMenuItem("function");
    private JMenuItem func_int8 = new JMenuItem("function int8");
    private JMenuItem func_int16 = new JMenuItem("function int16");
    private JMenuItem func_int32 = new JMenuItem("function int32");

    private JMenuItem if_statement = new JMenuItem("if statement");
    private JMenuItem if_else_statement = new JMenuItem("if else statement");
    private JMenuItem select = new JMenuItem("select");

    private JMenuItem for_loop = new JMenuItem("for loop");
    private JMenuItem do_loop = new JMenuItem("do loop");

    private JMenu led_menu = new JMenu("LED's");

    private JMenuItem red_led = new JMenuItem("Red LED");
    private JMenuItem green_led = new JMenuItem("Green LED");
    private JMenuItem blue_led = new JMenuItem("Blue LED");
    
    /**
     * Listener that buildMenu attaches to every item; it is null until one is supplied.
     */
    ActionListener listener;

    protected static final int MASK = Toolkit.getDefaultToolkit().
            getMenuShortcutKeyMask();

    /**
     * Creates only the labelled, empty submenu.
     */
    public InsertMenuItem() {
        super();
        setText("Insert");
    }

    public InsertMenuItem(ActionListener l) {
        super();
        setText("Insert");
        listener = l;
        buildMenu();
    }
    
    /**
     * Each call registers the listener on every item again, so after two calls an item fires both
     * listeners, or the same one twice.
     */
    public void buildMenuForListener(ActionListener l) {
        listener = l;
        buildMenu();
    }

    /**
     * Commands are set and the listener attached before the items are added: five declaration
     * items, then three branching items, then two loop items.
     */
    private void buildMenu() {
        thread.setActionCommand("thread");
        func.setActionCommand("function");
        func_int8.setActionCommand("function int8");
        func_int16.setActionCommand("function int16");
        func_int32.setActionCommand("function int32");
        if_statement.setActionCommand("if statement");
        if_else_statement.setActionCommand("if else statement");
        select.setActionCommand("select");
        // The labels "for loop" and "do loop" send the shorter commands "for" and "do", the
        // strings that insertTypeOfElement matches.
        for_loop.setActionCommand("for");
        do_loop.setActionCommand("do");
        red_led.setActionCommand("red");
        green_led.setActionCommand("green");
        blue_led.setActionCommand("blue");

        thread.addActionListener(listener);
        func.addActionListener(listener);
        func_int8.addActionListener(listener);
        func_int16.addActionListener(listener);
        func_int32.addActionListener(listener);
        if_statement.addActionListener(listener);
        if_else_statement.addActionListener(listener);
        select.addActionListener(listener);
        for_loop.addActionListener(listener);
        do_loop.addActionListener(listener);
        red_led.addActionListener(listener);
        green_led.addActionListener(listener);
        blue_led.addActionListener(listener);

        add(thread);
        add(func);
        add(func_int8);
        add(func_int16);
        add(func_int32);
        addSeparator();
        add(if_statement);
        add(if_else_statement);
        add(select);
        addSeparator();
        add(for_loop);
        add(do_loop);
    }

}
