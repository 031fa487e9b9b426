/*
 * Reads an Intel HEX firmware image from a fixed path, chosen by operating system, into the
 * inherited content list, which is first filled with 0xFF bytes. Data records are checked against
 * two allowed address windows, mapped to list indexes and checksum-verified. Extended linear
 * address records set the upper 16 address bits for later data records, and other record types are
 * skipped. A zero-count record ends reading, format and checksum problems raise
 * HexFormatException, and the finally block closes the stream once it is open.
 */
package ralretra.io;

import ralretra.exception.HexFormatException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.lang3.SystemUtils;

public class ExternalHexParser extends HexParserBase {

    private final String HEX_PATH_MAC = "/Volumes/Design/vendor_modules/dScript/eth3484/firmware/eth3484.X/dist/default/production/eth3484.X.production.hex";
    private final String HEX_PATH_WIN = "Z:\\vendor_modules\\dScript\\eth3484\\firmware\\eth3484.X\\dist\\default\\production\\eth3484.X.production.hex";
    private final String HEX_PATH_TUX = "/home/user/testds.hex";
    private final int HEX_SIZE = 524288;

    public ExternalHexParser() throws HexFormatException, FileNotFoundException, IOException {
        readHex();
    }

    private void readHex() throws HexFormatException, FileNotFoundException, IOException {

        FileInputStream fileStream = null;
        // Clearing first means the list holds only this parse's image, and every index no record
        // writes stays 0xFF.
        content.clear();
        byte c;
        int count;
        int type;
        long addr = 0;
        long addrL = 0;
        long addrH = 0;
        byte bte;
        long chksum;
        int line = 0;
        int i;

        for (i = 0; i < 624288; i++) {
            content.add((byte) 0xFF);
        }

        try {

            if (SystemUtils.IS_OS_WINDOWS) {
                fileStream = new FileInputStream(HEX_PATH_WIN);
            } else {
                fileStream = new FileInputStream(HEX_PATH_TUX);
            }

            // Primes c with the first character; each pass of the loop expects it to be the ':'
            // that starts a record.
            c = (byte) fileStream.read();
            // available() counts the unread bytes, so the loop also stops when the file runs out
            // without an end record.
            while (fileStream.available() > 0) {
                line++;

                if (c != ':') {
                    throw new HexFormatException(String.format("Address out of range - %X in line %d", addr, line));
                }

                // The checksum starts from the byte count. A count of zero, as in the end-of-file
                // record, returns at once, and the finally block still closes the stream.
                chksum = count = readByteFromHex(fileStream) & 0xFF;
                if (count == 0) {
                    return;
                }

                addrL = (readByteFromHex(fileStream) & 0xFF);
                addrL <<= 8;
                addrL |= (readByteFromHex(fileStream) & 0xFF);
                // Both address bytes are added separately because the checksum covers every byte
                // of the record.
                chksum += (byte) (addrL >> 8) & 0xFF;
                chksum += (byte) addrL & 0xFF;

                type = (readByteFromHex(fileStream) & 0xFF);
                chksum += type;

                switch (type) {
                    case 0x00:

                        // only the program region and the boot region are accepted
                        addr = Integer.toUnsignedLong((int) (addrH | addrL));
                        if (addr < 0x1D009000L || addr > 0x1FC02FFFL || (addr > 0x1D07FFFFL && addr < 0x1FC00000L)) {
                            throw new HexFormatException(String.format("Address out of range - %X in line %d", addr, line));
                        } else if (addr >= 0x1FC00000L && addr <= 0x1FC03000L) {
                            // Boot addresses keep their offset from 0x1FC00000, stored from 550000.
                            addr = 550000L + addr - 0x1FC00000L;
                        } else {
                            // Program addresses count from 0x1D009000, so 0x1D009000 maps to index
                            // 0 and 0x1D009010 to index 16.
                            addr -= 0x1D009000L;
                        }

                        for (i = 0; i < count; i++) {
                            bte = readByteFromHex(fileStream);
                            content.set((int) addr, bte);
                            chksum += bte & 0xFF;
                            addr += 1;
                        }
                        // The record's last byte must equal the two's complement of the sum's low
                        // byte: for count 02, address 0000, type 00 and data 12 34 the sum is
                        // 0x48, so the expected byte is 0xB8.
                        if (((~chksum + 1) & 0xFF) != (readByteFromHex(fileStream) & 0xFF)) {
                            throw new HexFormatException(String.format("Checksum Error in line %d", line));
                        }
                        break;

                    case 0x04:
                        // The two data bytes become address bits 16 to 31, so bytes 1D 00 give
                        // 0x1D000000 after both shifts.
                        addrH = (readByteFromHex(fileStream) & 0xFF);
                        chksum += addrH;
                        addrH <<= 8;
                        bte = (byte) (readByteFromHex(fileStream) & 0xFF);
                        chksum += bte & 0xFF;
                        addrH |= (bte & 0xFF);
                        addrH <<= 16;
                        if (((~chksum + 1) & 0xFF) != (readByteFromHex(fileStream) & 0xFF)) {
                            throw new HexFormatException(String.format("Checksum Error in line %d", line));
                        }
                        break;

                    default:
                        // Other record types are skipped up to their line end.
                        while (true) {
                            // No checksum is checked for skipped records.
                            c = (byte) fileStream.read();
                            if (c == '\n' || c == '\r' || c == -1) {
                                break;
                            }
                        }
                        break;
                }

                // Skips the CR and LF after a record and leaves c on the next character, which the
                // loop top checks for ':'.
                while (true) {
                    c = (byte) fileStream.read();
                    if (c != '\n' && c != '\r') {
                        break;
                    }
                }
            }

        } finally {

            if (fileStream != null) {
                fileStream.close();
            }
        }
    }

    private byte readByteFromHex(FileInputStream fs) throws IOException {
        // Two hex characters make one byte, high digit first, so "3F" gives 0x3F.
        byte b = (byte) (getnibble((byte) fs.read()) << 4);
        b |= getnibble((byte) fs.read());
        return b;
    }

    private byte getnibble(byte c) {
        byte nibble = toupper(c);
        // Letters drop 0x37 after upper-casing, so 'A' and 'a' both give 10, while digits drop
        // '0'.
        if (nibble > '9') {
            nibble -= (('A' - 0xA) & 0xFF);
        } else {
            nibble -= '0';
        }
        return nibble;
    }

    private byte toupper(byte c) {
        if (c <= 'z' && c >= 'a') {
            // Clearing bit 0x20 turns a lowercase ASCII letter into its uppercase form; every
            // other byte passes through unchanged.
            c &= ~0x20;
        }
        return c;
    }
}
