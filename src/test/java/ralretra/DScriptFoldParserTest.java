/*
 * Checks the dScript fold parser through a real RSyntaxTextArea. Each test builds an area from
 * text and compares the fold tree's start and end lines, nesting and child counts with the block
 * structure of that text. Line numbers count from 0.
 */
package ralretra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.folding.Fold;
import org.fife.ui.rsyntaxtextarea.folding.FoldParserManager;
import org.junit.jupiter.api.Test;

/**
 * Folding of dScript blocks through RSyntaxTextArea with the parser the window registers.
 */
class DScriptFoldParserTest {

    static {
        // FoldParserManager is global, so the mapping is registered once when the class loads, and
        // folds() depends on it being in place.
        FoldParserManager.get().addFoldParserMapping("text/dScript", new DScriptFoldParser());
    }

    private List<Fold> folds(String text) {
        RSyntaxTextArea area = new RSyntaxTextArea(text);
        area.setSyntaxEditingStyle("text/dScript");
        area.setCodeFoldingEnabled(true);
        // The folds come straight from the parser rather than the area's fold manager, so nothing
        // has to wait for background parsing.
        return FoldParserManager.get().getFoldParser("text/dScript").getFolds(area);
    }

    @Test
    void eachBlockKindFoldsAndNests() {
        List<Fold> folds = folds("thread main()\n"
                + "  if a > 1 then\n    b = 1\n  endif\n"
                + "  for i = 1 to 3\n    select i\n      case 1\n    endselect\n  next\n"
                + "  do\n    x = 1\n  loop\n"
                + "endthread\n"
                + "#ifdef LEDS\nfunction f()\n  y = 2\nendfunction\n#endif\n");
        assertEquals(2, folds.size());
        Fold thread = folds.get(0);
        assertEquals(0, thread.getStartLine());
        assertEquals(12, thread.getEndLine());
        assertEquals(3, thread.getChildCount());
        assertEquals(1, thread.getChild(1).getChildCount(), "select inside for");
        Fold ifdef = folds.get(1);
        assertEquals(13, ifdef.getStartLine());
        assertEquals(17, ifdef.getEndLine());
        assertEquals(14, ifdef.getChild(0).getStartLine());
    }

    @Test
    void commentsAndLookalikesOpenNothing() {
        List<Fold> folds = folds("; thread in a comment\n"
                + "threadstart main\n"
                + "x = 1 ; if a then\n"
                + "if a then b = 1\n"
                + "Thread t\n"
                + "endthread\nendif\n");
        // Keywords inside comments, words that only start with a keyword, an if with its statement
        // on the same line, a capitalised Thread, and closers with no opener must give no fold at
        // all.
        assertEquals(0, folds.size());
    }

    @Test
    void unmatchedCloserIsIgnored() {
        List<Fold> folds = folds("function f()\n  endif\n  x = 1\nendfunction\nnext\n");
        // The stray endif inside the function neither closes it nor ends the fold early, and the
        // trailing next is dropped.
        assertEquals(1, folds.size());
        assertEquals(0, folds.get(0).getStartLine());
        assertEquals(3, folds.get(0).getEndLine());
    }
}
