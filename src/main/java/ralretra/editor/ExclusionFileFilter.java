/*
 * Swing file chooser filter that hides files with any of the given extensions and shows everything
 * else.
 */
package ralretra.editor;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FilenameUtils;

/**
 * A file chooser filter that shows folders and every file whose extension is not one of those
 * given.
 */
public class ExclusionFileFilter extends FileFilter {

    private final String description;
    private final String[] extensions;

    public ExclusionFileFilter(String description, String... extensions) {
        this.description = description;
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File f) {
        // Folders always pass so the user can still navigate through them.
        if (f.isDirectory()) {
            return true;
        }
        // The extension is the text after the last dot and is compared ignoring case, so "A.DSI"
        // is hidden when "dsi" is excluded.
        String ext = FilenameUtils.getExtension(f.getName());
        for (String e : extensions) {
            if (e.equalsIgnoreCase(ext)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
