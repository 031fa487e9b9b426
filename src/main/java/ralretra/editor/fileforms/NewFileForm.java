/*
 * Creates an empty file from a small form. The caller builds the form with the project and an
 * optional fixed extension, must call setFileLocation before the user submits, and may register
 * one listener. createFile runs on OK or on Enter in the name field. It adds the selected
 * extension when missing, creates the file, registers a .dsi with the project, then tells the
 * listener and closes.
 */
package ralretra.editor.fileforms;

import ralretra.project.Project;
import ralretra.project.ProjectData;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.json.simple.parser.ParseException;

/**
 * Asks for the name of a new file, and its type when none is given, creates it in the chosen
 * folder and adds a .dsi to the project.
 */
public class NewFileForm extends JFrame {

    private final ProjectData project;
    private final JTextField name = new JTextField(20);
    /**
     * The extensions on offer; a fixed extension passed to the constructor is selected from this
     * list and the box is then locked.
     */
    private final JComboBox<String> type = new JComboBox<>(new String[]{".dsi", ".htm", ".css", ".js"});
    private final JLabel location = new JLabel();
    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    private ActionListener listener;
    /**
     * Null until setFileLocation is called; new File(null, name) would then resolve the name
     * against the working directory.
     */
    private String folder;

    /**
     * @param project the project a new .dsi is added to
     * @param ext the file's extension, or "" to let the user choose it
     */
    public NewFileForm(ProjectData project, String ext) {
        super("New file");
        this.project = project;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        if (!ext.isEmpty()) {
            // A non-editable JComboBox ignores an item that is not in its list, so an unknown
            // extension leaves .dsi selected.
            type.setSelectedItem(ext);
            type.setEnabled(false);
        }
        JButton ok = new JButton("Ok");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> createFile());
        name.addActionListener(e -> createFile());
        cancel.addActionListener(e -> dispose());
        JPanel p = new JPanel(new GridLayout(0, 2, 5, 5));
        p.add(new JLabel("File name"));
        p.add(name);
        p.add(new JLabel("Type"));
        p.add(type);
        p.add(new JLabel("Folder"));
        p.add(location);
        p.add(cancel);
        p.add(ok);
        setContentPane(p);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Told after the file was created; the command is the new file's path.
     */
    public void addFileCreatedListener(ActionListener l) {
        listener = l;
    }

    public void setFileLocation(String folder) {
        this.folder = folder;
        location.setText(folder);
        // Repacked so the window widens to fit a long folder path.
        pack();
    }

    /**
     * An empty name, or one that already exists in the folder, is refused with a message.
     */
    private void createFile() {
        String n = name.getText().trim();
        if (n.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please enter a file name");
            return;
        }
        String ext = (String) type.getSelectedItem();
        // Example: "main" with .dsi becomes "main.dsi", and "main.dsi" is kept as is. "main.DSI"
        // gains a second extension because the check is case-sensitive.
        if (!n.endsWith(ext)) {
            n += ext;
        }
        File f = new File(folder, n);
        try {
            // createNewFile checks and creates in one step, so it returns false rather than
            // overwriting an existing file.
            if (!f.createNewFile()) {
                JOptionPane.showMessageDialog(this, "A file with this name already exists");
                return;
            }
            if (ext.equals(".dsi")) {
                // Only the bare name is passed to the project, not the folder it was created in.
                Project.addSourceToProject(n, project);
            }
        } catch (IOException | ParseException | URISyntaxException ex) {
            Logger.getLogger(NewFileForm.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Could not create file " + f);
            return;
        }
        if (listener != null) {
            // The event id is always 1; listeners read the new path from the command string.
            listener.actionPerformed(new ActionEvent(this, 1, f.toString()));
        }
        dispose();
    }
}
