/*
 * Shows a form that gathers a project name and a parent location, keeps Ok enabled only while the
 * chosen layout would not clash with existing files, and on Ok creates the project on disk.
 * Document listeners on both text fields and item listeners on the two check boxes rerun the same
 * existence checks: the project folder when one is to be made, then the name's .dsj and .dsi files
 * and a web folder in the target directory. The first clash found disables Ok and shows its
 * message in the error label. Ok makes the directories, has FileCreationUtils create the main and
 * common io sources, writes the project file and registers both sources in it. Each outcome
 * reaches the listener given to the constructor as an ActionEvent whose id is one of the three
 * constants below.
 */
package ralretra.editor.fileforms;

import ralretra.InternalData;
import ralretra.exception.ProjectCreationException;
import ralretra.project.FileCreationUtils;
import ralretra.project.Project;
import ralretra.project.ProjectFileUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.commons.io.FileUtils;
import org.json.simple.parser.ParseException;

/**
 * Form for creating a new dscript project
 */
public class NewProjectWindow extends javax.swing.JFrame {

    /**
     * Ids of the ActionEvent sent to the constructor's listener; only PROJECT_CREATED carries a
     * useful command string, the full path of the new .dsj file.
     */
    public static final int PROJECT_CREATED = 1;
    public static final int CANCELED = 2;
    public static final int ERROR = 3;

    /**
     * Must not be null, as Ok, Cancel and the error path all call it directly.
     */
    private final ActionListener action_listener;
    /**
     * Kept as a field so the check box listeners can rerun its check on the current name.
     */
    private final ProjectNameListener name_listener = new ProjectNameListener();
    // Variables declaration - do not modify
    private javax.swing.JButton cancel;
    private javax.swing.JCheckBox create_folder;
    private javax.swing.JLabel error;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JButton ok;
    private javax.swing.JTextField project_location;
    private javax.swing.JTextField project_name;
    private javax.swing.JButton select;
    private javax.swing.JCheckBox web_dir;

