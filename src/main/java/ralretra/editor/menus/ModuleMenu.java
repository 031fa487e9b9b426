/*
 * Builds a "Module" menu whose contents are thrown away and rebuilt every time it opens, so the
 * port list, the checked port and the IP text match the state at that moment. The port submenu
 * lists the serial ports and checks the current one; choosing a port sends its name to the
 * listener given at construction. The IP submenu shows a placeholder until a background probe of
 * the port replaces it. While serial access is off, both submenus are added but disabled and never
 * touch the port. The save and restore items are made once and get their handlers later through
 * the two setters.
 */
package ralretra.editor.menus;

import ralretra.DSLog;
import ralretra.exception.SerialPortDoesNotExistException;
import ralretra.exception.SerialPortTestExecption;
import ralretra.io.DSModule;
import ralretra.io.ModuleSerialPort;

import java.awt.event.ActionListener;
import java.util.concurrent.CompletableFuture;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The DSModule menu code
 *
 */
public class ModuleMenu {

    private JMenu moduleMenu;
    private ActionListener listener;
    /**
     * Read only when the menu opens, so a change made with setSerialAccess shows at the next
     * opening, not in a menu already on screen.
     */
    private boolean serialAccess = true;
    /**
     * Created once and re-added on each rebuild, so handlers attached through the setters stay in
     * place across openings.
     */
    private JMenuItem writeConfigMenuItem;
    private JMenuItem readConfigMenuItem;

    public ModuleMenu() {
        createMenu();
    }

    /**
     * The listener is stored after createMenu; this still works because portMenu reads the field
     * only when the menu is opened.
     */
    public ModuleMenu(ActionListener listener) {
        createMenu();
        this.listener = listener;
    }

    public void setSerialAccess(boolean b) {
        serialAccess = b;
    }

    public boolean isAllowedSerialPortAccess() {
        return serialAccess;
    }

    private void createMenu() {
        moduleMenu = new JMenu();

        readConfigMenuItem = readConfig();
        writeConfigMenuItem = writeConfig();

        // the submenus are rebuilt each time the menu opens so port and ip are current
        moduleMenu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                // Clearing first keeps entries from piling up; without it every opening would
                // append another port menu, IP menu, separator and pair of config items.
                moduleMenu.removeAll();
                moduleMenu.add(portMenu().getComponent());
                moduleMenu.add(ipMenu().getComponent());
                moduleMenu.add(new JPopupMenu.Separator());
                moduleMenu.add(readConfigMenuItem);
                moduleMenu.add(writeConfigMenuItem);
            }

            @Override
            public void menuDeselected(MenuEvent e) {

            }

            @Override
            public void menuCanceled(MenuEvent e) {

            }
        });
        moduleMenu.setText("Module");
    }

    public JMenu getComponent() {
        return moduleMenu;
    }

    private JMenuItem readConfig() {
        JMenuItem rf = new JMenuItem();
        rf.setText("Save config");
        return rf;
    }

    private JMenuItem writeConfig() {
        JMenuItem wf = new JMenuItem();
        wf.setText("Restore config");
        return wf;
    }

    private JMenu portMenu() {
        JMenu pm = new JMenu();
        pm.setText("Select Port");
        // The port list is read again on each call, so ports plugged in since the last opening
        // appear.
        if (serialAccess) {
            String p = DSModule.getPort();
            ModuleSerialPort sp = new ModuleSerialPort();
            String[] pl = sp.getPortList();
            for (String s : pl) {
                JCheckBoxMenuItem item = new JCheckBoxMenuItem();
                item.setText(s);
                // The port name is both the label and the action command, so the one shared
                // listener can tell which port was picked.
                item.setActionCommand(s);
                item.addActionListener(listener);
                // Only the entry whose name equals the port DSModule reports is checked; with no
                // match, none is.
                if (p.equals(s)) {
                    item.setState(true);
                } else {
                    item.setState(false);
                }
                pm.add(item);
            }
        } else {
            pm.setEnabled(serialAccess);
        }
        return pm;
    }

    private JMenu ipMenu() {
        JMenu ipm = new JMenu();
        ipm.setText("IP Address");
        if (serialAccess) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem();
            item.setText("ip: fetching...     ");
            ipm.add(item);
            // Runs off the event thread so opening the menu does not wait on the port. The
            // placeholder is replaced by DSModule.getIp(), on the event thread, on every outcome.
            CompletableFuture.supplyAsync(() -> {
                // Reports from the port probe go to the log, with DONE logged as OK and any type
                // not listed logged as INFO.
                ModuleSerialPort msp = new ModuleSerialPort((s, t, extras) -> {
                    switch (t) {
                        case INFO:
                            DSLog.logMessage(s, DSLog.MessageType.INFO, null);
                            break;
                        case WARNING:
                            DSLog.logMessage(s, DSLog.MessageType.WARNING, null);
                            break;
                        case ERROR:
                            DSLog.logMessage(s, DSLog.MessageType.ERROR, null);
                            break;
                        case DONE:
                            DSLog.logMessage(s, DSLog.MessageType.OK, null);
                            break;
                        default:
                            DSLog.logMessage(s, DSLog.MessageType.INFO, null);
                            break;
                    }
                });
                try {
                    // The port must exist before it is tested; each failed step still swaps the
                    // placeholder for DSModule.getIp() and ends with false.
                    msp.checkPortExists();
                } catch (SerialPortDoesNotExistException ex) {
                    SwingUtilities.invokeLater(() -> item.setText(DSModule.getIp()));
                    return false;
                }
                try {
                    msp.testPort();
                } catch (SerialPortTestExecption ex) {
                    SwingUtilities.invokeLater(() -> item.setText(DSModule.getIp()));
                    return false;
                }
                SwingUtilities.invokeLater(() -> item.setText(DSModule.getIp()));
                return true;
            });
        } else {
            ipm.setEnabled(serialAccess);
        }
        return ipm;
    }

    /**
     * Each call adds another handler, so setting it twice runs both on one click; a null handler
     * is only reported on standard output.
     */
    public void setWriteConfigAction(ActionListener e) {
        if (e == null) {
            System.out.println("null action passed to setWriteConfigAction() -> ModuleMenu");
            return;
        }
        if (writeConfigMenuItem == null) {
            System.out.println("Write config menu item is set to null? -> ModuleMenu");
            return;
        }
        writeConfigMenuItem.addActionListener(e);
    }

    /**
     * Works like setWriteConfigAction, for the item labelled "Save config".
     */
    public void setReadConfigAction(ActionListener e) {
        if (e == null) {
            System.out.println("null action passed to setReadConfigAction() -> ModuleMenu");
            return;
        }
        if (readConfigMenuItem == null) {
            System.out.println("Read config menu item is set to null? -> ModuleMenu");
            return;
        }
        readConfigMenuItem.addActionListener(e);
    }
}
