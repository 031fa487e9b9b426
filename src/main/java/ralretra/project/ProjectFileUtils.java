/*
 * Builds the default JSON description of a project, writes a description to disk as JSON text, and
 * parses one back from a URL. createNewProjectFile chains the builder and the writer, and
 * ProjectFormatConvertor reuses both when it converts projects.
 */
package ralretra.project;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JOptionPane;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class ProjectFileUtils {

    /**
     * file is a directory: with "/home/u" and name "demo" the result is /home/u/demo.dsj on Unix.
     */
    public static void createNewProjectFile(String file, String name, boolean create_web) throws URISyntaxException {
        JSONObject dsj = getDefaultProjectForName(name, create_web);
        updateProjectFile(file + File.separator + name + ".dsj", dsj);
    }

    public static JSONObject getDefaultProjectForName(String project_name, boolean create_web) {
        JSONObject dsj = new JSONObject();
        dsj.put("name", project_name);
        dsj.put("version", "1");
        if (create_web) {
            // Stored as a relative path with a leading separator, "/web" on Unix or "\web" on
            // Windows; the empty string means no web folder.
            dsj.put("web", File.separator + "web");
        } else {
            dsj.put("web", "");
        }
        JSONArray files = new JSONArray();
        dsj.put("files", files);
        return dsj;
    }

    public static void updateProjectFile(String location, JSONObject content) throws URISyntaxException {
        FileWriter file = null;
        File project = new File(location);
        try {
            // FileWriter truncates an existing file, so the whole description is replaced.
            file = new FileWriter(project);
            file.write(content.toJSONString());
            file.flush();
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Could not write to project file, make sure that you have permission to write to this location");
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static JSONObject getProjectData(URL file) throws IOException, ParseException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(file.openStream()))) {
            JSONParser parser = new JSONParser();
            // Throws ClassCastException if the top-level JSON value is not an object; the reader
            // uses the platform default charset.
            return (JSONObject) parser.parse(in);
        }
    }
}
