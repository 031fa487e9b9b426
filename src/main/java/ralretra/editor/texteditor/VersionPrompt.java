/*
 * Shows a non-resizable window saying that a newer IDE version exists, with the current and latest
 * version strings and a change summary. The update-on-launch checkbox starts from the updates
 * field of a new PrefsBundle. Both buttons write the checkbox state back through updatePrefs
 * before they act. Close disposes the window, while the website button asks the desktop to open
 * the project page in a browser and disposes only if that call succeeds. main opens the
 * no-argument form under Nimbus when it is installed.
 */
package ralretra.editor.texteditor;

import ralretra.editor.editorpreferences.PrefsBundle;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class VersionPrompt extends JFrame {
    
 
    private JLabel changesLabel;
    private JButton closeButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel newVersionLabel;
    private JLabel thisVersionLabel;
    private JCheckBox updateCheckbox;
    private JButton webButton;
   
    /**
     * No-argument form; the version and change labels keep their placeholder texts.
     */
    public VersionPrompt() {
       initComponents();
       // Without Desktop support the website button is hidden and disabled, since opening a
       // browser needs that API.
       if (!Desktop.isDesktopSupported()) {
                          webButton.setVisible(false);
                          webButton.setEnabled(false);
                      }
       Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

      // Centres the window on the screen using the size from initComponents' pack; for example, a
      // 500 x 300 window on a 1920 x 1080 screen lands at (710, 390).
      this.setLocation(dim.width/2-this.getSize().width/2, dim.height/2-this.getSize().height/2);
      updateCheckbox.setSelected(new PrefsBundle().updates);
    }
    
    public VersionPrompt(String oldVersion, String newVersion, String changes) {
        initComponents();
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        this.setLocation(dim.width/2-this.getSize().width/2, dim.height/2-this.getSize().height/2);
        if (!Desktop.isDesktopSupported()) {
                           webButton.setVisible(false);
                           webButton.setEnabled(false);
                       }
  
        // Each version string is appended to its label prefix, for example "Your version: " +
        // oldVersion.
        newVersionLabel.setText(newVersionLabel.getText() + newVersion);
        thisVersionLabel.setText(thisVersionLabel.getText() + oldVersion);
        // JLabel renders text starting with "<html>" as HTML, which multi-line change lists need,
        // since plain label text does not wrap.
        changesLabel.setText(changes);
        updateCheckbox.setSelected(new PrefsBundle().updates);
        // Packs again so the frame fits the longer label texts.
        pack();
    }
    

    /**
     * Creates the widgets, sets their texts and mouse listeners, and lays them out with
     * GroupLayout; the gap numbers are pixel sizes.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new JLabel();
        thisVersionLabel = new JLabel();
        newVersionLabel = new JLabel();
        webButton = new JButton();
        closeButton = new JButton();
        updateCheckbox = new JCheckBox();
        jLabel2 = new JLabel();
        changesLabel = new JLabel();

        // Closing disposes of this frame only.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Update Available");
        setResizable(false);

        jLabel1.setFont(new Font("Lucida Grande", Font.BOLD, 13)); // NOI18N
        jLabel1.setText("A new version of the dScript IDE is available for download");

        thisVersionLabel.setText("Your version: ");

        newVersionLabel.setText("Latest version: ");

        webButton.setText("Go to website");
        // The handlers run on mouse release. Activating the button from the keyboard fires only
        // action events, and no listener here handles those.
        webButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                webButtonMouseReleased(evt);
            }
        });

        closeButton.setText("Close");
        closeButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                closeButtonMouseReleased(evt);
            }
        });

        updateCheckbox.setText("Check for updates on launch");

        jLabel2.setFont(new Font("Lucida Grande", Font.BOLD, 13)); // NOI18N
        jLabel2.setText("Changes in new version:");

        // Placeholder text that the three-argument constructor replaces with the changes string.
        changesLabel.setText("jLabel3");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, everything except the changes text is indented 26 px and the changes text
        // 49 px. The two buttons align to the trailing edge of their group with 18 px between
        // them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(26, 26, 26)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel2)
                            .addComponent(updateCheckbox)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(newVersionLabel)
                                .addComponent(thisVersionLabel)
                                .addComponent(jLabel1)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                    .addComponent(webButton)
                                    .addGap(18, 18, 18)
                                    .addComponent(closeButton)))))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(49, 49, 49)
                        .addComponent(changesLabel)))
                .addContainerGap(26, Short.MAX_VALUE))
        );
        // Vertically only the gap above the checkbox may stretch, so any spare height collects
        // there; the other gaps are fixed.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(37, 37, 37)
                .addComponent(jLabel1)
                .addGap(18, 18, 18)
                .addComponent(thisVersionLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(newVersionLabel)
                .addGap(18, 18, 18)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(changesLabel)
                .addGap(18, 18, Short.MAX_VALUE)
                .addComponent(updateCheckbox)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(webButton)
                    .addComponent(closeButton))
                .addGap(16, 16, 16))
        );

        pack();
    }

    /**
     * Stores the checkbox state in preferences and closes; the preference is written even if the
     * box was never touched.
     */
    private void closeButtonMouseReleased(MouseEvent evt) {
        PrefsBundle pb = new PrefsBundle();
        pb.updates = updateCheckbox.isSelected();
        pb.updatePrefs();
        this.dispose();
    }

    /**
     * Preferences are saved before browsing, so they are kept even when opening the page fails.
     * The window is disposed only when browse returns normally; otherwise it stays open and the
     * error is logged.
     */
    private void webButtonMouseReleased(MouseEvent evt) {
        PrefsBundle pb = new PrefsBundle();
        pb.updates = updateCheckbox.isSelected();
        pb.updatePrefs();
        if (Desktop.isDesktopSupported()) {
            try {
                // browse throws IOException when no handler can open the URI; that case lands in
                // the second catch.
                Desktop.getDesktop().browse(new URI("http://www.ide-vendor.example/dscript.html"));
                this.dispose();
            } catch (URISyntaxException ex) {
                Logger.getLogger(VersionPrompt.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(VersionPrompt.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Standalone launcher. It selects Nimbus when installed and otherwise keeps the default look
     * and feel; a failure while setting it is only logged. The window is then built on the event
     * dispatch thread.
     */
    public static void main(String args[]) {
        
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(VersionPrompt.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(VersionPrompt.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(VersionPrompt.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(VersionPrompt.class.getName()).log(Level.SEVERE, null, ex);
        }
        
                  EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new VersionPrompt().setVisible(true);
            }
        });
    }


}
