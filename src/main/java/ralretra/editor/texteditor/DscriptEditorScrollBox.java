/*
 * Puts a text area in a scroll pane whose vertical and horizontal scroll bars both get an
 * EditorScrollBar UI, whichever constructor builds it.
 */
package ralretra.editor.texteditor;

import ralretra.editor.EditorScrollBar;

import org.fife.ui.rtextarea.RTextScrollPane;

public class DscriptEditorScrollBox extends RTextScrollPane {

    public DscriptEditorScrollBox() {
        super();
        scrollbar();
    }

    public DscriptEditorScrollBox(DscriptTextEditor ed) {
        super(ed);
        scrollbar();
    }

    private void scrollbar() {
        getVerticalScrollBar().setUI(new EditorScrollBar());
        getHorizontalScrollBar().setUI(new EditorScrollBar());
    }
}
