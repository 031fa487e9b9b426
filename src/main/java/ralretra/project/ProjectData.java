/*
 * Turns the parsed JSON of a project file into plain, normalised values once, in the constructor.
 * Nothing is re-read later, so the object goes stale as soon as Project changes the file.
 */
package ralretra.project;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * A snapshot of one .dsj project file, as read by Project.get.
 */
public class ProjectData {

    private final String file;
    private final String root;
    private final String name;
    private final String web;
    private final List<FileData> sources = new ArrayList<>();
    private final List<String> editors = new ArrayList<>();
    private final String active;

    ProjectData(Path file, JSONObject json) {
        // Normalising first makes root the real parent folder even when the given path was
        // relative or held .. parts.
        Path abs = file.toAbsolutePath().normalize();
        this.file = abs.toString();
        this.root = abs.getParent().toString() + File.separator;
        this.name = (String) json.get("name");
        // "/web" or "\web" both become "web", with this platform's separators inside.
        String w = json.get("web") == null ? "" : (String) json.get("web");
        // A stored "\web\img" loses its leading backslash, becomes "web/img", and ends as
        // "web\img" on Windows or "web/img" elsewhere.
        this.web = w.replaceAll("^[/\\\\]+", "").replace('\\', '/').replace('/', File.separatorChar);
        JSONArray files = (JSONArray) json.get("files");
        if (files != null) {
            for (Object o : files) {
                JSONObject f = (JSONObject) o;
                // Boolean.TRUE.equals makes a missing or non-boolean compile value count as false.
                sources.add(new FileData((String) f.get("file"), Boolean.TRUE.equals(f.get("compile"))));
            }
        }
        JSONArray eds = (JSONArray) json.get("editors");
        if (eds != null) {
            for (Object o : eds) {
                editors.add((String) o);
            }
        }
        String a = (String) json.get("active");
        // An empty active value is stored as null, so callers need to check only for null.
        this.active = a == null || a.isEmpty() ? null : a;
    }

    /**
     * @return the folder of the project file, ending with a separator
     */
    public String getRootOfProject() {
        return root;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the absolute path of the .dsj file
     */
    public String getFile() {
        return file;
    }

    /**
     * @return the web folder relative to the root, so that root + web is its path; "" for none
     */
    public String getWebDir() {
        return web;
    }

    /**
     * @return the source files in compile order
     */
    public List<FileData> getSourceFiles() {
        // The list itself is returned, not a copy, so a caller's changes show in this object.
        return sources;
    }

    /**
     * @return the stored tabs as "relative path,caret"; empty when none were stored
     */
    public List<String> getEditors() {
        return editors;
    }

    /**
     * @return the last active tab relative to the root, or null
     */
    public String getActive() {
        return active;
    }
}
