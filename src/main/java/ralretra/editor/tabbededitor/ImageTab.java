package ralretra.editor.tabbededitor;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * this tab is used to display images to the user in a tab
 */
public class ImageTab extends JPanel {
    /**
     * the path to the image
     */
    private final String path;
    /**
     * constructor
     @param file the absolute path to the image file to display in this tab
     */
    public ImageTab(String file)  {
        // A missing or unreadable file does not throw; the tab is still created and shows an empty
        // label.
        ImageIcon image = new ImageIcon(file);
        JLabel label = new JLabel("", image, SwingConstants.CENTER);
        setLayout(new BorderLayout());
        add(label, BorderLayout.CENTER);
        // The path is kept exactly as given, because duplicate checks compare it as a string.
        path = file;
    }
    /**
     * returns the file path for this image
     @return the path to the image
     */
    public String getPathForTab()  {
        return path;
    }
}
