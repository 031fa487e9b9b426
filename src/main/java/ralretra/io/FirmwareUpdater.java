/*
 * Programs a module's flash over a serial port with a fixed command protocol: each request starts
 * with the bytes from dsCmd, payload fields go from byte 14 onward, and most requests are answered
 * by one status byte that readBytes(1) consumes. uploadToModule erases and writes a website in
 * 256-byte pages, then erases and writes program byte codes in address-prefixed blocks of up to 11
 * words. updateSystemFirmware and burnHex put the module into its bootloader, erase flash and
 * write a firmware image in the same block form. All paths share the inherited port state, so the
 * port is opened, closed and reopened around the bootloader and application switches, and each
 * stage reports INFO, PROGRESS and DONE messages to the listener. Most serial IOExceptions are
 * wrapped in FirmwareProgramException with a readable program error.
 */
package ralretra.io;

import com.fazecast.jSerialComm.SerialPort;

import ralretra.DSLog;
import ralretra.exception.FirmwareProgramException;
import ralretra.exception.SerialPortDoesNotExistException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;

public class FirmwareUpdater extends ModuleSerialPort{

    /**
     * Number of image bytes burnHex programs, 524288, which is also its progress maximum; the
     * array given to burnHex must be at least this long.
     */
    private final int BUFSIZE = 512*1024; //512KB
    
    public FirmwareUpdater(IONotificationListener notificationListener) {
        super(notificationListener);
    }
    
    /**
     * Precondition: webData holds at least webSize rounded up to a multiple of 256 bytes, and
     * progData at least progSize rounded up to a multiple of 4, because both uploads read whole
     * pages and whole words. The website goes first, so a failed page stops the run before the
     * program area is erased.
     */
    public void uploadToModule(byte[] webData, int webSize, byte[] progData, int progSize) throws FirmwareProgramException{
        
        try{
            checkPortExists();
        }
        catch(SerialPortDoesNotExistException ex){
            FirmwareProgramException exc = new FirmwareProgramException("Serial port does not exist.");
            exc.setProgram_error(ex.getMessage());
            throw exc;
        }
        
        try{
            // The port stays open across both uploads; uploadByteCodes closes it itself after
            // rebooting the module.
            openPort(DSModule.getPort());
            uploadWebpage(webSize, webData, s_port);
            uploadByteCodes(progSize, progData, s_port);
            
        } catch (IOException ex) {
            FirmwareProgramException fex = new FirmwareProgramException(ex.getMessage());
            fex.setProgram_error("Error erasing - serial port unavailable");
            throw fex;
        }
        catch (FirmwareProgramException ex){
            // Stage failures already carry their program error, so only the port is closed before
            // rethrowing.
            closePort();
            throw ex;
        }
    }
    
    /**
     * Erases the website area, then sends the image in 256-byte pages: each page is staged as six
     * load-block parts and then committed with a program-block command that carries the page's
     * start address. The erase reply byte is read but its value is not checked. Progress runs from
     * 0 to size through the MAX and PROG keys.
     */
    private void uploadWebpage (int size, byte[] webData, SerialPort s_port) throws FirmwareProgramException {
        listener.ioStatusUpdate
           ("Erasing old Website", IOMessageTypes.IOMessage.INFO, null);
      
        try
            {      
            writeBytes(dsCmd(CMD.WEB_ERASE.value()));
            // wait for the status byte
            readBytes(1);
            }
        catch (IOException ex)
            {
            FirmwareProgramException fex = new FirmwareProgramException(ex.getMessage());
            fex.setProgram_error("Error erasing - serial port unavailable");
            throw fex;
            }
        
      listener.ioStatusUpdate
         ("Uploading new Website", IOMessageTypes.IOMessage.INFO, null);
      
      int addr = 0;
      HashMap<String, Long> dict = new HashMap<String, Long>();
      dict.put ("MAX", (long) size);
      listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_NEW,dict );

