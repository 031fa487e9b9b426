/*
 * Keeps the .dsj JSON file on disk as the only source of truth. Every change method reads the file
 * afresh, replaces one top-level key, writes it back through ProjectFileUtils, and then notifies
 * listeners through the shared static handler with the key and the old and new values. A
 * ProjectData passed in supplies only the file path, so its own lists may be stale after a change;
 * a fresh one comes from get. Changes are not batched: two calls mean two reads, two writes and
 * two events.
 */
package ralretra.project;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * Reads and changes project files. Every change re-reads the file, sets one key, writes the file
 * back and fires a ProjectUpdateEvent whose command is the project file's path.
 */
public final class Project {

    /**
     * Shared by all callers, so a listener added once hears every change to any project file.
     */
    private static final ProjectUpdateEventHandeler handler = new ProjectUpdateEventHandeler();

    private Project() {
    }

    public static void addProjectUpdateListener(ActionListener l) {
        handler.addProjectUpdateLidtener(l);
    }

    /**
     * @return the project in the file, or null when it cannot be read or parsed
     */
    public static ProjectData get(Path file) {
        try {
            return new ProjectData(file, read(file.toString()));
        } catch (IOException | ParseException | RuntimeException ex) {
            Logger.getLogger(Project.class.getName()).log(Level.WARNING, "Not a project file: " + file, ex);
            return null;
        }
    }

    /**
     * Appends a source file, marked for compiling, to the end of the file list.
     */
    public static void addSourceToProject(String fileName, ProjectData data) throws IOException, ParseException, URISyntaxException {
        JSONArray files = filesOf(data);
        // The entry goes last, so the new file compiles after all existing ones; a name that is
        // already listed is added a second time.
        files.add(fileEntry(fileName, true));
        change(data.getFile(), "files", files);
    }

    /**
     * Renames an entry of the file list; a name that is not listed changes nothing.
     */
    public static void renameFileInProject(ProjectData data, String oldName, String newName) throws IOException, ParseException, URISyntaxException {
        JSONArray files = filesOf(data);
        for (Object o : files) {
            JSONObject f = (JSONObject) o;
            // Only the first matching entry is renamed, and the file is written only on a match,
            // so an unknown name writes nothing and fires no event.
            if (oldName.equals(f.get("file"))) {
                f.put("file", newName);
                change(data.getFile(), "files", files);
                return;
            }
        }
    }

    /**
     * Removes an entry from the file list.
     */
    public static void removeFileFromProject(ProjectData data, String name) throws IOException, ParseException, URISyntaxException {
        JSONArray files = filesOf(data);
        // Every entry with the name is removed, and the file is written and the event fired even
        // when none matched.
        files.removeIf(o -> name.equals(((JSONObject) o).get("file")));
        change(data.getFile(), "files", files);
    }

    /**
     * Sets the compile flag of one entry of the file list.
     */
    public static void setCompileFlag(ProjectData data, String name, boolean compile) throws IOException, ParseException, URISyntaxException {
        JSONArray files = filesOf(data);
        for (Object o : files) {
            JSONObject f = (JSONObject) o;
            // Unlike renaming, every matching entry is changed, and the write at the end happens
            // even with no match.
            if (name.equals(f.get("file"))) {
                f.put("compile", compile);
            }
        }
        change(data.getFile(), "files", files);
    }

    /**
     * Replaces the whole file list, in compile order.
     */
    public static void setSourceFiles(ProjectData data, List<FileData> sources) throws IOException, ParseException, URISyntaxException {
        // Entries are built from scratch, so only the file and compile keys of each entry are
        // kept.
        JSONArray files = new JSONArray();
        for (FileData fd : sources) {
            files.add(fileEntry(fd.getName(), fd.getCompile()));
        }
        change(data.getFile(), "files", files);
    }

    /**
     * Sets the web folder, given relative to the project folder with a leading separator.
     */
    public static void setWebDir(ProjectData data, String web) throws IOException, ParseException, URISyntaxException {
        change(data.getFile(), "web", web);
    }

    /**
     * Sets the name inside a project file that was already moved to folder/newName.dsj.
     */
    public static void renameProject(ProjectData data, String newName) throws IOException, ParseException {
        try {
            // The path is built from the root and the new name rather than data.getFile(), so the
            // project file must already sit under its new name.
            change(data.getRootOfProject() + newName + ".dsj", "name", newName);
        } catch (URISyntaxException ex) {
            // Wrapping the exception means callers see only IOException and ParseException.
            throw new IOException(ex);
        }
    }

    public static void setLastActiveEditor(ProjectData data, String active) throws IOException, ParseException, URISyntaxException {
        change(data.getFile(), "active", active);
    }

    public static void setLastOpenEditors(ProjectData data, String[] editors) throws IOException, ParseException, URISyntaxException {
        JSONArray eds = new JSONArray();
        eds.addAll(Arrays.asList(editors));
        change(data.getFile(), "editors", eds);
    }

    /**
     * Copies the project folder to dir + name, renames its project file to name.dsj and sets the
     * name in it.
     *
     * @return the path of the new project file
     */
    public static String copyProject(String dir, String name, ProjectData data) throws IOException {
        // dir is joined by plain concatenation, so it must end with a separator; copyDirectory
        // copies the whole project folder, sources included.
        File target = new File(dir + name);
        FileUtils.copyDirectory(new File(data.getRootOfProject()), target);
        Path copied = target.toPath().resolve(FilenameUtils.getName(data.getFile()));
        // Files.move without options fails when name.dsj already exists in the copy. For example,
        // copying to "/x/" as "q" yields "/x/q/q.dsj".
        Path dsj = Files.move(copied, target.toPath().resolve(name + ".dsj"));
        try {
            JSONObject json = read(dsj.toString());
            json.put("name", name);
            // The copy is written directly rather than through change, so no update event is fired
            // for the new project.
            ProjectFileUtils.updateProjectFile(dsj.toString(), json);
        } catch (ParseException | URISyntaxException ex) {
            throw new IOException(ex);
        }
        return dsj.toString();
    }

    private static JSONObject read(String file) throws IOException, ParseException {
        // The path goes through a file URI because ProjectFileUtils.getProjectData takes a URL.
        return ProjectFileUtils.getProjectData(Paths.get(file).toUri().toURL());
    }

    private static JSONArray filesOf(ProjectData data) throws IOException, ParseException {
        JSONArray files = (JSONArray) read(data.getFile()).get("files");
        // A missing files key counts as an empty list, so adding a source to a project without one
        // creates the key.
        return files == null ? new JSONArray() : files;
    }

    private static JSONObject fileEntry(String name, boolean compile) {
        JSONObject f = new JSONObject();
        f.put("file", name);
        f.put("compile", compile);
        return f;
    }

    private static void change(String file, String key, Object value) throws IOException, ParseException, URISyntaxException {
        JSONObject json = read(file);
        // JSONObject.put returns the previous value, or null when the key is new, and listeners
        // receive that as the old value.
        Object old = json.put(key, value);
        ProjectFileUtils.updateProjectFile(file, json);
        // The event fires only after the write returns, so a listener that re-reads the file sees
        // the new value.
        handler.fireUpdate(old, value, key, file);
    }
}
