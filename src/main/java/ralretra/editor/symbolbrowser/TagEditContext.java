package ralretra.editor.symbolbrowser;

/**
 * Fixed old and new tag names plus a settable edit kind. INSERT_TAG carries no old name, and
 * REMOVE_TAG may carry no new name.
 */
public class TagEditContext {
    /* This class stores the old and the new name of a tag,
     * as it is called in code, together with the kind of
     * edit made to the tag (see EditType).
     */
    private final String oldTag;
    private final String newTag;
    private int editType = EditType.NO_EDIT;
    
    public TagEditContext(String ot, String nt) {
        oldTag = ot;
        newTag = nt;
    }

    public String getOldTag() {
        return oldTag;
    }

    public String getNewTag() {
        return newTag;
    }
    
    public int getEditType() {
        return editType;
    }
    
    public void setEditType(int editType) {
        this.editType = editType;
    }
    
    /**
     * Plain int constants so they can serve as switch labels. A context never given a type stays
     * NO_EDIT, which TagList skips.
     */
    public final class EditType {
        public final static int NO_EDIT = 0;
        public final static int REPLACE_TAG = 1;
        public final static int REMOVE_TAG = 2; 
        public final static int INSERT_TAG = 3;
        
    }
    
}
