/*
 * Copies the module's configuration flash to and from .dsf files chosen in Swing dialogs, using
 * the serial-port helpers it inherits. Saving reads the 16384-byte flash in 64-byte pages over the
 * port and writes them straight to the file. Restoring reads 16384 bytes from a file and sends
 * them back in 32-byte pages. Each transfer opens the module's port itself and closes it when
 * done, so callers need no port set up beforehand.
 */
package ralretra.io;

import ralretra.DSLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class ModuleFlashInterface extends ModuleSerialPort {
    
    /**
     * Show dialog and check file exists, save flash from module to file
     */
    public void saveFlashToFile() {
        
        boolean readFlag = false;
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Save configuration to file");
        
        
        // Dropping the default filters leaves .dsf as the only choice offered in the dialog.
        for(FileFilter ff : fc.getChoosableFileFilters()) {
            fc.removeChoosableFileFilter(ff);
        }
        
        fc.addChoosableFileFilter(new DSFFileFilter());
        fc.setFileFilter(new DSFFileFilter());
        
        // Declining to overwrite an existing file breaks out of the switch and shows the dialog
        // again; only a finished read attempt or a cancel ends the loop.
        while(true) {
            switch (fc.showSaveDialog(null)) {
                case JFileChooser.APPROVE_OPTION:

                    if(fc.getSelectedFile().exists()) {
                        readFlag = checkOverwrite();
                    } else {
                        readFlag = true;
                    }

                    if(readFlag) {
                        doFlashRead(fc);
                        return;
                    }
                    break;
                case JFileChooser.CANCEL_OPTION:
                default:
                    return;

            }
        }
    }
    
    
    /**
     * Show file overwrite dialog
     * @return true if the user chose to overwrite
     */
    private boolean checkOverwrite() {
        // Cancel and closing the dialog count as No.
        int r = JOptionPane.showConfirmDialog(null, "The file exists, overwrite?", "Existing file", JOptionPane.YES_NO_CANCEL_OPTION);
        if(r == JOptionPane.YES_OPTION) return true;
        return false;
    }
    
    
    
    
    /**
     * Do the flash read and write the data to the file
     * @param fc
     * @return true if the read or write failed
     */
    private boolean doFlashRead(JFileChooser fc) {
        try {
            
            DSLog.logInfo("Reading config ");
            byte[] flash = readFlash();
            String fn = null;
            
            // This suffix test is case-sensitive, unlike the filter, so "cfg.DSF" is saved as
            // "cfg.DSF.dsf".
            if(fc.getSelectedFile().toString().endsWith(".dsf")) {
                fn = fc.getSelectedFile().toString();
            } else {
                fn = fc.getSelectedFile().getPath() + ".dsf";
            }
            
            DSLog.logInfo("Writing config to file -> " + fn);
            Files.write(Paths.get(fn), flash);
            
        } catch (IOException ex) {
            // readFlash closes the port only on success, so it is closed here when the read fails
            // part way.
            closePort();
            DSLog.logError("Unable to read flash!");
            Logger.getLogger(ModuleFlashInterface.class.getName()).log(Level.SEVERE, null, ex);
            return true;
        }
        DSLog.logInfo("Config save success.");
        return false;
    }
    
    /**
     * Read back the full flash
     * @throws IOException 
     */
    byte[] readFlash() throws IOException {
        // 256 pages of 64 bytes fill the 16384-byte buffer exactly.
        byte[] data = new byte[16384];
        byte[] cmd = new byte[17];
        
        int address = 0;
        int data_index = 0;
        int index = 0;
        
        // Bytes 0 to 13 hold the command header, 14 and 15 carry the page address high byte first,
        // and 16 holds the page length.
        for(byte b: dsCmd(CMD.SAVE_CONFIG.value())) {
            cmd[index++] = b;
        }
        
        // bytes to read back
        cmd[16] = 64;
        
        openPort(DSModule.getPort());
        
        for(address = 0; address < 16383; address += 64) {
            
            // For address 4672 (0x1240), cmd[14] becomes 0x12 and cmd[15] becomes 0x40.
            int hb = address & 0xff00;
            hb = hb >> 8;
            
            cmd[14] = (byte)(hb & 0xff);
            cmd[15] = (byte)(address & 0xff);
            
            writeBytes(cmd);
            
            // Prints the page number, 0 to 255, as progress.
            System.out.println(data_index/64);
            
            // readBytes throws unless all 64 bytes arrive before the port's read timeout, so
            // data_index always advances by a full page.
            for(byte b : readBytes(64)) {
                data[data_index] = b;
                data_index++;
            }
            
        }
         
        closePort();
        
        return data;
    }
    
    
    private void writeFlash(byte[] data) throws IOException {
     
        int address = 0;
        int data_index = 0;
        // 17 header bytes are followed by a 32-byte payload at offsets 17 to 48.
        byte[] cmd = new byte[49];
        int index = 0;

        for(byte b: dsCmd(CMD.LOAD_CONFIG.value())) {
            cmd[index++] = b;
        }

        // bytes to write back
        cmd[16] = 32;
        
        openPort(DSModule.getPort());

        // 512 pages of 32 bytes consume all 16384 bytes of data; no reply is read after each
        // write.
        for(address = 0; address < 16383; address += 32) {
            int hb = address & 0xff00;
            hb = hb >> 8;
            cmd[14] = (byte)(hb & 0xff);
            cmd[15] = (byte)(address & 0xff);

            int ind = 0;

            for(ind = 0; ind < 32; ind++) {
                cmd[17+ind] = data[data_index++];
            }

            writeBytes(cmd);

        }      
         
        closePort();
    }
    
    
    public void writeFlashFromFile() throws FileNotFoundException, IOException {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Restore Modules configuration from file");
        
        for(FileFilter ff : fc.getChoosableFileFilters()) {
            fc.removeChoosableFileFilter(ff);
        }
        
        fc.addChoosableFileFilter(new DSFFileFilter());
        fc.setFileFilter(new DSFFileFilter());
        
        switch (fc.showOpenDialog(null)) {
                case JFileChooser.APPROVE_OPTION:

                    DSLog.logInfo("Restoring config from file -> " + fc.getSelectedFile());
                    
                    InputStream is = new BufferedInputStream(new FileInputStream(fc.getSelectedFile()));
                    byte[] data = new byte[16384];
                    
                    // This is a single read call, so any file that yields fewer than 16384 bytes
                    // is rejected, an empty one included since read then returns -1; bytes past
                    // 16384 are ignored.
                    int read = is.read(data);
                    is.close();
                    
                    if(read < data.length) {
                        DSLog.logError("Unable to read dsf file.");
                        return;
                    }

                    writeFlash(data);
                    
                    break;
                case JFileChooser.CANCEL_OPTION:
                    return;
                default:
                    break;

            }
        
        DSLog.logInfo("Config restore success.");
        
    }
    
    
    
    class DSFFileFilter extends javax.swing.filechooser.FileFilter {
        public boolean accept(File file) {
            // Directories are accepted so the user can move through folders.
            if (file.isDirectory()) { return true; }
            return file.getName().toLowerCase().endsWith(".dsf");
        }
        
        public String getDescription() {
            return "*.dsf";
        }
    }
  
    
}
