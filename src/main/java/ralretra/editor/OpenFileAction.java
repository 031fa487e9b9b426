/*
 * Shows a file chooser for dScript and web source files and passes the chosen path on to a wrapped
 * listener. Before each dialog it checks the stored folder and replaces it with the user's home
 * when it is not a directory. An approved choice is forwarded as a new event whose command string
 * is the selected file's path.
 */
package ralretra.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Shows a file open dialog box for opening dsi and other source files
 *
 */
public class OpenFileAction implements ActionListener {

  ActionListener al;
  String location;

  /**
   *
   * @param dir
   * @param al
   */
  public OpenFileAction(String dir, ActionListener al) {

    this.al = al;
    location = dir;

  }

  @Override
  public void actionPerformed(ActionEvent e) {

    if (!Files.isDirectory(Paths.get(location))) {
      // Overwriting the field means later calls also start from the home folder.
      location = System.getProperty("user.home");

    }

    //open dialog at location, falling back to user home
    JFileChooser chooser = new JFileChooser(location);

    FileFilter filter_dsi = new FileNameExtensionFilter("dScript source (dsi)", "dsi");
    FileFilter filter_htm = new FileNameExtensionFilter("htm file", "htm");
    FileFilter filter_html = new FileNameExtensionFilter("html file", "html");
    FileFilter filter_css = new FileNameExtensionFilter("css file", "css");
    FileFilter filter_js = new FileNameExtensionFilter("javascript file", "js");
    ExclusionFileFilter not_dsj = new ExclusionFileFilter("All Files", "dsj", "dbk");

    // Dropping the chooser's default accept-all filter leaves the exclusion filter as the only
    // "All Files" choice, one that hides dsj and dbk files.
    chooser.removeChoosableFileFilter(chooser.getFileFilter());
    chooser.addChoosableFileFilter(not_dsj);
    chooser.addChoosableFileFilter(filter_dsi);
    chooser.addChoosableFileFilter(filter_htm);
    chooser.addChoosableFileFilter(filter_html);
    chooser.addChoosableFileFilter(filter_css);
    chooser.addChoosableFileFilter(filter_js);
    // Selecting dsi makes the dialog first list only dScript sources, while the other filters stay
    // available in the list.
    chooser.setFileFilter(filter_dsi);

    int rVal = chooser.showDialog(chooser, "Open file");

    switch (rVal) {
      // The listener can read the selected path with getActionCommand, and the event's source is
      // this action.
      case JFileChooser.APPROVE_OPTION:

        //trigger event
        al.actionPerformed(new ActionEvent(this, 1, chooser.getSelectedFile().toString()));
        break;
      // Cancelling, or any other result such as an error, returns without calling the listener.
      case JFileChooser.CANCEL_OPTION:
        return;

    }

  }
}