      // upload the new website
      while (addr < size)
      {
        // load the next 256 bytes in six parts
        int idx = addr;
        
        try
        {
            // Part offsets inside the page are 0, 43, 86, 129, 172 and 215; 5×43+41 = 256, so addr
            // ends each pass exactly one page further on, and a size that is not a multiple of 256
            // still sends a full final page.
            sendPartWebBlock(addr, 43, webData, s_port);
            addr += 43;
            sendPartWebBlock(addr, 43, webData, s_port);
            addr += 43;
            sendPartWebBlock(addr, 43, webData, s_port);
            addr += 43;
            sendPartWebBlock(addr, 43, webData, s_port);
            addr += 43;
            sendPartWebBlock(addr, 43, webData, s_port);
            addr += 43;
            sendPartWebBlock(addr, 41, webData, s_port);
            addr += 41;
            
        }
        catch (FirmwareProgramException ex) {
            // The progress bar is cancelled and the part's exception propagates unchanged.
            listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_CANCEL, dict);            
            throw ex;
        }
        

        // get the command in the right spot in the output buffer
        byte block[] = new byte[17];
        // The command bytes fill the front of the 17-byte buffer; bytes 14 to 16 then take the
        // 24-bit page address, most significant first. For idx 0x012300 they are 0x01, 0x23, 0x00;
        // any bits above 24 are dropped.
        System.arraycopy(dsCmd(CMD.WEB_PROG_BLOCK.value()), 0, block, 0, dsCmd(CMD.WEB_PROG_BLOCK.value()).length);
        
        // get the write address in the right place
        block [14] = (byte)((idx >> 16) & 0xFF);
        block [15] = (byte)((idx >> 8) & 0xFF);
        block [16] = (byte)((idx >> 0) & 0xFF);
        
