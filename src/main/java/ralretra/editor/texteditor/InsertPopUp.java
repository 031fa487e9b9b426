/*
 * Builds the popup form of the Insert menu, which the editor shows with a keyboard shortcut. The
 * constructor gives each item an action command, attaches the single listener passed in, and adds
 * the items in separated groups. It ends with an LED submenu holding three port declaration items.
 * selectTopItem highlights the first entry after the popup is shown.
 */
package ralretra.editor.texteditor;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class InsertPopUp extends JPopupMenu {
    
       
    private JMenuItem thread = new JMenuItem("thread");
    private JMenuItem func = new JMenuItem("function");
    private JMenuItem func_int8 = new JMenuItem("function int8");
    private JMenuItem func_int16 = new JMenuItem("function int16");
    private JMenuItem func_int32 = new JMenuItem("function int32");
    private JSeparator s1 = new JSeparator();
    
    private JMenuItem if_statement = new JMenuItem("if statement");
    private JMenuItem if_else_statement = new JMenuItem("if else statement");
    private JMenuItem select = new JMenuItem("select");
    private JSeparator s2 = new JSeparator();
    
    private JMenuItem for_loop = new JMenuItem("for loop");
    private JMenuItem do_loop = new JMenuItem("do loop");
    
    private JMenu led_menu = new JMenu("LED's");
    
    private JMenuItem red_led = new JMenuItem("Red LED");
    private JMenuItem green_led = new JMenuItem("Green LED");
    private JMenuItem blue_led = new JMenuItem("Blue LED");
       
    /**
     * Every item, including the three in the LED submenu, sends its action command to the same
     * listener, so the strings must match the cases in insertTypeOfElement.
     */
    public InsertPopUp(ActionListener listener) {
        super();
        thread.setActionCommand("thread");
        func.setActionCommand("function");
        func_int8.setActionCommand("function int8");
        func_int16.setActionCommand("function int16");
        func_int32.setActionCommand("function int32");
        if_statement.setActionCommand("if statement");
        if_else_statement.setActionCommand("if else statement");
        select.setActionCommand("select");
        // "for loop" and "do loop" send the shorter commands "for" and "do".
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
        // s1 and s2 are separate JSeparator instances added like items; the third divider, before
        // the LED submenu, comes from addSeparator.
        add(s1);
        add(if_statement);
        add(if_else_statement);
        add(select);
        add(s2);
        add(for_loop);
        add(do_loop);
        addSeparator();
        add(led_menu);
        led_menu.add(red_led);
        led_menu.add(green_led);
        led_menu.add(blue_led);
       
    }
    
    /**
     * Sets the popup's selection to the thread item, the first component added, so index 0 is
     * highlighted.
     */
    public void selectTopItem() {
        this.setSelected(thread);
    }
    

}
