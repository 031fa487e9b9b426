/*
 * Creates a JSON project file for a project directory. The constructor derives the project name
 * and the file path from the given name. createProjectFile then makes sure a web subdirectory
 * exists, lists the directory's .dsi files, and writes the JSON to the path that getCreatedFile
 * reports.
 */
package ralretra.io;

import ralretra.project.FileData;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProjectFileBuilder {
    
    /**
     * The constructor sets each of these, and nothing changes them afterwards.
     */
    private String rootOfProject = null;
    private String nameOfProjectFile = null;
    private String nameOfProject = null;
    private String projectFileFullPath = null;
    
    
    
    public ProjectFileBuilder(String root, String name) {
        rootOfProject = root;
        nameOfProjectFile = name;
        nameOfProject = name;
        
        createProjectName();
        createProjectFilePath();
    }
    
    
    /**
     * Tidies up the name of the project
     */
    private void createProjectName() {
        // Trims and drops a trailing ".dsj", so " demo.dsj " gives the project name "demo".
        nameOfProject = nameOfProject.trim();
        
        if(nameOfProject.endsWith(".dsj")) {
            nameOfProject = nameOfProject.substring(0, nameOfProject.lastIndexOf('.'));
        }
    }
    
    private void createProjectFilePath() {
        nameOfProjectFile = nameOfProjectFile.trim();
        
        // The file name keeps or gains the suffix, so both "demo" and "demo.dsj" become
        // "demo.dsj".
        if(!nameOfProjectFile.endsWith(".dsj")) {
            nameOfProjectFile = nameOfProjectFile.concat(".dsj");
        }
        
        // For root "/p" on Unix this gives "/p/demo.dsj".
        projectFileFullPath = rootOfProject.trim() + File.separator + nameOfProjectFile;
        
    }
    
    /**
     * Get all files in the project directory with .dsi ext.
     * @return the files, or null if the project root is not a directory
     */
    private List<FileData> getAllProjectFiles() {
        ExtFilter extFilter = new ExtFilter(".dsi");
        File dir = new File(rootOfProject);
        
        if(!dir.isDirectory()) return null;
        
        List<FileData> files = new ArrayList<>();
        
        // Names starting with a dot are skipped, and each kept file is recorded with true as its
        // second argument.
        for(String f: dir.list(extFilter)) {
            
            if(!f.startsWith(".")) {
                files.add(new FileData(f, true));
            }
            
        }
        
        return files;
    }
    
    /**
     * Matching is case-sensitive, so "main.DSI" is not listed.
     */
    public class ExtFilter implements FilenameFilter {

        private String ext;
        
        public ExtFilter(String ext) {
            this.ext = ext;
        }
        
        @Override
        public boolean accept(File dir, String name) {
            // A plain suffix test, so the extension is given with its dot.
            return name.endsWith(ext);
        }
        
    }
    
    
    /**
     * Creates the actual project file
     * @throws java.io.IOException
     */
    public void createProjectFile() throws IOException {
        
        // The web directory is made first, so a failure there stops before any file is written.
        createWebDirectoryIfNeeded();
        
        String content = createProjectFileContent();
        
        File pfile = new File(projectFileFullPath);
        // writeStringToFile is called with append false, so an existing project file is replaced
        // rather than added to.
        pfile.createNewFile();
        
        FileUtils.writeStringToFile(pfile, content, StandardCharsets.UTF_8, false);
    }
    
    public String getCreatedFile() {
        return projectFileFullPath;
    }
    
    /**
     * Builds the json file content
     */
    private String createProjectFileContent() {
        
        JSONObject content = new JSONObject();
        
        content.put("name", nameOfProject);
        content.put("files", createSourceList());
        // Stored with the platform separator: "/web" on Unix and "\web" on Windows.
        content.put("web", File.separator + "web");
        // A new project starts with no editors.
        content.put("editors", new JSONArray());
        content.put("active", "");
        content.put("version", "1");
        
        return content.toJSONString();
    }
    
    
    @SuppressWarnings("unchecked")
    private JSONArray createSourceList() {
        
        JSONArray files = new JSONArray();
        
        for(FileData fd: getAllProjectFiles()) {
            
            JSONObject file = new JSONObject();
            file.put("file", fd.getName());
            file.put("compile", fd.getCompile());
            files.add(file);
            
        }
        
        return files;
    }
    
    private void createWebDirectoryIfNeeded() throws IOException {
        String webDir = rootOfProject + File.separator + "web";
        
        if(!Files.exists(Paths.get(webDir))) {
            // mkdirs also creates missing parent directories, and a false result becomes an
            // IOException.
            boolean made = new File(webDir).mkdirs();
            if(!made) {
                throw new IOException("Unable to create website directory");
            }
        }
        
    }
    
}
