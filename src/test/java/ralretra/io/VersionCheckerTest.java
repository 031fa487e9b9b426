/*
 * Checks VersionChecker against version files that it finds through the dscript.update.url system
 * property, given here as a file URI instead of a remote address. Each test sets the property
 * before building the checker, and the property is cleared afterwards.
 */
package ralretra.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ralretra.InternalData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The update check, pointed at this machine through its setting.
 */
class VersionCheckerTest {

    @AfterEach
    void clearSetting() {
        // System properties are shared by the whole JVM, so without this a later test would read
        // the URL that the previous test left behind.
        System.clearProperty("dscript.update.url");
    }

    @Test
    void aNewerVersionIsReportedWithItsChanges() throws Exception {
        System.setProperty("dscript.update.url", Paths.get("stubs/update/dscript_version.json").toUri().toString());
        VersionChecker vc = new VersionChecker();
        // The checker compares the file's version with the running version from InternalData; the
        // file at this path names 4.3.2, which must count as newer.
        assertTrue(vc.checkIfIsOutOfDate(new InternalData().version));
        assertEquals("4.3.2", vc.getVersion());
        assertTrue(vc.getChanges().startsWith("Stand-in update file"));
    }

    @Test
    void theSameVersionIsNotAnUpdate(@TempDir Path dir) throws Exception {
        Path same = dir.resolve("version.json");
        // The version file gives major, minor and build as separate strings, plus a changes text
        // that may be empty; 4, 3, 1 must not be reported as an update.
        Files.write(same, "{\"major\":\"4\",\"minor\":\"3\",\"build\":\"1\",\"changes\":\"\"}".getBytes());
        System.setProperty("dscript.update.url", same.toUri().toString());
        assertFalse(new VersionChecker().checkIfIsOutOfDate(new InternalData().version));
    }
}
