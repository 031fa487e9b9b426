/*
 * Runs the module jobs against a script behind a pty that socat links under /dev, so the serial
 * code sees a real port. It needs root, and is skipped otherwise. One script process serves the
 * whole class. It writes what it receives to a shared log file, which tests read by offset because
 * the log only grows. Each test selects the port again, then runs a port check, a flash save and
 * restore, program and web uploads, or firmware updates. It then compares the module state, the
 * files or the log with the expected values.
 */
package ralretra.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import compiler.Compiler;
import compiler.CompilerFileBuilder;
import ralretra.TestSupport;
import ralretra.exception.HexFormatException;
import ralretra.exception.SerialPortDoesNotExistException;
import ralretra.exception.SerialPortTestExecption;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The module jobs against the stand-in module, started behind a pty that the serial library
 * lists (socat, as root).
 */
class ModuleTest {

    private static final String PORT = "ttyUSB7";
    private static Process socat;
    /**
     * The script's error output lands here and grows across tests; tests note its length first and
     * read only what follows.
     */
    private static Path log;

    @TempDir
    Path dir;

    @BeforeAll
    static void startModule() throws Exception {
        // Without write access to /dev the link can't be made, so the whole class is skipped
        // rather than failed.
        assumeTrue(new File("/dev").canWrite(), "needs root to link /dev/" + PORT);
        log = Files.createTempFile("module", ".log");
        // The log gets a text pane before any module call can write to it.
        ralretra.DSLog.setLogTextPane(new javax.swing.JTextPane());
        // The script's first argument, 30, is the id that findModuleFillsDSModule expects back.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/" + PORT,
                "EXEC:python3 stubs/module/dscript_module.py 30 4 3")
                .redirectError(log.toFile()).start();
        TestSupport.waitFor("the pty", () -> Files.exists(Paths.get("/dev/" + PORT)));
    }

    @AfterAll
    static void stopModule() {
        if (socat != null) {
            socat.destroy();
        }
    }

    @BeforeEach
    void selectPort() {
        // Some tests switch to another port, so every test starts back on the linked one.
        DSModule.setPort(PORT);
    }

    /**
     * Shared by all tests and never cleared, so tests check only that a message is present.
     */
    private static List<String> messages = new ArrayList<>();

    private static ModuleSerialPort port() {
        // Each message is stored as its type, a space, then its text, e.g. "DONE Module found:
        // ...".
        return new ModuleSerialPort((m, t, x) -> messages.add(t + " " + m));
    }

    /**
     * The checked IOException is made unchecked, so the waitFor conditions can call this without a
     * try block.
     */
    private static String logText() {
        try {
            return TestSupport.read(log);
        } catch (java.io.IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Test
    void findModuleFillsDSModule() throws Exception {
        // The module is cleared first, so the id, name and address can only have come from
        // testPort.
        DSModule.clearModule();
        DSModule.setPort(PORT);
        ModuleSerialPort msp = port();
        msp.checkPortExists();
        msp.testPort();
        assertEquals(30, DSModule.getId());
        assertEquals("dS3484 v4.03", DSModule.getIDString());
        assertEquals("ip: 127.0.0.1", DSModule.getIp());
        assertTrue(messages.contains("DONE Module found: dS3484 v4.03"));
    }

    @Test
    void aMissingPortIsReported() {
        DSModule.setPort("ttyUSB99");
        assertThrows(SerialPortDoesNotExistException.class, () -> port().checkPortExists());
        // A port that was never linked fails both the existence check and the port test.
        assertThrows(SerialPortTestExecption.class, () -> port().testPort());
    }

    @Test
    void configSavedThenRestored() throws Exception {
        Path saved = dir.resolve("saved.dsf");
        // The name is chosen without an extension, and the flash is saved as saved.dsf.
        TestSupport.chooseFile(dir.resolve("saved").toFile());
        new ModuleFlashInterface().saveFlashToFile();
        byte[] config = Files.readAllBytes(saved);
        assertEquals(16384, config.length);
        for (int i = 0; i < config.length; i++) {
            // Every byte follows i*7+3 cut to a byte; e.g. byte 40 gives 283, stored as 27.
            assertEquals((byte) (i * 7 + 3), config[i], "byte " + i);
        }

        byte[] changed = config.clone();
        // Every third byte is set to its own index cut to a byte, e.g. 300 becomes 44, so the
        // restore differs from the saved copy.
        for (int i = 0; i < changed.length; i += 3) {
            changed[i] = (byte) i;
        }
        Path restore = dir.resolve("restore.dsf");
        Files.write(restore, changed);
        TestSupport.chooseFile(restore.toFile());
        new ModuleFlashInterface().writeFlashFromFile();
        assertArrayEquals(changed, new ModuleFlashInterface().readFlash());
    }

    @Test
    void compiledProgramAndWebPagesArriveAtTheModule() throws Exception {
        Files.createDirectories(dir.resolve("web"));
        // A 300-byte page is more than one 256-byte block.
        Files.write(dir.resolve("web/index.htm"), new byte[300]);
        Files.write(dir.resolve("main.dsi"), "thread main()\n  x = 1\nendthread\n".getBytes());
        Compiler c = new Compiler();
        c.compileAll(new CompilerFileBuilder(new String[]{dir.resolve("main.dsi").toString()}).getCode(),
                dir.resolve("web").toString(), 30);
        assertTrue(c.hasCompileSuceeded());
        new FirmwareUpdater((m, t, x) -> messages.add(t + " " + m))
                .uploadToModule(c.getWeb(), c.getWebSize(), c.getPCode(), c.getProgSize());
        TestSupport.waitFor("the restart", () -> logText().endsWith("RUN_APPLICATION\n"));
        String out = logText();
        // The page went as two 256-byte blocks at 0x000000 and 0x000100, before the program area
        // was erased.
        assertTrue(out.contains("WEB_PROG_BLOCK 0x000000 256\nWEB_PROG_BLOCK 0x000100 256\nDSCRIPT_ERASE\n"), out);
        assertTrue(out.contains("PROGRAM_WORD 0x9D070000 11\n"), out);
        // Every upload ends by starting the bootloader and then the application.
        assertTrue(out.endsWith("RUN_BOOTLOADER\nRUN_APPLICATION\n"), out);

        // A skipped all-ones word leaves no address behind for the word after it.
        int before = out.length();
        new FirmwareUpdater((m, t, x) -> messages.add(t + " " + m))
                .uploadToModule(new byte[0], 0, new byte[]{-1, -1, -1, -1, 1, 0, 0, 0}, 8);
        // Only the log text after the earlier length is checked, so the first upload's output
        // can't match.
        TestSupport.waitFor("the restart", () -> logText().substring(before).endsWith("RUN_APPLICATION\n"));
        assertTrue(logText().substring(before).contains("DSCRIPT_ERASE\nPROGRAM_WORD 0x9D070004 1\nRUN_BOOTLOADER\n"), logText());
    }

    @Test
    void aRefusedWebPageStopsTheUpload() throws Exception {
        Path peer = dir.resolve("refuse.py");
        // The peer reads one byte at a time and keeps the last 13. It writes a single zero byte
        // each time those spell the command marker, and answers nothing else.
        Files.write(peer, ("import sys\nw = b''\nwhile True:\n    c = sys.stdin.buffer.raw.read(1)\n    if not c:\n        break\n"
                + "    w = (w + c)[-13:]\n    if w == b'{dScript Cmd}':\n        sys.stdout.buffer.write(b'\\0')\n"
                + "        sys.stdout.buffer.flush()\n").getBytes());
        // A second pty keeps the shared script untouched while this refusing peer is linked.
        Process refusing = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/ttyUSB6", "EXEC:python3 " + peer).start();
        try {
            TestSupport.waitFor("the pty", () -> Files.exists(Paths.get("/dev/ttyUSB6")));
            DSModule.setPort("ttyUSB6");
            ralretra.exception.FirmwareProgramException ex = assertThrows(ralretra.exception.FirmwareProgramException.class,
                    () -> new FirmwareUpdater((m, t, x) -> messages.add(t + " " + m)).uploadToModule(new byte[256], 256, new byte[]{1, 0, 0, 0}, 4));
            // The refusal is reported at the first web block's address.
            assertEquals("Failed at 0x000000", ex.getProgram_error());
        } finally {
            refusing.destroy();
        }
    }

    @Test
    void systemFirmwareUpdateRunsWithThePlaceholderImage() throws Exception {
        // A known module name gives a 12-byte image, and an unknown one gives an empty array.
        byte[] image = new InternalHexParser("ds3484").getCodes();
        assertEquals(12, image.length);
        assertEquals(0, new InternalHexParser("ds9999").getCodes().length);
        int before = logText().length();
        new FirmwareUpdater((m, t, x) -> messages.add(t + " " + m)).updateSystemFirmware(image);
        TestSupport.waitFor("the restart", () -> logText().endsWith("RUN_APPLICATION\n"));
        // The whole log output of this update is exactly these three commands.
        assertEquals("RUN_BOOTLOADER\nFLASH_ERASE 0000000000000000\nRUN_APPLICATION\n", logText().substring(before));
    }

    @Test
    void externalHexFileIsParsedAndCheckedAtItsFixedPath() throws Exception {
        Path hex = Paths.get("/home/user/testds.hex");
        // Whether the folder existed, and any old contents of the file, are noted so the finally
        // block can restore them.
        boolean madeFolder = !Files.exists(hex.getParent());
        Files.createDirectories(hex.getParent());
        byte[] kept = Files.exists(hex) ? Files.readAllBytes(hex) : null;
        try {
            Files.write(hex, ":020000041D00DD\n:040000051D0090004A\n:04901000DEADBEEF24\n:00000001FF\n".getBytes());
            byte[] codes = new ExternalHexParser().getCodes();
            assertEquals((byte) 0xDE, codes[0x10]);
            assertEquals((byte) 0xEF, codes[0x13]);
            // A byte that no record sets reads as 0xFF, as here right after the four data bytes.
            assertEquals((byte) 0xFF, codes[0x14]);
            // The last record's checksum digit is changed and the end record dropped, and the
            // parser must refuse the file.
            Files.write(hex, ":020000041D00DD\n:04901000DEADBEEF25\n".getBytes());
            assertThrows(HexFormatException.class, ExternalHexParser::new);
            // A record that does not start with a colon is refused as well.
            Files.write(hex, ":020000041D00DD\nX04901000DEADBEEF24\n".getBytes());
            assertThrows(HexFormatException.class, ExternalHexParser::new);
            // A different address record places the same kind of data at other offsets in the
            // returned array.
            Files.write(hex, ":020000041FC01B\n:04000000DEADBEEFC4\n:04001000CAFEBABEAC\n".getBytes());
            byte[] boot = new ExternalHexParser().getCodes();
            assertEquals((byte) 0xAD, boot[550001]);
            assertEquals((byte) 0xCA, boot[550016]);
        } finally {
            // The file is put back as it was, or deleted if it was made here, and then the folder
            // too if the test created it.
            if (kept != null) {
                Files.write(hex, kept);
            } else {
                Files.delete(hex);
            }
            if (madeFolder) {
                Files.delete(hex.getParent());
            }
        }
    }
}
