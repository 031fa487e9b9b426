/*
 * Edits a project's file order, compile flags and web folder in a window. The table model is
 * filled from the project's source list when the window is built, and the move buttons reorder its
 * rows. save turns the rows, in display order, back into FileData and writes them together with
 * the web folder through Project's static helpers. Nothing is written before OK; Cancel or closing
 * the window only disposes it.
 */
package ralretra.editor;

import ralretra.editor.fileforms.ProjectRootFolderSelector;
import ralretra.project.FileData;
import ralretra.project.Project;
import ralretra.project.ProjectData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.json.simple.parser.ParseException;

/**
 * The project's settings: its files in compile order with their compile flags, and its web
 * folder. OK writes both to the project file.
 */
public class ProjectPropertiesForm extends JFrame {

    private final ProjectData project;
    /**
     * One row per source file holding its compile flag and name; the row order is the compile
     * order that gets saved.
     */
    private final FileTableModel model = new FileTableModel();
    private final JTable table = new JTable(model);
    /**
     * Read-only, so the web folder can be changed only through the folder chooser.
     */
    private final JTextField web = new JTextField(25);

    public ProjectPropertiesForm(ProjectData project) {
        super("Project settings - " + project.getName());
        this.project = project;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        for (FileData fd : project.getSourceFiles()) {
            model.addRow(fd.getCompile(), fd.getName());
        }
        // The stored folder is shown with a leading separator, the same form selectWebFolder
        // writes.
        web.setText(project.getWebDir().isEmpty() ? "" : File.separator + project.getWebDir());
        web.setEditable(false);
        JButton up = new JButton("Move up");
        JButton down = new JButton("Move down");
        JButton select = new JButton("Select web folder");
        JButton ok = new JButton("Ok");
        JButton cancel = new JButton("Cancel");
        up.addActionListener(e -> move(-1));
        down.addActionListener(e -> move(1));
        select.addActionListener(e -> selectWebFolder());
        ok.addActionListener(e -> save());
        cancel.addActionListener(e -> dispose());
        JPanel order = new JPanel(new FlowLayout(FlowLayout.LEFT));
        order.add(up);
        order.add(down);
        JPanel webPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        webPanel.add(new JLabel("Web folder"));
        webPanel.add(web);
        webPanel.add(select);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cancel);
        buttons.add(ok);
        JPanel south = new JPanel(new BorderLayout());
        south.add(order, BorderLayout.NORTH);
        south.add(webPanel, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Moves the selected row up (-1) or down (1) and keeps it selected.
     */
    private void move(int step) {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        if (step < 0) {
            model.moveRowUp(row);
        } else {
            model.moveRowDown(row);
        }
        // The whole table is redrawn because two rows changed places.
        model.fireTableDataChanged();
        // Clamped so the selection stays on the row when it cannot move. Example: moving row 0 up
        // keeps row 0 selected, and moving the last of 5 rows down keeps row 4.
        int moved = Math.max(0, Math.min(model.getRowCount() - 1, row + step));
        table.setRowSelectionInterval(moved, moved);
    }

    /**
     * The chosen folder is kept relative to the project folder, with a leading separator.
     */
    private void selectWebFolder() {
        ProjectRootFolderSelector selector = new ProjectRootFolderSelector(project.getRootOfProject());
        if (selector.showdialogue(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // Example with '/' as separator: root /p and selection /p/www/img give "www/img", shown as
        // "/www/img"; choosing the root itself clears the field.
        String rel = Paths.get(selector.getRoot()).relativize(Paths.get(selector.getSelection())).toString();
        web.setText(rel.isEmpty() ? "" : File.separator + rel);
    }

    private void save() {
        // A cell still being edited is committed first, or its last change would be missing from
        // the saved list.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        List<FileData> files = new ArrayList<>();
        for (int row = 0; row < model.getRowCount(); row++) {
            files.add(new FileData(model.getNameForRow(row), model.getCompileStateOfRow(row)));
        }
        try {
            // These are two separate writes, so if the web folder write fails the new file list
            // has already been saved.
            Project.setSourceFiles(project, files);
            Project.setWebDir(project, web.getText());
        } catch (IOException | ParseException | URISyntaxException ex) {
            Logger.getLogger(ProjectPropertiesForm.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Could not write the project file");
            // The window stays open so the user can retry or cancel.
            return;
        }
        dispose();
    }
}
