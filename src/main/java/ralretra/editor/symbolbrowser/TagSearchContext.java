/*
 * Immutable record of one search hit, set entirely in the constructor; only the offset can be read
 * from outside.
 */
package ralretra.editor.symbolbrowser;

/**
 * Where a tag was found: its name, its 0-based line and its offset in the document.
 */
public class TagSearchContext {

    private final String tag;
    private final int lineNumber;
    private final int offset;

    public TagSearchContext(String tag, int lineNumber, int offset) {
        this.tag = tag;
        this.lineNumber = lineNumber;
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
