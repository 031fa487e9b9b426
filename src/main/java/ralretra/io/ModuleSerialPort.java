/*
 * Wraps a jSerialComm port for talking to a module: opening and closing it, framing commands, and
 * writing and reading fixed-length byte runs. Every command starts with a 14-byte header from
 * dsCmd whose last byte is a command number from CMD, and subclasses extend it with address and
 * payload bytes. testPort shows the usual order: open the port, write a command, read a reply of
 * known length, then close. The open port lives in s_port and is shared by all methods and
 * subclasses, so one object holds one open port at a time.
 */
package ralretra.io;

import com.fazecast.jSerialComm.SerialPort;

import ralretra.exception.SerialPortDoesNotExistException;
import ralretra.exception.SerialPortTestExecption;

import java.io.IOException;
import java.util.Arrays;

public class ModuleSerialPort {
    
    /**
     * Null when the object is built with the no-argument constructor.
     */
    protected final IONotificationListener listener;
    
    /**
     * A snapshot of the system's ports, refreshed by each getPortList call.
     */
    private SerialPort[] ports;
    protected SerialPort s_port; 
    
    
    
    /**
     * value() is the byte written into position 13 of the header, from 1 to 16.
     */
    protected enum CMD {
        GET_VER(1),
        FLASH_ERASE(2),
        DSCRIPT_ERASE(3),
        PROGRAM_WORD(4),
        PROGRAM_ENCRYPTED_WORD(5),
        VERIFY_WORD(6),
        RUN_APPLICATION(7),
        RUN_BOOTLOADER(8),
        GET_ERROR(9),
        WEB_ERASE(10),
        WEB_LOAD_BLOCK(11),
        WEB_PROG_BLOCK(12),
        WEB_READ(13),
        GET_IP(14),
        LOAD_CONFIG(15),
        SAVE_CONFIG(16);
        
        private final int constantValue;
        
        private CMD(int constantValue) {
            this.constantValue = constantValue;
        }
        
        public int value() {
            return this.constantValue;
        }
    }
    
    
    /**
     * Create new module serial port object
     */
    public ModuleSerialPort(IONotificationListener listener) {
        this.listener = listener;
        ports = SerialPort.getCommPorts();
    }
    
    /**
     * Default version, does not set a ionotificationlistener
     */
    public ModuleSerialPort() {
        listener = null;
        ports = SerialPort.getCommPorts();
    }
    
    public void testPort() throws SerialPortTestExecption {
        
        try {
            openPort(DSModule.getPort());
        } catch(IOException ex) {
            throw new SerialPortTestExecption("Could not open serial port", ex);
        }
        
        try {

            if(!s_port.isOpen()) throw new IOException("Could not open serial port");

            // A version reply is six bytes: two fixed leading bytes, version high, version low,
            // module id, and a fixed closing byte.
            writeBytes(dsCmd(CMD.GET_VER.value()));
            byte[] data = readBytes(6);

            if(data.length != 6) {
                closePort();
                throw new IOException("Wrong length of data read back");
            }

            if(data[0] != 0x7B || data[1] != 0x64 || data[5] != 0x7D) {
                closePort();
                throw new IOException("Data in incorrect format");
            }

            DSModule.setV_high(data[2]);
            DSModule.setV_low(data[3]);
            DSModule.setId(data[4]);

            writeBytes(dsCmd(CMD.GET_IP.value()));
            // The address comes back as four raw bytes and is stored without a format check.
            byte[] ip = readBytes(4);

            if(ip.length != 4) {
                closePort();
                throw new IOException("Wrong length of data read back");
            }

            DSModule.setIP(ip);

            closePort();
            listener.ioStatusUpdate("Module found: " + DSModule.getIDString(), IOMessageTypes.IOMessage.DONE, null);
        } catch (IOException ex) {
            // closePort returns early on a closed port, so closing again here after an earlier
            // close does nothing.
            closePort();
            throw new SerialPortTestExecption(ex.getMessage());
        }
        
    }
    
