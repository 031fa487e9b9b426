/*
 * Does its whole job in the constructor: it empties the shared define list, then reads each of the
 * project's source files with PreProcessorFileScaner.
 */
package ralretra.editor;

import ralretra.project.FileData;
import ralretra.project.ProjectData;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fills PreoprcessorDefineList with the #defines of all of a project's sources, so the #ifdef
 * greying knows them when the project loads.
 */
public class ProjectPreprocessScanner {

    /**
     * Clears the list and scans every source; a file that cannot be read is logged and skipped.
     */
    public ProjectPreprocessScanner(ProjectData project) {
        // Clearing first stops defines from a previously loaded project from carrying over.
        PreoprcessorDefineList.clearList();
        for (FileData fd : project.getSourceFiles()) {
            try {
                // The root and the stored name are joined with no separator added, so the root
                // string is expected to end with one.
                new PreProcessorFileScaner(project.getRootOfProject() + fd.getName()).scanFile();
            } catch (IOException ex) {
                Logger.getLogger(ProjectPreprocessScanner.class.getName()).log(Level.WARNING, null, ex);
            }
        }
    }
}
