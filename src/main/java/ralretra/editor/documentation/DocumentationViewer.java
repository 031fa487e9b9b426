/*
 * Opens bundled PDF manuals in the desktop's default viewer. Each public method reads one PDF
 * resource stored beside this class, copies it into a new temporary file marked for deletion when
 * the JVM exits, and asks the desktop to open that copy. The methods share no state and can be
 * called in any order or repeatedly, and each call makes a fresh copy. An IOException is logged,
 * and only the dScript method also reports it in a dialog.
 */
package ralretra.editor.documentation;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * Holds no fields, so one instance can be reused for every manual.
 */
public class DocumentationViewer {

    // <editor-fold defaultstate="collapsed" desc="Dscript language documentation">
    public void viewDscriptDocumentation() {
        try {
            // A relative resource name resolves against this class's package, so dScript.pdf must
            // sit in ralretra/editor/documentation on the classpath.
            InputStream file = this.getClass().getResourceAsStream("dScript.pdf");
            // createTempFile inserts a random part between prefix and suffix and returns a file
            // that did not exist before, so repeated calls never overwrite a copy a viewer still
            // has open.
            File temp = File.createTempFile("dscript", ".pdf");
            // Deletion happens only when the JVM exits normally, so the external viewer can keep
            // reading the copy while the editor runs, and copies accumulate in the temp directory
            // until then.
            temp.deleteOnExit();
            // Commons IO writes the whole stream to the file and then closes the stream, so no
            // separate close is needed.
            FileUtils.copyInputStreamToFile(file, temp);
            // The .pdf suffix given to the temp file is what lets the operating system choose its
            // PDF application.
            Desktop.getDesktop().open(temp);
        } catch (IOException ex) {
            Logger.getLogger(DocumentationViewer.class.getName()).log(Level.SEVERE, null, ex);
            // Unlike the other viewers, this one also shows the error text in a modal dialog with
            // no parent window, using the localized message as its title.
            javax.swing.JOptionPane.showMessageDialog(null, ex.getMessage(), ex.getLocalizedMessage(), javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="DS1242 documentation">
    public void viewDS1242Documentation() {
        try {
            InputStream file = this.getClass().getResourceAsStream("dS1242.pdf");
            File temp = File.createTempFile("1242", ".pdf");
            temp.deleteOnExit();
            FileUtils.copyInputStreamToFile(file, temp);
            Desktop.getDesktop().open(temp);
        } catch (IOException ex) {
            Logger.getLogger(DocumentationViewer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="DS2824 documentation">
    public void viewDS2824Documentation() {
        try {
            InputStream file = this.getClass().getResourceAsStream("dS2824.pdf");
            File temp = File.createTempFile("2824", ".pdf");
            temp.deleteOnExit();
            FileUtils.copyInputStreamToFile(file, temp);
            Desktop.getDesktop().open(temp);
        } catch (IOException ex) {
            Logger.getLogger(DocumentationViewer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="DS3483/4 documentation">
    public void viewDS3483Documentation() {
        try {
            // Opens dS3484.pdf for the DS3483/4 entry named in the fold label.
            InputStream file = this.getClass().getResourceAsStream("dS3484.pdf");
            File temp = File.createTempFile("3484", ".pdf");
            temp.deleteOnExit();
            FileUtils.copyInputStreamToFile(file, temp);
            Desktop.getDesktop().open(temp);
        } catch (IOException ex) {
            Logger.getLogger(DocumentationViewer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Ds378 documentation">
    public void viewDS378Documentation() {
        try {
            InputStream file = this.getClass().getResourceAsStream("dS378.pdf");
            // With three characters, 378 is the shortest prefix createTempFile accepts; a shorter
            // one raises IllegalArgumentException, which is not an IOException.
            File temp = File.createTempFile("378", ".pdf");
            temp.deleteOnExit();
            FileUtils.copyInputStreamToFile(file, temp);
            Desktop.getDesktop().open(temp);
        } catch (IOException ex) {
            Logger.getLogger(DocumentationViewer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="TCP184 documentation">
    public void viewTCP184Documentation() {
        try {
            InputStream file = this.getClass().getResourceAsStream("tcp184.pdf");
            File temp = File.createTempFile("tcp184", ".pdf");
            temp.deleteOnExit();
            FileUtils.copyInputStreamToFile(file, temp);
            Desktop.getDesktop().open(temp);
        } catch (IOException ex) {
            Logger.getLogger(DocumentationViewer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="DS2832 documentation">
    public void viewDS2832Documentation() {
        try {
            InputStream file = this.getClass().getResourceAsStream("dS2832.pdf");
            File temp = File.createTempFile("2832", ".pdf");
            temp.deleteOnExit();
            FileUtils.copyInputStreamToFile(file, temp);
            Desktop.getDesktop().open(temp);
        } catch (IOException ex) {
            Logger.getLogger(DocumentationViewer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="DS2408 documentation">
    public void viewDS2408Documentation() {
        try {
            InputStream file = this.getClass().getResourceAsStream("dS2408.pdf");
            File temp = File.createTempFile("2408", ".pdf");
            temp.deleteOnExit();
            FileUtils.copyInputStreamToFile(file, temp);
            Desktop.getDesktop().open(temp);
        } catch (IOException ex) {
            Logger.getLogger(DocumentationViewer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="DS2242 documentation">
    public void viewDS2242Documentation() {
        try {
            InputStream file = this.getClass().getResourceAsStream("dS2242.pdf");
            File temp = File.createTempFile("2342", ".pdf");
            temp.deleteOnExit();
            FileUtils.copyInputStreamToFile(file, temp);
            Desktop.getDesktop().open(temp);
        } catch (IOException ex) {
            Logger.getLogger(DocumentationViewer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }// </editor-fold>
}