         try
        {
            writeBytes(block);
            // get a status byte back, zero means failure
            byte[] data = readBytes(1);
            // A zero status stops the upload with the failing address, so no byte codes follow.
            if (data[0] == 0)
            {
                listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_CANCEL, dict);
                FirmwareProgramException fex = new FirmwareProgramException();
                // idx is the page start, not the failing part, e.g. 0x000200 for the third page.
                fex.setProgram_error(String.format("Failed at 0x%06X", idx));
                throw fex;
            }
        }
        catch (IOException ex)
        {
            listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_CANCEL, dict);           
            FirmwareProgramException fex = new FirmwareProgramException(ex.getMessage());
            fex.setProgram_error("Error uploading -- "+ex.getMessage());
            throw fex;
        }
      }
      
      // Sent only after every page was acknowledged with a non-zero status.
      listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_END, null);
   }

    /**
     * Sends one part of a page: the load command, the part's offset at byte 14, its length at byte
     * 15, then the data from byte 16. Only the low byte of addr is sent, which equals the offset
     * inside the page because pages start at multiples of 256; addr 0x0281 gives offset 0x81. size
     * must fit in one byte. The reply byte is read but not checked.
     */
    private void sendPartWebBlock(int addr, int size, byte[] webData, SerialPort s_port) throws FirmwareProgramException{
        try{

            byte block[] = new byte[16+size];
            System.arraycopy(dsCmd(CMD.WEB_LOAD_BLOCK.value()), 0, block, 0, dsCmd(CMD.WEB_LOAD_BLOCK.value()).length);
            
            // get the length and address in the right place
            block [14] = (byte)((addr >> 0) & 0xFF);
            block [15] = (byte)((size >> 0) & 0xFF);
            
            // get the data from the file copied in
            for (int index=0; index < size; index++)
            {
                // addr is advanced while copying, so the PROG value reported below is the address
                // just past this part.
                block [index+16] = webData [addr++];
            }
            
            //write to module
            writeBytes(block);
            
            //notify listener of progress
            HashMap<String, Long> progress = new HashMap<>();
            progress.put ("PROG", (long)addr);
            
            synchronized (progress) 
            {
                listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_UPDATE, progress);
            }
            // get a status byte back
            readBytes(1);
        }
        catch (IOException ex)
        {
            FirmwareProgramException fex = new FirmwareProgramException(ex.getMessage());
            fex.setProgram_error("Error uploading web page - serial port unavailable");
            throw fex;
            
        }
        
    }
    
    /**
     * Erases the script area, then writes code as 32-bit words at flash address 0x9D070000 plus
     * the byte offset, using PROGRAM_WORD blocks, and finally switches the module to its
     * bootloader and back to its application. Each block is a list whose first byte counts the
     * words, followed by a 4-byte big-endian start address and up to 11 four-byte words, so a full
     * block is 1+4+44 = 49 bytes.
     */
    private void uploadByteCodes(int cnt, byte[] code, SerialPort s_port) throws FirmwareProgramException {
        
        // i is the byte offset into code; addr is the start address of the block being filled.
        int  i=0;
        long addr = 0x00000000l;
        
        int  val;
        
        listener.ioStatusUpdate
           ("Erasing old program", IOMessageTypes.IOMessage.INFO, null);
              
        try
            {      
            writeBytes(dsCmd(CMD.DSCRIPT_ERASE.value()));
            // wait for the status byte
            readBytes(1);
            }
        catch (IOException ex)
            {
            FirmwareProgramException fex = new FirmwareProgramException(ex.getMessage());
            fex.setProgram_error("Error erasing program - serial port unavailable");
            throw fex;
            }
        
      listener.ioStatusUpdate
         ("Uploading new program", IOMessageTypes.IOMessage.INFO, null);
      
      HashMap<String, Long> dict = new HashMap<String, Long>();
      dict.put ("MAX", (long) cnt);
      listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_NEW,dict );
      
      List<Byte> block = new ArrayList<>();

      // clear out bytes in block, reserve first byte to build address
      block.clear();
      // block[0] holds the word count, not part of the address; zero means the next word opens a
      // new block.
      block.add((byte) 0);
      while (i < cnt)
        {
          // The start address comes from the byte offset: i = 44 gives 0x9D07002C. The int sum has
          // its top bit set, and toUnsignedLong keeps the long positive.
          if (block.get(0) == 0)
            {
              // drop the address taken for a skipped all-ones word
              block.clear();
              block.add((byte) 0);
              // calculate address
              addr = Integer.toUnsignedLong(0x9D070000 + i);
            
              block.add((byte)(addr >> 24));
              block.add((byte)(addr >> 16));
              block.add((byte)(addr >> 8));
              block.add((byte)(addr));
            }

          // Builds a little-endian word from four file bytes: 11 22 33 44 give 0x44332211. code is
          // indexed up to i+3, so cnt should be a multiple of 4 within code's length.
          val = code[i+3]&0xff;
          val <<= 8;
          val |= code [i+2]&0xff;
          val <<= 8;
          val |= code [i+1]&0xff;
          val <<= 8;
          val |= code [i+0]&0xff;

          i+=4;
         
          // An all-ones word is not written. Any pending block is sent first, and since the count
          // is then zero, the next other word opens a block at its own address. Two words followed
          // by all ones at offset 8 send a 2-word block at 0x9D070000, and the next block starts
          // at 0x9D07000C.
          if (val == 0xffffffff)
            {
              if (block.get(0) > 0)
                {
                  try{
                  // The progress value is i, the offset just past the word read.
                  sendProgramCmd(addr, ArrayUtils.toPrimitive(block.toArray(new Byte[0])), CMD.PROGRAM_WORD.value(), i);
                  }
                  catch (FirmwareProgramException ex){
                      // Each failing send closes the port, logs, cancels progress and rethrows, so
                      // no reboot is attempted.
                      closePort();
                      Logger.getLogger(ModuleSerialPort.class.getName()).log(Level.SEVERE, null, ex); 
                      listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_CANCEL, dict);
                      throw ex;
                  }
                  // clear out block
                  block.clear();
                  block.add((byte) 0);
                }
              continue;
            }

          // insert the word of data
          block.add((byte)(val >> 24));
          block.add((byte)(val >> 16));
          block.add((byte)(val >> 8));
          block.add((byte)val);

          // send the block once it holds 11 words
          block.set(0, (byte) (block.get(0) + 1));
          // The Byte count is unboxed for this comparison; eleven words make a full block.
          if (block.get(0) == 11)
            {
              try{
              sendProgramCmd(addr, ArrayUtils.toPrimitive(block.toArray(new Byte[0])), CMD.PROGRAM_WORD.value(), i);
              }
              catch (FirmwareProgramException ex){
                  closePort();
                  Logger.getLogger(ModuleSerialPort.class.getName()).log(Level.SEVERE, null, ex); 
                  listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_CANCEL, dict);
                  throw ex;
              }

              // clear out block
              block.clear();
              block.add((byte) 0);
            }
        }

      //Check for any remaining bytes to program
      if (block.get(0) > 0)
      {
            try{
            sendProgramCmd(addr, ArrayUtils.toPrimitive(block.toArray(new Byte[0])), CMD.PROGRAM_WORD.value(), i);
            }
            catch (FirmwareProgramException ex){
                closePort();
                Logger.getLogger(ModuleSerialPort.class.getName()).log(Level.SEVERE, null, ex);
                listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_CANCEL, dict);
                throw ex;
            }
      }
      listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_END, null);

      // now reboot the device
      listener.ioStatusUpdate
         ("Rebooting Module", IOMessageTypes.IOMessage.INFO, null);
      
      try
        {
        // The bootloader command closes this port session; the port is then checked and reopened
        // only to send RUN_APPLICATION, so on success it ends closed.
        writeBytes(dsCmd(CMD.RUN_BOOTLOADER.value()));
        // no reply is read here
        closePort();
        
        //check the port again before reopening it
        try{checkPortExists();}
                
        catch(SerialPortDoesNotExistException ex){
            FirmwareProgramException exc = new FirmwareProgramException("Serial port does not exist.");
            exc.setProgram_error(ex.getMessage());
            throw exc;
        }
            
        openPort(DSModule.getPort());
        writeBytes(dsCmd(CMD.RUN_APPLICATION.value()));
        closePort();
            
        }
        catch (IOException ex)
        {
            // Any IOException in the reboot sequence closes the port before the wrapped error is
            // thrown, and DONE is not reported.
            FirmwareProgramException fex = new FirmwareProgramException(ex.getMessage());
            fex.setProgram_error("Error rebooting module - Serial port unavailable");
            closePort();
            throw fex;
        }
      listener.ioStatusUpdate
         ("Done!", IOMessageTypes.IOMessage.DONE, null);
    }
    
    /**
     * Sends the command bytes followed by block and expects 0xFF back; any other reply throws with
     * addr in the message. addr is formatted with %02X, which prints the whole value in at least
     * two hex digits, e.g. 9D07002C. Progress is reported with idx before the reply is read.
     */
    private void sendProgramCmd(long addr, byte[] block, int command, int idx)     throws FirmwareProgramException{
        //create command and program values to a single bytearray
        
        byte[] cmd = dsCmd(command);
        byte[] total = new byte[((cmd).length+block.length)]; 
        System.arraycopy(cmd, 0, total, 0, cmd.length);
        System.arraycopy(block, 0, total, cmd.length, block.length);
        int i;
        for (i=0; i< total.length; i++){
            total[i] = (byte)(total[i] &0xFF);
        }
        
        try{
            //send command to module
            writeBytes(total);

            HashMap<String, Long> progress = new HashMap<>();
            progress.put("PROG", (long) idx);
            synchronized (progress)
            {
                listener.ioStatusUpdate( null, IOMessageTypes.IOMessage.PROGRESS_UPDATE, progress);
            }
            //confirm an 0xFF is returned from the command
             byte[] data = readBytes(1);
            // 0xFF reads as -1 in a signed Java byte.
            if (data[0] != -1)
            {
                FirmwareProgramException ex = new FirmwareProgramException();
                ex.setProgram_error(String.format("Flash Program failed at address 0x%02X", addr));
                 throw ex;
            }
        }
        catch (IOException ex)
        {
            FirmwareProgramException fex = new FirmwareProgramException(ex.getMessage());
            fex.setProgram_error(String.format("Serial port unavailable during program command. Flash Program failed at address 0x%02X", addr));
            throw fex;
        }
    }
    
    /**
     * Programs an image with a 12-byte header: bytes 4 to 11 go into the erase command, and bytes
     * 8 to 11 also give the big-endian data length. The data after the header is written in file
     * byte order with PROGRAM_ENCRYPTED_WORD blocks from 0x9D009000, with no words skipped. The
     * module is sent to its bootloader in one port session, then erased and programmed in a
     * second, and told to run its application before the port is closed and checked once more.
     */
    public void updateSystemFirmware (byte[] progbytes) throws FirmwareProgramException{
        
        listener.ioStatusUpdate
            ("Updating system firmware.", IOMessageTypes.IOMessage.INFO, null);
        
        int  i=0;
        long addr = 0x00000000l;
        int  val;
        
        listener.ioStatusUpdate
            ("Erasing Flash", IOMessageTypes.IOMessage.INFO, null);
        
        //Reset s_port and check if the port exists.
        s_port = null;
        try{checkPortExists();}
        catch(SerialPortDoesNotExistException ex){
            FirmwareProgramException exc = new FirmwareProgramException("Serial port does not exist.");
            exc.setProgram_error(ex.getMessage());
            throw exc;
        }
        
        long size;
        
        try{
            openPort(DSModule.getPort());
            writeBytes(dsCmd(CMD.RUN_BOOTLOADER.value()));
        }
        catch (IOException ex){
            closePort();
            FirmwareProgramException fex = new FirmwareProgramException(ex.getMessage());
            fex.setProgram_error("Failed to run bootloader - Serial port unavailable");
            throw fex;
        }
        closePort();

        // 22 bytes: the erase command at the front, then eight header bytes at 14 to 21.
        byte[] cmd = new byte[22];
        System.arraycopy(dsCmd(CMD.FLASH_ERASE.value()), 0, cmd, 0, dsCmd(CMD.FLASH_ERASE.value()).length);
        // copy header bytes 4-11 into the erase command
        cmd[14] = (byte) (progbytes[4] & 0xFF);
        cmd[15] = (byte) (progbytes[5] & 0xFF);
        cmd[16] = (byte) (progbytes[6] & 0xFF);
        cmd[17] = (byte) (progbytes[7] & 0xFF);
        cmd[18] = (byte) (progbytes[8] & 0xFF);
        cmd[19] = (byte) (progbytes[9] & 0xFF);
        cmd[20] = (byte) (progbytes[10] & 0xFF);
        cmd[21] = (byte) (progbytes[11] & 0xFF);
        
        // The length is big-endian from header bytes 8 to 11: 00 01 00 00 gives 65536. progbytes
        // must hold 12 + size bytes, rounded up to a multiple of 4, since each pass reads four
        // bytes.
        size = progbytes[8] & 0xFF;
        size <<= 8;
        size |= progbytes[9] & 0xFF;
        size <<= 8;
        size |= progbytes[10] & 0xFF;
        size <<= 8;
        size |= progbytes[11] & 0xFF;
        
        try{checkPortExists();}
        catch(SerialPortDoesNotExistException ex){
            FirmwareProgramException exc = new FirmwareProgramException("Serial port does not exist.");
            exc.setProgram_error(ex.getMessage());
            throw exc;
        }
        
        //erase the flash contents
         try
            {      
            openPort(DSModule.getPort());
            //write the erase flash command to port
            writeBytes(cmd);
            
            // The erase reply byte is read but its value is not checked.
            readBytes(1);
            }
        catch (IOException ex)
            {
            closePort();
            FirmwareProgramException fex = new FirmwareProgramException(ex.getMessage());
            fex.setProgram_error("Failed to erase flash - Serial port unavailable");
            throw fex;
            }
        
        listener.ioStatusUpdate
            ("Programming Flash", IOMessageTypes.IOMessage.INFO, null);
      
        List<Byte> block = new ArrayList<>();

        //clear out bytes in block, reserve first byte to build address
        block.clear();
        block.add((byte) 0);
        
        HashMap<String, Long> dict = new HashMap<>();
        dict.put ("MAX", size);
        listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_NEW, dict);
        
        // Unlike the other loops, bytes keep file order and every word is sent, so a new block
        // address only starts after a full block.
        while (i < size)
        {
            //prefix the block with its start address
            if (block.get(0)==0){
                // No clear is needed here because the count is zero only right after a reset; i =
                // 44 gives 0x9D00902C.
                addr = Integer.toUnsignedLong(0x9D009000 + i);
                
                block.add((byte)((addr >> 24)&0xFF));
                block.add((byte)((addr >> 16)&0xFF));
                block.add((byte)((addr >> 8)&0xFF));
                block.add((byte)((addr)&0xFF));
            }

          // i indexes the data after the 12-byte header and advances once per byte, four per word.
          val = progbytes[12+i++]&0xff;
          
          block.add((byte)val);    
          
          val = progbytes[12+i++]&0xff;
          
          block.add((byte)val);    
          
          val = progbytes[12+i++]&0xff;
          block.add((byte)val);
          
          val = progbytes[12+i++]&0xff;
          block.add((byte)val);
          
          block.set(0, (byte) (block.get(0) + 1));
          
          if (block.get(0) == 11)
          {
              try{
            // Only this full-block failure path also writes the message to DSLog.
            sendProgramCmd(addr, ArrayUtils.toPrimitive(block.toArray(new Byte[0])), CMD.PROGRAM_ENCRYPTED_WORD.value(), i);
              }
              catch (FirmwareProgramException ex){
                  closePort();
                  listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_CANCEL, dict);
                  Logger.getLogger(ModuleSerialPort.class.getName()).log(Level.SEVERE, null, ex); 
                  DSLog.logError(ex.getMessage());
                  throw ex;
              }
            block.clear();
            block.add((byte) 0);
          }
        }
        
        //Check for any remaining bytes to program
        if (block.get(0) > 0)
        {
          try{
            sendProgramCmd(addr, ArrayUtils.toPrimitive(block.toArray(new Byte[0])), CMD.PROGRAM_ENCRYPTED_WORD.value(), i);
          }
          catch (FirmwareProgramException ex){
                  closePort();
                  listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_CANCEL, dict);
                  Logger.getLogger(ModuleSerialPort.class.getName()).log(Level.SEVERE, null, ex); 
                  throw ex;
          }
          block.clear();
          block.add((byte) 0);
        }
        
        //end progress
        listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_END, null);
        // DONE is reported before the application command is sent.
        listener.ioStatusUpdate
            ("Done!", IOMessageTypes.IOMessage.DONE, null);
        // now reboot the module
        listener.ioStatusUpdate
            ("Rebooting Module", IOMessageTypes.IOMessage.INFO, null);
        
        try
        {
            // A failure to send RUN_APPLICATION is only logged; the method still closes the port
            // and checks it.
            writeBytes(dsCmd(CMD.RUN_APPLICATION.value()));
        }
        catch (IOException ex)
        {
            Logger.getLogger(ModuleSerialPort.class.getName()).log(Level.SEVERE, null, ex); 
            closePort();
            
        }
        closePort();
        
        // A port that is gone after the reboot still raises an exception, even though programming
        // has finished.
        try{checkPortExists();}
        catch(SerialPortDoesNotExistException ex){
            FirmwareProgramException exc = new FirmwareProgramException("Serial port does not exist.");
            exc.setProgram_error(ex.getMessage());
            throw exc;
        }
    }
    
    /**
     * Writes a raw image of BUFSIZE bytes to flash from 0x9D009000 with PROGRAM_WORD blocks, using
     * the same word handling as uploadByteCodes: little-endian file words are sent most
     * significant byte first, and all-ones words are skipped and split blocks. Bootloader entry
     * and erase use separate port sessions, and this erase command carries no extra bytes. The
     * port opened for erasing stays open through programming and is closed after RUN_APPLICATION.
     */
    public void burnHex (byte[] progbytes) throws FirmwareProgramException{
       
        listener.ioStatusUpdate
            ("Updating system firmware.", IOMessageTypes.IOMessage.INFO, null);
        int  i=0;
        long addr = 0x00000000l;
        int  val;
        
        listener.ioStatusUpdate
              ("Running Bootloader", IOMessageTypes.IOMessage.INFO, null);
        try{checkPortExists();}
        catch(SerialPortDoesNotExistException ex){
            FirmwareProgramException exc = new FirmwareProgramException("Serial port does not exist.");
            exc.setProgram_error(ex.getMessage());
            throw exc;
        }
      
        try{
            openPort(DSModule.getPort());
            writeBytes(dsCmd(CMD.RUN_BOOTLOADER.value()));
            closePort();
        }
        catch (IOException ex){
            closePort();
            FirmwareProgramException fex = new FirmwareProgramException(ex.getMessage());
            fex.setProgram_error("Failed to run bootloader - Serial port unavailable");
            throw fex;
        }
        
        
        try{
            checkPortExists();
        }
        catch(SerialPortDoesNotExistException ex){
            FirmwareProgramException exc = new FirmwareProgramException("Serial port does not exist.");
            exc.setProgram_error(ex.getMessage());
            throw exc;
        }
        
        listener.ioStatusUpdate
              ("Erasing Flash", IOMessageTypes.IOMessage.INFO, null);
        
        try
            {   
            openPort(DSModule.getPort());
            writeBytes(dsCmd(CMD.FLASH_ERASE.value()));
            
            readBytes(1);
            }
        catch (IOException ex)
            {
            closePort();
            FirmwareProgramException fex = new FirmwareProgramException(ex.getMessage());
            fex.setProgram_error("Failed to erase firmware - Serial port unavailable");
             throw fex;
            }
        
        listener.ioStatusUpdate
              ("Programming Flash", IOMessageTypes.IOMessage.INFO, null);
        
        List<Byte> block = new ArrayList<>();

        //clear out bytes in block, reserve first byte to build address
        block.clear();
        block.add((byte) 0);
        
        HashMap<String, Long> dict = new HashMap<>();
        dict.put ("MAX", (long) BUFSIZE);
        listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_NEW, dict);
        
        // The last word read is at i = 524284, which belongs to a block starting no later than
        // 0x9D088FFC.
        while (i < BUFSIZE)
        {
            // Clearing first drops address bytes left when the previous pass only skipped an
            // all-ones word.
            if (block.get(0)==0){
                //clear out bytes in block, reserve first byte to build address
                block.clear();
                block.add((byte) 0);
                
                addr = Integer.toUnsignedLong(0x9D009000 + i);
                
                block.add((byte)((addr >> 24)&0xFF));
                block.add((byte)((addr >> 16)&0xFF));
                block.add((byte)((addr >> 8)&0xFF));
                block.add((byte)((addr)&0xFF));
            }
            
            val = progbytes[i+3]&0xff;
            val <<= 8;
            val |= progbytes [i+2]&0xff;
            val <<= 8;
            val |= progbytes [i+1]&0xff;
            val <<= 8;
            val |= progbytes [i+0]&0xff;
            
            i+=4;
        
            if (val == 0xffffffff)
            {
                //Check for any remaining bytes to program
                if (block.get(0) > 0)
                {
                    try{
                        // Sends the words gathered before the all-ones word, so the skipped word
                        // leaves a gap in the written flash.
                        sendProgramCmd(addr, ArrayUtils.toPrimitive(block.toArray(new Byte[0])), CMD.PROGRAM_WORD.value(), i);
                    }
                    catch (FirmwareProgramException ex){
                        closePort();
                        listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_CANCEL, dict);
                        Logger.getLogger(ModuleSerialPort.class.getName()).log(Level.SEVERE, null, ex); 
                        throw ex;
                    }
                    //clear out block
                    block.clear();
                    block.add((byte) 0);
                 }
                   continue;
            }
            
            // insert the word of data
            block.add((byte)(val >> 24));
            block.add((byte)(val >> 16));
            block.add((byte)(val >> 8));
            block.add((byte)(val & 0xff));
            
            // send the block once it holds 11 words
            block.set(0, (byte) (block.get(0) + 1));
            
            if (block.get(0) == 11)
            {
                try{
                    sendProgramCmd(addr, ArrayUtils.toPrimitive(block.toArray(new Byte[0])), CMD.PROGRAM_WORD.value(), i);
                }
                catch (FirmwareProgramException ex){
                    closePort(); 
                    listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_CANCEL, dict);
                    Logger.getLogger(ModuleSerialPort.class.getName()).log(Level.SEVERE, null, ex); 
                    throw ex;
                }
                    
                // clear out block
                block.clear();
                block.add((byte) 0);
            }
        }
        
        //Check for any remaining bytes to program
        if (block.get(0) > 0)
        {
            try{
                sendProgramCmd(addr, ArrayUtils.toPrimitive(block.toArray(new Byte[0])), CMD.PROGRAM_WORD.value(), i);
            }
            catch (FirmwareProgramException ex){
                closePort();
                listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_CANCEL, dict);
                Logger.getLogger(ModuleSerialPort.class.getName()).log(Level.SEVERE, null, ex); 
                throw ex;
            }
            block.clear();
            block.add((byte) 0);
        }

        //end progress
        listener.ioStatusUpdate(null, IOMessageTypes.IOMessage.PROGRESS_END, null);
        // A DONE message is sent here, before the reboot, and a second one after it.
        listener.ioStatusUpdate
            ("Firmware updated!", IOMessageTypes.IOMessage.DONE, null);
        // now reboot the device
        listener.ioStatusUpdate
            ("Rebooting module", IOMessageTypes.IOMessage.INFO, null);
        
        try{checkPortExists();}
        catch(SerialPortDoesNotExistException ex){
            FirmwareProgramException exc = new FirmwareProgramException("Serial port does not exist.");
            exc.setProgram_error(ex.getMessage());
            throw exc;
        }
        
        try
        {
            // RUN_APPLICATION goes out on the port session still open from the erase.
            writeBytes(dsCmd(CMD.RUN_APPLICATION.value()));
            closePort();
        }
        catch (IOException ex)
        {
             FirmwareProgramException fex = new FirmwareProgramException(ex.getMessage());
            fex.setProgram_error("Failed to reboot module.");
            throw fex;
        }
        
        listener.ioStatusUpdate
            ("Done!", IOMessageTypes.IOMessage.DONE, null);
    } 
}
