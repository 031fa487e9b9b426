/*
 * Exercises the project model end to end: each test writes a .dsj into a fresh temporary folder,
 * changes it through the static Project calls in the same order real callers use them, then
 * re-reads it with Project.get and checks the result. A names helper flattens the source list so
 * that one assertion covers order, names and compile flags. Change notifications are captured by a
 * listener that records each ProjectUpdateEvent. Old XML project files, their conversion in place,
 * and rebuilding a project file from the .dsi files in a folder are covered too.
 */
package ralretra.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ralretra.TestSupport;
import ralretra.exception.XMLFileException;
import ralretra.io.ProjectFileBuilder;
import ralretra.io.XMLFileHandeler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project model's rules, through the callers that use them.
 */
class ProjectTest {

    /**
     * JUnit gives every test its own empty folder here, so project files from one test never show
     * up in another.
     */
    @TempDir
    Path dir;

    /**
     * Renders each source as "name:flag", for example "a.dsi:true", so that a single list
     * comparison checks order and compile flags together.
     */
    private List<String> names(ProjectData p) {
        List<String> n = new ArrayList<>();
        for (FileData fd : p.getSourceFiles()) {
            n.add(fd.getName() + ":" + fd.getCompile());
        }
        return n;
    }

    @Test
    void newProjectSequenceAsNewProjectWindowRunsIt() throws Exception {
        // The web folder is made first so that the joined root plus web path below can be compared
        // with a folder that exists.
        Files.createDirectories(dir.resolve("demo/web"));
        ProjectFileUtils.createNewProjectFile(dir.resolve("demo").toString(), "demo", true);
        Path dsj = dir.resolve("demo/demo.dsj");
        // The project is fetched again for each add, so every call works on what the previous one
        // wrote; sources are appended in call order with compile set to true.
        Project.addSourceToProject("common_io.dsi", Project.get(dsj));
        Project.addSourceToProject("demo.dsi", Project.get(dsj));
        ProjectData p = Project.get(dsj);
        assertEquals("demo", p.getName());
        assertEquals(Arrays.asList("common_io.dsi:true", "demo.dsi:true"), names(p));
        // The root ends with a separator, so root plus web directory joins into a path without
        // adding one.
        assertTrue(p.getRootOfProject().endsWith(File.separator));
        assertEquals(dir.resolve("demo/web"), Paths.get(p.getRootOfProject() + p.getWebDir()));
        assertTrue(p.getEditors().isEmpty());
        assertNull(p.getActive());
    }

    @Test
    void webWrittenWithEitherSeparatorJoinsOntoTheRoot() throws Exception {
        // TestSupport.project takes the folder, the project name and the web setting, then pairs
        // of file name and contents. This web value uses backslashes with a leading separator, and
        // it must still come back as site and www joined by File.separator.
        Path dsj = TestSupport.project(dir, "p", "\\\\site\\\\www");
        ProjectData p = Project.get(dsj);
        assertEquals(p.getRootOfProject() + "site" + File.separator + "www", p.getRootOfProject() + p.getWebDir());
    }

    @Test
    void renameFileChangesOnlyAListedName() throws Exception {
        Path dsj = TestSupport.project(dir, "p", "/web", "a.dsi", "", "b.dsi", "");
        List<ProjectUpdateEvent> events = new ArrayList<>();
        // The listener collects every event it receives, so the assertions below look only at the
        // last one, which is the one this rename fires.
        Project.addProjectUpdateListener(e -> events.add((ProjectUpdateEvent) e));
        Project.renameFileInProject(Project.get(dsj), "b.dsi", "c.dsi");
        assertEquals(Arrays.asList("a.dsi:true", "c.dsi:true"), names(Project.get(dsj)));
        // A change to the source list is reported under the key "files", with the project file's
        // path as the action command.
        assertEquals("files", events.get(events.size() - 1).getKey_changed());
        assertEquals(dsj.toString(), events.get(events.size() - 1).getActionCommand());
        int fired = events.size();
        // Renaming a name that is not in the list leaves the list unchanged and fires no event,
        // which is checked by comparing the event count.
        Project.renameFileInProject(Project.get(dsj), "x.dsi", "y.dsi");
        assertEquals(Arrays.asList("a.dsi:true", "c.dsi:true"), names(Project.get(dsj)));
        assertEquals(fired, events.size());
    }

    @Test
    void renameProjectFiresNameWithTheNewPath() throws Exception {
        Path dsj = TestSupport.project(dir, "old", "/web", "a.dsi", "");
        ProjectData p = Project.get(dsj);
        // The .dsj file is moved to its new name before renameProject runs. The event's action
        // command must then be that new path, and the name stored inside the moved file must read
        // "new".
        Files.move(dsj, dir.resolve("new.dsj"));
        List<ProjectUpdateEvent> events = new ArrayList<>();
        Project.addProjectUpdateListener(e -> events.add((ProjectUpdateEvent) e));
        Project.renameProject(p, "new");
        ProjectUpdateEvent e = events.get(events.size() - 1);
        assertEquals("name", e.getKey_changed());
        assertEquals("old", e.getOld_value());
        assertEquals(dir.resolve("new.dsj").toString(), e.getActionCommand());
        assertEquals("new", Project.get(dir.resolve("new.dsj")).getName());
    }

