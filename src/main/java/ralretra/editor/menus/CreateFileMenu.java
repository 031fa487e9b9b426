/*
 * Builds a Create File submenu with entries for new source (.dsi), htm, css and javascript files,
 * and lets the owner attach a handler to each entry; getComponent hands out the submenu so a
 * parent menu can nest it.
 */
package ralretra.editor.menus;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class CreateFileMenu {
    private JMenu create_menu = new JMenu();
    private final JMenuItem dsi;
    private final JMenuItem htm;
    private final JMenuItem js;
    private final JMenuItem css;

    public CreateFileMenu() {
        this.create_menu.setText("Create File");
        dsi = new JMenuItem();
        htm = new JMenuItem();
        css = new JMenuItem();
        js = new JMenuItem();
        initMenuItems();
    }

    public JMenu getComponent() {
        return create_menu;
    }

    private void initMenuItems() {
        dsi.setText("New source file (.dsi)");
        create_menu.add(dsi);
        htm.setText("New htm file");
        create_menu.add(htm);
        css.setText("New css file");
        create_menu.add(css);
        js.setText("New javascript file");
        create_menu.add(js);
    }

    /**
     * These setters add listeners rather than replace them, so calling one twice makes each click
     * run both handlers; with no action command set, a shared handler sees the item's text as the
     * command.
     */
    public void setDSIActionListener(ActionListener al) {
        dsi.addActionListener(al);
    }

    public void setHTMActionListener(ActionListener al) {
        htm.addActionListener(al);
    }

    public void setCSSActionListener(ActionListener al) {
        css.addActionListener(al);
    }

    public void setJSActionListener(ActionListener al) {
        js.addActionListener(al);
    }
}
