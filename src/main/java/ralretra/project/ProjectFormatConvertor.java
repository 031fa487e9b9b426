/*
 * Converts an older project file to the JSON format in place. It reads the web folder from the old
 * XML and takes the project name from the file name. It lists every .dsi file in the same folder
 * as a source with compile set to true, deletes the old file and writes the JSON to the same path.
 * Both lookups need the old file, so they must finish before removeOldProjectFile runs.
 */
package ralretra.project;

import ralretra.editor.EditorWindow;
import ralretra.exception.XMLFileException;
import ralretra.io.XMLFileHandeler;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProjectFormatConvertor {
    public void convertToNewProjectFormat(String file) {
        String web = getWebFromOldProject(file);
        String projectName = getProjectName(file);
        JSONObject proj = ProjectFileUtils.getDefaultProjectForName(projectName, false);
        // Replaces the empty web value that the default builder set, because create_web was passed
        // as false.
        proj.put("web", web);
        proj = addSourcesToProject(proj, file);
        removeOldProjectFile(file);
        createNewProjectFile(file, proj);
    }

    private String getWebFromOldProject(String file) {
        try {
            return File.separator + new XMLFileHandeler(file).getWebDirectoryFromXML();
        } catch (XMLFileException ex) {
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
            return "" + File.separator;
        }
    }

    private List<String> getSourceFilesFromProject(String file) {
        File folder = new File(FilenameUtils.getFullPath(file));
        File[] listOfFiles = folder.listFiles();
        List<String> sources = new ArrayList<String>();
        // Only bare file names are kept, in the order listFiles returns them, and that order is
        // not specified.
        for (File s : listOfFiles) {
            if (s.toString().endsWith(".dsi")) {
                sources.add(FilenameUtils.getName(s.toString()));
            }
        }
        return sources;
    }

    private String getProjectName(String file) {
        String projectName = FilenameUtils.getName(file);
        // Cuts at the first dot, so "old.v2.dsp" gives "old"; a name without a dot throws
        // StringIndexOutOfBoundsException.
        projectName = projectName.substring(0, projectName.indexOf("."));
        return projectName;
    }

    private JSONObject addSourcesToProject(JSONObject proj, String file) {
        JSONArray files = (JSONArray) proj.get("files");
        // The default builder already supplies an empty array, so clearing only matters for a
        // filled one; proj is changed in place and the same object is returned.
        files.clear();
        for (String s : getSourceFilesFromProject(file)) {
            JSONObject f = new JSONObject();
            f.put("file", s);
            f.put("compile", true);
            files.add(f);
        }
        return proj;
    }

    private void removeOldProjectFile(String file) {
        try {
            Files.delete(Paths.get(file));
        } catch (IOException ex) {
            // A failed delete is only logged, and the new file is still written over the same
            // path.
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void createNewProjectFile(String file, JSONObject proj) {
        try {
            ProjectFileUtils.updateProjectFile(file, proj);
        } catch (URISyntaxException ex) {
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
