/*
 * Dialog that renames either one file or the project file on disk, then updates the project data
 * and notifies a single registered listener. The constructor puts the bare name of the given path
 * in the text field. The caller registers a listener with addActionListener and may call
 * setProjectRename before the form is used. OK dispatches to renameFile or renameProject. Each one
 * checks for a name clash, moves the file, updates the project through Project, fires an "update"
 * event and disposes the form. Afterwards the caller can read getOldFileName and getNewFileName.
 */
package ralretra.editor.fileforms;

import ralretra.project.Project;
import ralretra.project.ProjectData;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;
import org.json.simple.parser.ParseException;

public class RenameFileForm extends javax.swing.JFrame {

    /**
     * Only one listener is kept, so a second addActionListener call replaces the first. Both
     * rename methods call it without a null check, so it must be set before OK is pressed.
     */
    private ActionListener l;

    private final ProjectData data;
    /**
     * Full path of the file being renamed. In project mode it only supplies the initial text and
     * the old name, while the project path comes from data.
     */
    private final String file;
    /**
     * False makes OK rename the file. True, set by setProjectRename, makes OK rename the project's
     * .dsj file instead.
     */
    private boolean renameProject = false;
    /**
     * Holds the same value as file and is returned by getOldFileName.
     */
    private final String oldFileName;

    /**
     * Null until renameFile runs; renameProject never assigns it.
     */
    private String newFile;

    /**
     * Creates new form RenameFileForm
     *
     * @param data
     * @param file
     */
    public RenameFileForm(ProjectData data, String file) {
        // initComponents must run first, because it creates the filename field that is filled
        // below.
        initComponents();
        this.data = data;
        this.file = file;
        this.oldFileName = file;
        // Only the last path segment is shown, so /proj/src/a.txt shows a.txt and the user edits a
        // name rather than a path.
        this.filename.setText(FilenameUtils.getName(file));
    }

    public void addActionListener(ActionListener l) {
        this.l = l;
    }

    public void setProjectRename() {
        this.renameProject = true;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        filename = new javax.swing.JTextField();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window disposes it without renaming or notifying the listener, the same as
        // Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Rename file");
        setLocationByPlatform(true);

        jLabel1.setText("Rename file");

        okButton.setText("Ok");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(filename)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 252, Short.MAX_VALUE)
                        .addComponent(cancelButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(okButton, javax.swing.GroupLayout.PREFERRED_SIZE, 59, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filename, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        if (!renameProject) {
            renameFile();
        } else {
            renameProject();
        }
    }//GEN-LAST:event_okButtonActionPerformed

    private void renameFile() {
        // Check if a file with this name already exists in this directory
        newFile = FilenameUtils.getFullPath(file) + this.filename.getText();
        // The candidate is the directory part plus the typed name, so /proj/src/ + b.txt gives
        // /proj/src/b.txt. newFile already holds this path at this point, so after a refused
        // rename getNewFileName returns the refused path.
        if (Files.exists(Paths.get(newFile))) {
            JOptionPane.showMessageDialog(this, "A file with this name already exists");
            return;
        }
        // Rename the file
        try {
            // resolveSibling keeps the file in its own directory. The move is given no options, so
            // it fails rather than overwrite if the target appears after the check. newFile is
            // then replaced by the path the move returns.
            Path nf = Files.move(Paths.get(file), Paths.get(file).resolveSibling(filename.getText()));
            newFile = nf.toString();
        } catch (IOException ex) {
            // When the move fails nothing else changes: the project is not updated, no event fires
            // and the form stays open for another try.
            Logger.getLogger(RenameFileForm.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Error renaming file.");
            return;
        }
        // Update project file
        try {
            // Passes bare names, the old one and then the new one, not full paths.
            Project.renameFileInProject(data, FilenameUtils.getName(file), filename.getText());
        } catch (IOException | URISyntaxException | ParseException ex) {
            // If the project update fails, the file stays renamed on disk and the code still goes
            // on to notify the listener and close the form.
            Logger.getLogger(RenameFileForm.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Error updating project file.");
        }

        // Signal that the file has updated
        l.actionPerformed(new java.awt.event.ActionEvent(this, 0, "update"));
        // close form
        this.dispose();
    }

    private void renameProject() {
        // Check if a file with this name already exists in this directory
        File np = new File(FilenameUtils.getFullPath(data.getFile()) + this.filename.getText() + ".dsj");
        // The project file keeps the .dsj extension, so the user types only the base name. For
        // /proj/old.dsj with "new" typed, the check is on /proj/new.dsj.
        if (np.exists()) {
            JOptionPane.showMessageDialog(this, "A file with this name already exists");
            return;
        }
        // Rename the file
        try {
            // The file at data.getFile() is moved before Project.renameProject is told the new
            // name, so the project data is updated after the change on disk.
            Files.move(Paths.get(data.getFile()), Paths.get(data.getFile()).resolveSibling(filename.getText() + ".dsj"));
        } catch (IOException ex) {
            Logger.getLogger(RenameFileForm.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Error renaming project.");
            return;
        }
        // Update project file
        try {
            // Receives the base name without .dsj. As in renameFile, a failure here is reported,
            // but the listener is still notified and the form closed.
            Project.renameProject(data, filename.getText());
        } catch (IOException | ParseException ex) {
            Logger.getLogger(RenameFileForm.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Error updating project file.");
        }

        // Signal that the file has updated
        l.actionPerformed(new java.awt.event.ActionEvent(this, 0, "update"));
        // close form
        this.dispose();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Equal to the path passed to the constructor, whatever the outcome.
     */
    public String getOldFileName() {
        return oldFileName;
    }

    /**
     * After a successful renameFile this is the full new path. renameProject never sets it.
     */
    public String getNewFileName() {
        return newFile;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    /**
     * Holds only a name, never a path. Both rename methods read it again at each step instead of
     * caching it.
     */
    private javax.swing.JTextField filename;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JButton okButton;
    // End of variables declaration//GEN-END:variables

}