    @Test
    void copyProjectCopiesTheFolderUnderTheNewName() throws Exception {
        Path dsj = TestSupport.project(dir.resolve("src"), "p", "/web", "a.dsi", "x = 1\n");
        // The destination parent is given with a trailing separator. The copy lands in
        // parent/q/q.dsj, its sources are copied with their contents, the old p.dsj is not carried
        // over, and the source project keeps its name.
        String copy = Project.copyProject(dir.toString() + File.separator, "q", Project.get(dsj));
        assertEquals(dir.resolve("q/q.dsj").toString(), copy);
        assertEquals("q", Project.get(Paths.get(copy)).getName());
        assertEquals("x = 1\n", TestSupport.read(dir.resolve("q/a.dsi")));
        assertFalse(Files.exists(dir.resolve("q/p.dsj")));
        assertEquals("p", Project.get(dsj).getName());
    }

    @Test
    void editorsAndActiveAreWrittenAndReadBack() throws Exception {
        Path dsj = TestSupport.project(dir, "p", "/web", "a.dsi", "");
        // Editor entries are "name,number" strings that are stored exactly as given, in order,
        // including a name with a space.
        Project.setLastOpenEditors(Project.get(dsj), new String[]{"a.dsi,3", "my file.dsi,0"});
        Project.setLastActiveEditor(Project.get(dsj), "a.dsi");
        ProjectData p = Project.get(dsj);
        assertEquals(Arrays.asList("a.dsi,3", "my file.dsi,0"), p.getEditors());
        assertEquals("a.dsi", p.getActive());
    }

    @Test
    void flagsOrderAndWebAreWritten() throws Exception {
        Path dsj = TestSupport.project(dir, "p", "/web", "a.dsi", "", "b.dsi", "", "c.dsi", "");
        Project.setCompileFlag(Project.get(dsj), "b.dsi", false);
        Project.removeFileFromProject(Project.get(dsj), "c.dsi");
        assertEquals(Arrays.asList("a.dsi:true", "b.dsi:false"), names(Project.get(dsj)));
        // setSourceFiles replaces the whole list, so both the new order and the flags given here
        // are what is read back.
        Project.setSourceFiles(Project.get(dsj), Arrays.asList(new FileData("b.dsi", true), new FileData("a.dsi", false)));
        // A leading separator on the web setting is dropped on reading, giving "site".
        Project.setWebDir(Project.get(dsj), File.separator + "site");
        ProjectData p = Project.get(dsj);
        assertEquals(Arrays.asList("b.dsi:true", "a.dsi:false"), names(p));
        assertEquals("site", p.getWebDir());
    }

    @Test
    void aFileThatIsNotAProjectGivesNull() throws Exception {
        Path bad = dir.resolve("bad.dsj");
        // A truncated XML file, a JSON array instead of an object, and a missing file must each
        // give null rather than throwing.
        Files.write(bad, "<dScript>".getBytes());
        assertNull(Project.get(bad));
        Files.write(bad, "[1, 2]".getBytes());
        assertNull(Project.get(bad));
        assertNull(Project.get(dir.resolve("missing.dsj")));
    }

    @Test
    void oldFormatProjectIsConvertedInPlace() throws Exception {
        Path dsj = dir.resolve("old.dsj");
        Files.createDirectories(dir.resolve("site"));
        Files.write(dir.resolve("main.dsi"), "thread main()\nendthread\n".getBytes());
        // The old format is XML holding an absolute web_address, which getWebDirectoryFromXML
        // reduces to a name relative to the project file's folder. The conversion then takes the
        // project name from the file name and lists the .dsi files found beside it.
        Files.write(dsj, ("<dScript><web_address>" + dir.resolve("site") + "</web_address><cursor_pos>0</cursor_pos></dScript>").getBytes());
        assertEquals("site", new XMLFileHandeler(dsj.toString()).getWebDirectoryFromXML());
        new ProjectFormatConvertor().convertToNewProjectFormat(dsj.toString());
        ProjectData p = Project.get(dsj);
        assertEquals("old", p.getName());
        assertEquals(Arrays.asList("main.dsi:true"), names(p));
        assertEquals(dir.resolve("site"), Paths.get(p.getRootOfProject() + p.getWebDir()));
    }

    @Test
    void oldFormatWithoutWebAddressIsRefused() throws Exception {
        Path dsj = dir.resolve("old.dsj");
        Files.write(dsj, "<dScript><cursor_pos>0</cursor_pos></dScript>".getBytes());
        // Both a missing web_address and unfinished XML must raise XMLFileException.
        assertThrows(XMLFileException.class, () -> new XMLFileHandeler(dsj.toString()).getWebDirectoryFromXML());
        Files.write(dsj, "<dScript>".getBytes());
        assertThrows(XMLFileException.class, () -> new XMLFileHandeler(dsj.toString()).getWebDirectoryFromXML());
    }

    @Test
    void recreatedProjectFileListsTheSources() throws Exception {
        Files.write(dir.resolve("a.dsi"), new byte[0]);
        // A .dsi file whose name starts with a dot must be left out of the rebuilt list, while the
        // web folder the project names must exist afterwards.
        Files.write(dir.resolve(".hidden.dsi"), new byte[0]);
        ProjectFileBuilder b = new ProjectFileBuilder(dir.toString(), "again");
        b.createProjectFile();
        ProjectData p = Project.get(Paths.get(b.getCreatedFile()));
        assertEquals("again", p.getName());
        assertEquals(Arrays.asList("a.dsi:true"), names(p));
        assertTrue(Files.isDirectory(Paths.get(p.getRootOfProject() + p.getWebDir())));
        assertNull(p.getActive());
    }
}
