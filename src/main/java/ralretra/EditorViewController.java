/*
 * Operations an editor view provides: async module lookup, code map, recent files, line navigation
 * and compile-button access.
 */
package ralretra;

import java.util.concurrent.CompletableFuture;

public interface EditorViewController {
    
    public CompletableFuture findModule();
    public void setCodeMap(String codemap);
    public void addRecentItem(String filename);
    public void gotoEditorLine(long line);
    public void setcompileTimeButtonAccess(boolean enabled);
}
