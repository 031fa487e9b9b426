/*
 * Actions the explorer's popups and double click call; none takes an argument, so each call says
 * only which action was chosen.
 */
package ralretra.editor.projectexplorer;

public interface ProjectExplorerListener {

    public void newFile();

    public void importFile();

    public void build();

    public void prefs();

    public void openFile();

    public void removeFileFromProject();

    public void setCompileFlag();

    public void unsetCompileFlag();

    public void renameFile();

    public void renameProject();

    public void recreateProjectFile();
}