    /**
     * Get the list of serial devices
     */
    public String[] getPortList() {
        // Also replaces the ports field, so the returned names match the stored ports.
        ports = SerialPort.getCommPorts();
        String[] pts = new String[ports.length];
        
        for(int i = 0; i < ports.length; i++) {
            pts[i] = ports[i].getSystemPortName();
        }
        
        return pts;
    }
    
    
    /**
     * Open the serial port at name
     * @param prt
     * @throws IOException 
     */
    protected final void openPort(String prt) throws IOException {
        
        // Any port left open by an earlier call is closed before s_port is replaced.
        closePort();
        
        s_port = null;
        s_port = SerialPort.getCommPort(prt);
        
        if(s_port == null) {
            throw new IOException("Ubable to create port - " + prt);
        }
        
        if(s_port.getDescriptivePortName().equals("Bad Port")) {
            throw new IOException("Ubable to create port - " + prt);
        }
        
                
        s_port.openPort();
        // Reads block until the requested count arrives or 5000 ms pass; the write timeout is 0.
        s_port.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING, 5000, 0);
        
    } 
    
    /**
     * Close the serial port
     */
    protected final void closePort() {
        
        if(s_port == null) return;
        if(!s_port.isOpen()) return;
        s_port.closePort();
        
    }
    
    /**
     * Generate the {dscript cmd} byte array
     * @param cmd
     */
    protected final byte[] dsCmd(int cmd) {
        
        // The header string has 14 characters, and index 13, the trailing space, is overwritten
        // with the command, so GET_VER yields a header ending in byte 1.
        byte[] command = "{dScript Cmd} ".getBytes();
        command[13] = (byte) cmd;
        
        return command;
    }
    
    public String getModuleIDString() {
        return DSModule.getIDString();
    }
    
    /**
     * Waits for the module's port to appear in the list of serial ports,
     * checking once a second before giving up.
     */
    public void checkPortExists() throws SerialPortDoesNotExistException {
        int tests = 0;
        
        // Runs up to 11 checks, each after a one-second sleep, so about 11 seconds pass before the
        // exception is thrown.
        for(tests = 0; tests <= 10; tests++) {
            
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }
            
            if(Arrays.asList(getPortList()).contains(DSModule.getPort())) {
                return;
            }
            
        }
        
        SerialPortDoesNotExistException ex = new SerialPortDoesNotExistException("The serial port does not exist! -- " + DSModule.getPort());
        // The exception also carries the missing port name.
        ex.set_port(DSModule.getPort());
        throw ex;
        
    }
    
    
    public void writeBytes(byte[] bts) throws IOException {
        
        if(s_port == null) {
            throw new IOException("Serial port is null");
        } else {
            
            if(!s_port.isOpen()) {
                throw new IOException("Port is not open");
            }
            
            try {
                // Any failure, the short-write check included, is rethrown as an IOException that
                // keeps the original message.
                int writes = s_port.writeBytes(bts, bts.length);
                if(writes != bts.length) {
                    throw new IOException("Tee few bytes sent.");
                }
            } catch (Exception ex) {
                throw new IOException(ex.getMessage(), ex);
            }
        }
    }
    
    public byte[] readBytes(int num) throws IOException {

        if(s_port == null) {
            throw new IOException("Can not read, port null");
        } else {

            if(!s_port.isOpen()) {
                throw new IOException("Can not read, port closed");
            }

            try {
                byte[] data = new byte[num];
                
                // Getting fewer bytes than asked for, as when a read is cut off by the 5000 ms
                // timeout, throws instead of returning a partial array.
                int reads = s_port.readBytes(data, num);
                if(reads != num) {
                    throw new IOException("Faiiled to read expected data");
                }

                return data;

            } catch (Exception ex) {
                throw new IOException(ex.getMessage(), ex);
            }
        }
    }
    
    
    
    
    
}
