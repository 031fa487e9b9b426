/*
 * Wraps one SearchContext created with the instance. Every setter writes straight into it, and
 * getContext returns that same object, so later setter calls also change a context already handed
 * out.
 */
package ralretra.editor.findtoolbar;

import org.fife.ui.rtextarea.SearchContext;

abstract class SearchContextEditor {
    SearchContext context = new SearchContext();
    
    public SearchContext getContext() {
        return context;
    }
    
    public void setFindForward(boolean forward) {
        context.setSearchForward(forward);
    }
    public void setSearchText(String text) {
        context.setSearchFor(text);
    }
    public void setReplaceText(String text) {
        context.setReplaceWith(text);
    }
    public void setMatchCase(boolean matchCase) {
        context.setMatchCase(matchCase);
    }
    public void setSearchElectionOnly(boolean selectionOnly) {
        context.setSearchSelectionOnly(selectionOnly);
    }
    public void setWholeWorld(boolean wholeWord) {
        context.setWholeWord(wholeWord);
    }
}