    /**
     * Creates new form NewProjectWindow
     */
    public NewProjectWindow(ActionListener al) {
        // Must run first, as every listener wiring below uses the components it creates.
        initComponents();
        InternalData dta = new InternalData();
        String home = dta.getWorkspaceDir();
        // A stored workspace of "default", or one that no longer exists, falls back to the user's
        // home directory.
        if (home.equals("default") || Files.notExists(Paths.get(home))) {
            home = System.getProperty("user.home");
        }
        error.setVisible(false);
        // Listeners go on before the fields are filled, so the setText calls below already run the
        // checks for the starting values.
        project_location.getDocument().addDocumentListener(new ProjectLocationListener());
        project_name.getDocument().addDocumentListener(name_listener);
        project_name.setText("new_project");
        // Set after the name, so the location listener, which sees both fields filled, decides the
        // starting state of Ok; for a home of /home/u with the folder box checked it looks for
        // /home/u/new_project.
        project_location.setText(home);
        // Toggling the folder box changes which directory holds the project, so the clash checks
        // are rerun for the new layout.
        create_folder.addItemListener((ItemEvent e) -> {
            AbstractButton button_action = (AbstractButton) e.getSource();
            boolean selected = button_action.getModel().isSelected();
            if (selected) {
                // Checked: the project gets its own folder, such as /home/u/demo, which must not
                // exist yet.
                if (Files.exists(Paths.get(project_location.getText() + File.separator + project_name.getText()))) {
                    ok.setEnabled(false);
                    error.setText("Destination folder already exists");
                    error.setVisible(true);
                    return;
                }
            } else {
                // Unchecked: files go straight into the location, so a same-named .dsj or .dsi
                // there, or an existing web folder, is a clash; the web check runs whatever the
                // web box says.
                String dir = project_location.getText();
                String name = project_name.getText();
                if (Files.exists(Paths.get(dir + File.separator + name  + ".dsj"))) {
                    ok.setEnabled(false);
                    error.setText("Project with this name exists in this directory already");
                    error.setVisible(true);
                    return;
                }
                if (Files.exists(Paths.get(dir + File.separator + name  + ".dsi"))) {
                    ok.setEnabled(false);
                    error.setText("Project with this name exists in this directory already");
                    error.setVisible(true);
                    return;
                }
                if (Files.exists(Paths.get(dir + File.separator + "web"))) {
                    ok.setEnabled(false);
                    error.setText("Website directory already exists in this location");
                    error.setVisible(true);
                    return;
                }
            }
            // The name field's checks decide Ok, so an empty name or an existing folder stays refused.
            name_listener.check(project_name.getDocument());

        });
        // initComponents already selected the box, so this call fires no item event; the listener
        // above runs only on later toggles.
        create_folder.setSelected(true);
        // Only turning the web box on can add a clash; the web folder is looked for in the project
        // folder when one is to be made, else in the location.
        web_dir.addItemListener((ItemEvent e) -> {
            AbstractButton button_action = (AbstractButton) e.getSource();
            boolean selected = button_action.getModel().isSelected();
            if (selected) {
                String dir = project_location.getText();
                if (create_folder.isSelected()) {
                    dir += File.separator + project_name.getText();
                }
                if (Files.exists(Paths.get(dir + File.separator + "web"))) {
                    ok.setEnabled(false);
                    error.setText("Website directory already exists in this location");
                    error.setVisible(true);
                    return;
                }
            }
            // Reached after a clean web check or when the box is turned off, so the name checks
            // decide Ok; they look for a web folder themselves.
            name_listener.check(project_name.getDocument());

        });
        // Already selected as well, so no event fires here either.
        web_dir.setSelected(true);

        // Used only by Ok, Cancel and the error path, none of which can run during construction.
        this.action_listener = al;

    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        project_name = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        project_location = new javax.swing.JTextField();
        select = new javax.swing.JButton();
        create_folder = new javax.swing.JCheckBox();
        cancel = new javax.swing.JButton();
        ok = new javax.swing.JButton();
        error = new javax.swing.JLabel();
        web_dir = new javax.swing.JCheckBox();

        // Closing through the window frame disposes it without sending any event to the listener,
        // unlike Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("New Project");

        project_name.setText("new_project");
        project_name.setVerifyInputWhenFocusTarget(false);

        jLabel1.setText("Project Name");

        jLabel2.setText("Location");

        select.setText("Select location");
        // Bound to mouse release rather than an action listener, so activating the button from the
        // keyboard does not open the chooser.
        select.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                selectMouseReleased(evt);
            }
        });

        create_folder.setSelected(true);
        create_folder.setText("Create folder for project");

        cancel.setText("Cancel");
        cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelActionPerformed(evt);
            }
        });

        ok.setText("Ok");
        ok.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okActionPerformed(evt);
            }
        });

        error.setForeground(new java.awt.Color(255, 0, 26));
        error.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // Placeholder; the constructor hides the label and each check sets its own message before
        // showing it.
        error.setText("Project already exists in this location");

        web_dir.setSelected(true);
        web_dir.setText("Create website directory");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(project_location)
                    .addComponent(select, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 213, Short.MAX_VALUE)
                        .addComponent(cancel, javax.swing.GroupLayout.PREFERRED_SIZE, 94, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(ok, javax.swing.GroupLayout.PREFERRED_SIZE, 94, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(error, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 132, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(project_name, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel2)
                            .addComponent(create_folder)
                            .addComponent(web_dir))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(project_name, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(project_location, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(select)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(create_folder)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(web_dir)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 21, Short.MAX_VALUE)
                .addComponent(error)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(ok)
                    .addComponent(cancel))
                .addContainerGap())
        );

        // Sizes the frame to the layout's preferred sizes; the null relative location then centres
        // it on screen.
        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Opens a directory-only chooser starting at the typed location; approving replaces the field
     * and stores the choice through InternalData as the workspace directory, the value the
     * constructor reads.
     */
    private void selectMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_selectMouseReleased
        final JFileChooser c = new JFileChooser(project_location.getText());
        c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int rVal = c.showOpenDialog(this);
        switch (rVal) {
            case JFileChooser.APPROVE_OPTION:
                // Replacing the text fires the location listener, so the clash checks run for the
                // chosen folder.
                project_location.setText(c.getSelectedFile().toString());
                InternalData dta = new InternalData();
                dta.setWorkspaceDir(project_location.getText());
                break;
            case JFileChooser.CANCEL_OPTION:
                break;
            default:
                break;
        }
    }//GEN-LAST:event_selectMouseReleased

    /**
     * Runs the steps in order: directories, main source, common io source, project file, then
     * source registration, all inside the directory from the first step. With location /home/u,
     * name demo and both boxes checked, dir is /home/u/demo, holding demo.dsi, common_io.dsi,
     * demo.dsj and the folder web.
     */
    private void okActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okActionPerformed
        // Stays null if createProjectDirectory throws, which tells the handler below that no
        // project folder was made.
        String dir = null;
        try {
            dir = createProjectDirectory();
            createWebDirectory(dir);
        } catch (ProjectCreationException ex) {
            // A directory failure shows its own message, but sends no event to the listener and
            // leaves the window open. Only a project folder made here is cleaned up; a folder
            // that was there already, or the location itself, stays as it was.
            if (dir != null && create_folder.isSelected()) {
                cleanProjectDirectory();
            }
            JOptionPane.showMessageDialog(this, ex.getError(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The main source is named after the project, so it is one of the files
        // cleanProjectDirectory deletes by name.
        try {
            // create main thread.
            FileCreationUtils.createSourceWithMainThread(dir + File.separator + project_name.getText() + ".dsi");

        } catch (IOException ex) {
            Logger.getLogger(NewProjectWindow.class.getName()).log(Level.SEVERE, null, ex);
            // Deletes what creation may have left, reports ERROR and keeps the window open, so the
            // fields can be changed and Ok pressed again.
            projectCreationError();
            return;
        }
        // Placed beside the main source in the same directory, under a fixed name that the cleanup
        // also deletes.
        try {
            // create common io file.
            FileCreationUtils.createCommonIOFile(dir + File.separator + "common_io.dsi");

        } catch (IOException ex) {
            Logger.getLogger(NewProjectWindow.class.getName()).log(Level.SEVERE, null, ex);
            projectCreationError();
            return;
        }

        // The .dsj must exist before the registration below, which passes its path to Project.get.
        try {
            // create default project file
            ProjectFileUtils.createNewProjectFile(dir, project_name.getText(), web_dir.isSelected());

        } catch (URISyntaxException ex) {
            Logger.getLogger(NewProjectWindow.class.getName()).log(Level.SEVERE, null, ex);
            projectCreationError();
            return;
        }
        // insert common io and main source into project file
        try {
            // A failure while registering the sources fails the creation, as the steps above do.
            Project.addSourceToProject("common_io.dsi", Project.get(Paths.get(dir + File.separator + project_name.getText() + ".dsj")));
            // Looks the project up again by the same .dsj path, after common_io.dsi has been
            // added.
            Project.addSourceToProject(project_name.getText() + ".dsi", Project.get(Paths.get(dir + File.separator + project_name.getText() + ".dsj")));
        } catch (IOException ex) {
            Logger.getLogger(NewProjectWindow.class.getName()).log(Level.SEVERE, null, ex);
            projectCreationError();
            return;
        } catch (ParseException ex) {
            Logger.getLogger(NewProjectWindow.class.getName()).log(Level.SEVERE, null, ex);
            projectCreationError();
            return;
        } catch (URISyntaxException ex) {
            Logger.getLogger(NewProjectWindow.class.getName()).log(Level.SEVERE, null, ex);
            projectCreationError();
            return;
        }
        // The command is the .dsj path, such as /home/u/demo/demo.dsj; the window is disposed only
        // after the listener returns.
        ActionEvent e = new ActionEvent(this, PROJECT_CREATED, dir + File.separator + project_name.getText() + ".dsj");
        action_listener.actionPerformed(e);
        dispose();
    }//GEN-LAST:event_okActionPerformed

    /**
     * Shared failure path for each step after the directories: cleans up, shows a fixed message
     * rather than the exception's, and reports ERROR with command "error" without closing the
     * window.
     */
    private void projectCreationError() {
        cleanProjectDirectory();
        JOptionPane.showMessageDialog(this, "Could not create project in the specified location", "Error", JOptionPane.ERROR_MESSAGE);
        ActionEvent e = new ActionEvent(this, ERROR, "error");
        action_listener.actionPerformed(e);
    }

    /**
     * Returns the directory the project files go into: the location itself, or a new subfolder
     * named after the project when the box is checked.
     */
    private String createProjectDirectory() throws ProjectCreationException {
        String dir = project_location.getText();
        // A location that does not exist is refused rather than created, even with the box
        // checked.
        if (Files.exists(Paths.get(dir))) {
            if (create_folder.isSelected()) {
                dir += File.separator + project_name.getText();
                // mkdirs returns false when the folder cannot be made, and also when it has come
                // to exist since Ok was enabled; either way nothing was made here.
                boolean mkdir = new File(dir).mkdirs();
                if (!mkdir) {
                    throw new ProjectCreationException("Failed to create project directory");
                }
            }
        } else {
            throw new ProjectCreationException("Selected directory for project did not exist");
        }
        return dir;
    }

    /**
     * mkdirs reports false when web already exists as well as when it cannot be made, so either
     * case fails creation.
     */
    private void createWebDirectory(String root) throws ProjectCreationException {
        if (web_dir.isSelected()) {
            boolean made = new File(root + File.separator + "web").mkdirs();
            if (!made) {
                throw new ProjectCreationException("Unable to create web directory in this  location");
            }
        }

    }

    /**
     * Removes any directories or files that may have been put into the project 
     * directory during the process of creation. 
     * 
     * Used to clean up files if an error occurs during creation
     */
    private void cleanProjectDirectory() {

        // Rebuilds the target directory from the fields as createProjectDirectory did; Ok runs on
        // the event thread, so the fields cannot change in between.
        String dir;
        if (create_folder.isSelected()) {
            dir = project_location.getText() + File.separator + project_name.getText();
        } else {
            dir = project_location.getText();
        }
        // The three deletes share one try, so an error on one skips those after it, while the web
        // and folder steps below still run; a file that is not there is no error.
        try {
            Files.deleteIfExists(Paths.get(dir + File.separator + project_name.getText() + ".dsi"));
            Files.deleteIfExists(Paths.get(dir + File.separator + project_name.getText() + ".dsj"));
            Files.deleteIfExists(Paths.get(dir + File.separator + "common_io.dsi"));
        } catch (IOException ex) {
            Logger.getLogger(NewProjectWindow.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The web folder goes with all its contents, and only when the box asked for it.
        if (web_dir.isSelected() && Files.exists(Paths.get(dir + File.separator + "web"))) {
            try {
                FileUtils.deleteDirectory(new File(dir + File.separator + "web"));
            } catch (IOException ex) {
                Logger.getLogger(NewProjectWindow.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // The whole folder is removed only when the box is checked, as Ok is then enabled only
        // while that folder does not exist. Without the box, only the known files and the web
        // folder are deleted, so the chosen location itself stays.
        if (create_folder.isSelected()) {
            if (Files.exists(Paths.get(dir))) {
                try {
                    FileUtils.deleteDirectory(new File(dir));
                } catch (IOException ex) {
                    Logger.getLogger(NewProjectWindow.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Reports CANCELED and closes; nothing has been written to disk at this point.
     */
    private void cancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelActionPerformed
        ActionEvent e = new ActionEvent(this, CANCELED, "canceled");
        action_listener.actionPerformed(e);
        dispose();
    }//GEN-LAST:event_cancelActionPerformed


    /**
     * Rechecks on each edit of the location field in the same clash order as the name checks, but
     * takes Ok from the name length instead of rerunning them.
     */
    private class ProjectLocationListener implements DocumentListener {

        /**
         * Plain text fields report only inserts and removals, so attribute changes need no check.
         */
        @Override
        public void changedUpdate(DocumentEvent e) {
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            try {
                // Reads the whole field from the event's document, not just the inserted text.
                String content = e.getDocument().getText(0, e.getDocument().getLength());
                // With the box checked, content becomes the project folder, so the file checks
                // below look inside that folder.
                if (create_folder.isSelected()) {
                    content += File.separator + project_name.getText();
                    if (Files.exists(Paths.get(content))) {
                        ok.setEnabled(false);
                        error.setText("Destination folder already exists");
                        error.setVisible(true);
                        return;
                    }
                }

                if (Files.exists(Paths.get(content + File.separator + project_name.getText() + ".dsj"))) {
                    ok.setEnabled(false);
                    error.setText("Project with this name exists in this directory already");
                    error.setVisible(true);
                    return;
                }
                if (Files.exists(Paths.get(content + File.separator + project_name.getText() + ".dsi"))) {
                    ok.setEnabled(false);
                    error.setText("Project with this name exists in this directory already");
                    error.setVisible(true);
                    return;
                }
                if (Files.exists(Paths.get(content + File.separator + "web"))) {
                    ok.setEnabled(false);
                    error.setText("Website directory already exists in this location");
                    error.setVisible(true);
                    return;
                }
            } catch (BadLocationException ex) {
                Logger.getLogger(NewProjectWindow.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
            // No clash found: the label hides and Ok follows the name field.
            error.setVisible(false);
            // An empty name still refuses Ok, as the name field's checks do.
            ok.setEnabled(project_name.getDocument().getLength() > 0);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            // Same checks as insertUpdate, run on deletion, such as while backspacing through a
            // path.
            try {
                String content = e.getDocument().getText(0, e.getDocument().getLength());

                if (create_folder.isSelected()) {
                    content += File.separator + project_name.getText();
                    if (Files.exists(Paths.get(content))) {
                        ok.setEnabled(false);
                        error.setText("Destination folder already exists");
                        error.setVisible(true);
                        return;
                    }
                }

                if (Files.exists(Paths.get(content + File.separator + project_name.getText() + ".dsj"))) {
                    ok.setEnabled(false);
                    error.setText("Project with this name exists in this directory already");
                    error.setVisible(true);
                    return;
                }
                if (Files.exists(Paths.get(content + File.separator + project_name.getText() + ".dsi"))) {
                    ok.setEnabled(false);
                    error.setText("Project with this name exists in this directory already");
                    error.setVisible(true);
                    return;
                }
                if (Files.exists(Paths.get(content + File.separator + "web"))) {
                    ok.setEnabled(false);
                    error.setText("Website directory already exists in this location");
                    error.setVisible(true);
                    return;
                }
            } catch (BadLocationException ex) {
                Logger.getLogger(NewProjectWindow.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
            error.setVisible(false);
            // An empty name still refuses Ok, as the name field's checks do.
            ok.setEnabled(project_name.getDocument().getLength() > 0);
        }
    }

    /**
     * Checks the name field; check also serves the check box listeners, so its result is what Ok
     * shows after a toggle.
     */
    private class ProjectNameListener implements DocumentListener {

        @Override
        public void changedUpdate(DocumentEvent e) {
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            // Inserts go through check; removeUpdate keeps its own copy of the same steps.
            check(e.getDocument());
        }

        /**
         * Checks the whole name; also run when a check box is toggled.
         */
        void check(Document doc) {
            try {

                // An empty name disables Ok.
                if (doc.getLength() == 0) {
                    ok.setEnabled(false);
                    return;
                }

                String name = doc.getText(0, doc.getLength());
                String dir = project_location.getText();
                if (create_folder.isSelected()) {
                    dir += File.separator + name;

                    try {
                        // Only probes the path; if it is invalid, check returns without touching
                        // Ok or the label, so both keep their last state.
                        Paths.get(dir);
                    } catch (InvalidPathException ex) {
                        return;
                    }

                    if (Files.exists(Paths.get(dir))) {
                        ok.setEnabled(false);
                        error.setText("Destination folder already exists");
                        error.setVisible(true);
                        return;
                    }
                }

                // The first clash wins (folder, then .dsj, then .dsi, then web), so the label
                // shows one message at a time.
                if (Files.exists(Paths.get(dir + File.separator + name + ".dsj"))) {
                    ok.setEnabled(false);
                    error.setText("Project with this name exists in this directory already");
                    error.setVisible(true);
                    return;
                }
                if (Files.exists(Paths.get(dir + File.separator + name + ".dsi"))) {
                    ok.setEnabled(false);
                    error.setText("Project with this name exists in this directory already");
                    error.setVisible(true);
                    return;
                }
                if (Files.exists(Paths.get(dir + File.separator + "web"))) {
                    ok.setEnabled(false);
                    error.setText("Website directory already exists in this location");
                    error.setVisible(true);
                    return;
                }
            } catch (BadLocationException | InvalidPathException ex) {
                // Read errors and bad paths in the file checks also leave Ok and the label as they
                // were.
                Logger.getLogger(NewProjectWindow.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
            // All checks passed; this is the only point in check that enables Ok.
            error.setVisible(false);
            ok.setEnabled(true);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            try {
                // Deleting the last character disables Ok without touching the label, which may
                // still show an older message.
                if (e.getDocument().getLength() == 0) {
                    ok.setEnabled(false);
                    return;
                }
                String name = e.getDocument().getText(0, e.getDocument().getLength());
                String dir = project_location.getText();

                if (create_folder.isSelected()) {

                    dir += File.separator + name;
                    if (dir == null) {
                        return;
                    }

                    if (Files.exists(Paths.get(dir))) {
                        ok.setEnabled(false);
                        error.setText("Destination folder already exists");
                        error.setVisible(true);
                        return;
                    }
                }

                if (Files.exists(Paths.get(dir + File.separator + name + ".dsj"))) {
                    ok.setEnabled(false);
                    error.setText("Project with this name exists in this directory already");
                    error.setVisible(true);
                    return;
                }
                if (Files.exists(Paths.get(dir + File.separator + name + ".dsi"))) {
                    ok.setEnabled(false);
                    error.setText("Project with this name exists in this directory already");
                    error.setVisible(true);
                    return;
                }
                if (Files.exists(Paths.get(dir + File.separator + "web"))) {
                    ok.setEnabled(false);
                    error.setText("Website directory already exists in this location");
                    error.setVisible(true);
                    return;
                }
            } catch (BadLocationException | InvalidPathException ex) {
                Logger.getLogger(NewProjectWindow.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
            // Ends as check does, enabling Ok once every clash check has passed.
            error.setVisible(false);
            ok.setEnabled(true);
        }

    }
}
