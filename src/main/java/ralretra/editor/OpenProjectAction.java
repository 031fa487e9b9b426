package ralretra.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class OpenProjectAction implements ActionListener {

  private ActionListener al;
  private String location;

  public OpenProjectAction(String dir, ActionListener al) {
    this.al = al;
    location = dir;

  }

  @Override
  public void actionPerformed(ActionEvent e) {

    // The stored location stays as given, so every call starts from the same folder.
    String dir = location;
    //fall back to user home if location is not a directory
    if (!Files.isDirectory(Paths.get(dir))) {
      dir = System.getProperty("user.home");

    }
    //go up one dir to workspace
    //so user can see all possible projects
    if (!dir.equals(System.getProperty("user.home"))) {

      // Moves up one level, so "/home/u/ws/proj" becomes "/home/u/ws". A root path has no parent
      // and gives null, and the chooser then opens its default directory.
      dir = new File(dir).getParent();

    }

    JFileChooser chooser = new JFileChooser(dir);

    FileFilter filter_dsj = new FileNameExtensionFilter("dScript project (dsj)", "dsj");

    chooser.removeChoosableFileFilter(chooser.getFileFilter());
    chooser.addChoosableFileFilter(filter_dsj);
    chooser.setFileFilter(filter_dsj);

    int rVal = chooser.showDialog(SwingUtilities.getRoot(chooser), "Open Project");

    switch (rVal) {
      case JFileChooser.APPROVE_OPTION:
        // The chosen project path is passed on as the action command.
        al.actionPerformed(new ActionEvent(this, 1, chooser.getSelectedFile().toString()));
        break;
      case JFileChooser.CANCEL_OPTION:
        return;

    }

  }

}
