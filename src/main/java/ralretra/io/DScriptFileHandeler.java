/*
 * Saves script text with a safety copy. Any old backup is removed, the current file is copied to a
 * dot-prefixed backup beside it, and the new text is written, read back and compared. On a
 * mismatch a dialog is shown, the backup is copied back over the file and SaveFileException is
 * thrown. Every I/O failure along the way also ends in SaveFileException.
 */
package ralretra.io;

import ralretra.exception.SaveFileException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;

public class DScriptFileHandeler {

    public void saveDocumentToFile(String content, String dir) throws SaveFileException {
        
        // The backup name puts a dot before the file name in the same folder, so "/d/a.ds" becomes
        // "/d/.a.ds".
        String dbk = FilenameUtils.getFullPath(dir) + "." + FilenameUtils.getName(dir);

        //delete previous backup if it exists
        if(Files.exists(Paths.get(dbk))) {
            // Files.copy without REPLACE_EXISTING fails if the target exists, so the old backup
            // has to go first.
            new File(dbk).delete();
        }
        
        //make a backup
        if (Files.exists(Paths.get(dir))) {
            // A file that does not exist yet gets no backup.
            try {
                Files.copy(new File(dir).toPath(),  new File(dbk).toPath());
            } catch (IOException ex) {
                Logger.getLogger(DScriptFileHandeler.class.getName()).log(Level.SEVERE, null, ex);
                throw new SaveFileException("Error saving file", dir);
            }
        }

        //save file
        BufferedWriter writer = null;
        try {
            // FileWriter here and the String decoding below both use the platform default charset,
            // so the comparison decodes the text the same way it was encoded.
            writer = new BufferedWriter(new FileWriter(dir));
            writer.write(content);
        } catch (IOException e) {
            throw new SaveFileException("Error saving file", dir);
        } finally {
            // Closing also flushes the buffered text, so a failure here is reported as a failed
            // save too.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(DScriptFileHandeler.class.getName()).log(Level.SEVERE, null, ex);
                throw new SaveFileException("Error saving file", dir);
            }
        }

        //test file has saved ok
        String c;
        try {
            c = new String(Files.readAllBytes(Paths.get(dir)));
            // A mismatch shows a dialog, restores the backup and fails the save.
            if (!content.equals(c)) {
                JOptionPane.showMessageDialog(null, "There was a problem saving the file", "Save error", JOptionPane.PLAIN_MESSAGE);
            
                //delete bad save and replace with backup
                new File(dir).delete();
                // If the file did not exist before, there is no backup, so this copy throws and
                // the catch below reports the failure.
                Files.copy(new File(dbk).toPath(),  new File(dir).toPath());
                throw new SaveFileException("Error saving file", dir);
            }
        } catch (IOException ex) {
            Logger.getLogger(DScriptFileHandeler.class.getName()).log(Level.SEVERE, null, ex);
            throw new SaveFileException("Error saving file", dir);
        }

    }
}
