/*
 * Starts the editor. It sets font antialiasing properties, queues look-and-feel setup on the Swing
 * event thread, and reads the command-line arguments. It then builds the EditorWindow with a
 * callback that adds a shown-listener, makes the window visible and runs its post-init functions.
 */
package ralretra;

import ralretra.editor.EditorWindow;
import ralretra.editor.EditorWindowBase;
import ralretra.editor.Themer;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.SystemUtils;
import org.json.simple.parser.ParseException;

public class DScriptMain {

    private static EditorWindow editor;

    public static void main(String[] args) {
        String open_with = null;
        boolean debug = true;
        // These properties are set before any Swing work is queued, so they are in place when
        // components are created.
        System.setProperty("awt.useSystemAAFontSettings", "lcd");
        System.setProperty("swing.aatext", "true");
        SwingUtilities.invokeLater(() -> {
            // Windows and Linux get their theme from Themer, while macOS only moves menus to the
            // screen menu bar. Theme errors are logged and startup continues.
            if (SystemUtils.IS_OS_WINDOWS) {
                try {
                    Themer t = new Themer();
                    t.setTheme();
                } catch (IOException | ParseException ex) {
                    Logger.getLogger(EditorWindowBase.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else if (SystemUtils.IS_OS_MAC_OSX) {
                try {
                    System.setProperty("apple.laf.useScreenMenuBar", "true");
                } catch (Exception e) {
                    return;
                }
            } else if (SystemUtils.IS_OS_LINUX) {
                try {
                    Themer t = new Themer();
                    t.setTheme();
                } catch (IOException | ParseException ex) {
                    Logger.getLogger(EditorWindowBase.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        // debug is reset here, so it is true only when a "debug" argument is given. If several
        // .dsj paths are passed, the last one is what the constructor receives.
        debug = false;
        for (String arg : args) {
            switch (arg) {
                case "debug":
                    debug = true;
                    break;
                default:
                    if (arg.endsWith(".dsj")) {
                        open_with = arg;
                    }
                    break;
            }
        }
        new DScriptMain(debug, open_with);

    }

    DScriptMain(boolean debug, String openWith) {
        editor = new EditorWindow(debug, openWith, () -> {
            System.out.println("Becoming visible.");
            // The listener is registered before setVisible, so the shown event from that call
            // reaches it. setWindowLayout then runs whenever the window becomes shown.
            editor.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e) {
                    System.out.println("Is visible.");
                    editor.setWindowLayout();
                }
            });
            editor.setVisible(true);
            editor.postInitFunctions();
        });
        
    }

}
