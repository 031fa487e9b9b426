package ralretra.editor.findtoolbar;

/**
 * This interface is implemented in the class that uses PopInPanelBar.
 * It allows PopInPanelBar to perform search actions in the class that
 * owns it.
 */
public interface SearchActions {    
    
    /**
     * May return null; the bar then keeps its current search term.
     */
    public String getSelectedSearchText();
    
    /**
     * Receives FIND, REPLACE, REPLACE_ALL and CLOSE events from the bar.
     */
    public void searchEvent(SearchEvent e);
}
