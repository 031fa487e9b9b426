/*
 * Shows a find row, or a find row plus a replace row, stacked vertically, and turns their button
 * commands into SearchEvent objects sent to a SearchActions listener. The FindPanelItem and
 * ReplacePanelItem rows report clicks back through actionPerformed. That method reads the current
 * options from both rows through buildContext and forwards the event. The mode field, set by
 * showFindMenu or showFindAndReplaceMenu, tells the inner FindFocusTraversalPolicy which Tab order
 * to use. A listener must be set before a menu is shown, through the constructor or
 * setSearchActionListener, because showing asks it for the selected text.
 */
package ralretra.editor.findtoolbar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.fife.ui.rtextarea.SearchContext;

/**
 * Panel for finding and replacing text.
 */
public class PopInPanelBar extends JPanel implements ActionListener  {

    /**
     * Values of mode; they are read only by FindFocusTraversalPolicy to pick a Tab order.
     */
    private static final int FIND_MODE = 100;
    private static final int REPLACE_MODE = 101;

    FindPanelItem find_panel;
    ReplacePanelItem replace_panel;
    /**
     * Installed as this panel's focus policy in the constructor; it reads mode and the rows'
     * widgets directly.
     */
    FindFocusTraversalPolicy ftpolicy = new FindFocusTraversalPolicy();
    SearchActions listener;
    private int mode = FIND_MODE;
    
    /**
     * Public constructor with SearchActionListener.
     * @param listener receiver of the search events
     */
    public PopInPanelBar(SearchActions listener) {
        // Runs the no-argument constructor first, so the rows and key bindings exist before the
        // listener is stored.
        this();
        this.listener = listener;
    } 
    
    public PopInPanelBar() {
        
        BoxLayout bl = new BoxLayout(this, BoxLayout.Y_AXIS);
        this.setLayout(bl);
        
        // Both rows receive this bar as their ActionListener, so their button clicks end up in
        // actionPerformed below.
        find_panel = new FindPanelItem(this);
        replace_panel = new ReplacePanelItem(this);
        
        // The bar starts hidden, with zero size, until one of the show methods is called.
        this.hideMenu();
        
        this.setBorder(null);
        
        // WHEN_IN_FOCUSED_WINDOW lets Escape fire while focus is anywhere in the window, not only
        // inside this panel.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put
           (KeyStroke.getKeyStroke("ESCAPE"), "hide");
        
        getActionMap().put("hide", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Without this check, pressing Escape in the editor would send CLOSE events while
                // the bar is already hidden.
                if (PopInPanelBar.this.isVisible()) {
                    hideMenu();
                    // Escape sends the same event as the CLOSE command in actionPerformed: a
                    // forward context with the current options.
                    SearchEvent event = new SearchEvent(this, SearchEvent.Type.CLOSE, buildContext(true));
                    listener.searchEvent(event);
                }
            }
        });
        
        // As focus cycle root, the panel keeps Tab and Shift+Tab circling among its own widgets
        // under ftpolicy.
        this.setFocusTraversalPolicy(ftpolicy);
        this.setFocusCycleRoot(true);
    }
    
    public void setSearchActionListener(SearchActions searchListener) {
        listener = searchListener;
    }
    
    public void showFindMenu() {
        // Hiding and emptying the panel first drops a replace row left from an earlier
        // find-and-replace, and the later setVisible(true) lays it out again.
        this.hideMenu();
        this.removeAll();
        this.add(find_panel);
        find_panel.search_term.addItemAtIndex("", 0);
        replace_panel.replace_term.addItemAtIndex("", 0);
        // After the blank entries, whose rebuild would reset the selected search text.
        this.setSearchText();
        this.setVisible(true);
        find_panel.search_term.requestFocusInWindow();
        // Set after the rows are rebuilt; the focus policy reads it again on every Tab press.
        mode = FIND_MODE;
    }
    
    public void showFindAndReplaceMenu() {
        this.hideMenu();
        this.removeAll();
        // Unlike showFindMenu, no blank entries are inserted here, and the selection is copied
        // before the rows are added.
        this.setSearchText();
        this.add(find_panel);
        this.add(replace_panel);
        this.setVisible(true);

        find_panel.search_term.requestFocusInWindow();
        mode = REPLACE_MODE;
    }
    
    public void hideMenu() {
        this.setVisible(false);
        this.setSize(new Dimension(0, 0));
    }

    private void setSearchText() {
        String textToFind = listener.getSelectedSearchText();
        
        if (textToFind == null) return;
        // Only a single-token selection fills the search box: "count" is copied, while "int count"
        // or text spanning lines is ignored and the previous term stays.
        if (!textToFind.contains("\n") && 
                !textToFind.contains(" ")) {
            find_panel.setSearchTerm(textToFind);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        SearchEvent event;
        
        // Unknown commands send no event. FIND_PREVIOUS differs from FIND_NEXT only by
        // searching backward.
        switch (e.getActionCommand()) {
            case AbstractPopInPanel.FIND_NEXT:
                event = new SearchEvent(this, SearchEvent.Type.FIND, 
                buildContext(true));
                break;
            case AbstractPopInPanel.FIND_PREVIOUS:
                event = new SearchEvent(this, SearchEvent.Type.FIND, 
                buildContext(false));
                break;
            case AbstractPopInPanel.REPLACE:
                event = new SearchEvent(this, SearchEvent.Type.REPLACE, 
                buildContext(true));
                break;
            case AbstractPopInPanel.REPLACE_ALL:
                event = new SearchEvent(this, SearchEvent.Type.REPLACE_ALL, 
                buildContext(true));
                break;
            case AbstractPopInPanel.CLOSE:
                // The bar is hidden before the event is sent, so it is already invisible when the
                // listener handles CLOSE.
                this.hideMenu();
                event = new SearchEvent(this, SearchEvent.Type.CLOSE, 
                        buildContext(true));
                break;
            default:
                return;
        }
        
        listener.searchEvent(event);
    }
    
    /**
     * The flag sets only the direction; every command except FIND_PREVIOUS passes true. Mark-all
     * is always off, and the replace text is read even for plain finds, so every event carries
     * both terms.
     */
    private SearchContext buildContext(boolean direction) {
        SearchContext context = new SearchContext();
        context.setSearchForward(direction);
        context.setMarkAll(false);
        context.setMatchCase(find_panel.getMatchCase());
        context.setWholeWord(find_panel.getMatchWord());
        context.setSearchFor(find_panel.getSearchTerm());
        context.setRegularExpression(find_panel.getMatchRegex());
        context.setReplaceWith(replace_panel.getReplaceTerm());
        
        return context;
    }
    
    /**
     * Find mode order: search box, next, previous, match case, whole word, regex, then back to the
     * search box. In find-and-replace mode, the replace box follows the search box, and replace
     * and replace all follow previous. Any component not matched falls back to the search box.
     */
    class FindFocusTraversalPolicy extends FocusTraversalPolicy {

	public Component getComponentAfter(Container aContainer,
					   Component aComponent) {
            
            if (mode == FIND_MODE) {
                return getNextFromFind(aComponent);
            } else {
                return getNextFromFindReplace(aComponent);
            }
	}

	public Component getComponentBefore(Container aContainer,
					    Component aComponent) {
            
            if (mode == FIND_MODE) {
                return getPrevFromFind(aComponent);
            } else {
                return getPrevFromFindReplace(aComponent);
            }
	}

	public Component getFirstComponent(Container aContainer) {

            return find_panel.search_term;
	}

	public Component getLastComponent(Container aContainer) {
            return replace_panel.replace_all;

	}

	public Component getDefaultComponent(Container aContainer) {
            return find_panel.search_term;
	}
        
        private Component getNextFromFind(Component comp) {
          
            // The combo box holds its editor and arrow button as children, and focus lands on one
            // of them, so those children are compared instead of the combo box itself.
            for (Component c: find_panel.search_term.getComponents()) {
                if (comp.equals(c)) {
                    return find_panel.next_button;
                }
            }
            if (comp.equals(find_panel.next_button)) {
                return find_panel.prev_button;
            } else if (comp.equals(find_panel.prev_button)) {
                return find_panel.match_case;
            } else if (comp.equals(find_panel.match_case)) {
                return find_panel.match_word;
            } else if (comp.equals(find_panel.match_word)) {
                return find_panel.match_regex;
            } else {
                // The else branch covers match_regex and any component not listed, which closes
                // the cycle at the search box.
                return find_panel.search_term;
            }
        }
        
        private Component getNextFromFindReplace(Component comp) {
            
            for (Component c: find_panel.search_term.getComponents()) {
                if (comp.equals(c)) {
                    return replace_panel.replace_term;
                } 
            }
            
            for (Component c: replace_panel.replace_term.getComponents()) {
                if (comp.equals(c)) {
                    return find_panel.next_button;
                }
            }
            
            if (comp.equals(find_panel.next_button)) {
                return find_panel.prev_button;
            } else if (comp.equals(find_panel.prev_button)) {
                return replace_panel.replace;
            } else if (comp.equals(replace_panel.replace)) {
                return replace_panel.replace_all;
            } else if (comp.equals(replace_panel.replace_all)) {
                return find_panel.match_case;
            } else if (comp.equals(find_panel.match_case)) {
                return find_panel.match_word;
            } else if (comp.equals(find_panel.match_word)) {
                return find_panel.match_regex;
            } else {
                return find_panel.search_term;
            }   
        }
        
        /**
         * The reverse of getNextFromFind; Shift+Tab from inside the search box wraps to
         * match_regex.
         */
        private Component getPrevFromFind(Component comp) {
            
            for (Component c: find_panel.search_term.getComponents()) {
                if (comp.equals(c)) {
                    return find_panel.match_regex;
                } 
            }
            if (comp.equals(find_panel.match_regex)) {
                return find_panel.match_word;
            } else if (comp.equals(find_panel.match_word)) {
                return find_panel.match_case;
            } else if (comp.equals(find_panel.match_case)) {
                return find_panel.prev_button;
            } else if (comp.equals(find_panel.prev_button)) {
                return find_panel.next_button;
            } else {
                // Reached from next_button, which wraps back to the search box, and from any
                // component not listed.
                return find_panel.search_term;
            }       
        }
        
        /**
         * The reverse of getNextFromFindReplace. For example, from replace_all, Shift+Tab goes to
         * replace, then previous, next, the replace box and finally the search box.
         */
        private Component getPrevFromFindReplace(Component comp) {
            
            for (Component c: find_panel.search_term.getComponents()) {
                if (comp.equals(c)) {
                    return find_panel.match_regex;
                } 
            }
            
            // Moving backward out of the replace box lands on the search box.
            for (Component c: replace_panel.replace_term.getComponents()) {
                if (comp.equals(c)) {
                    return find_panel.search_term;
                }
            }
            
            if (comp.equals(find_panel.match_regex)) {
                return find_panel.match_word;
            } else if (comp.equals(find_panel.match_word)) {
                return find_panel.match_case;
            } else if (comp.equals(find_panel.match_case)) {
                return replace_panel.replace_all;
            } else if (comp.equals(replace_panel.replace_all)) {
                return replace_panel.replace;
            } else if (comp.equals(replace_panel.replace)) {
                return find_panel.prev_button;
            } else if (comp.equals(find_panel.prev_button)) {
                return find_panel.next_button;
            } else if (comp.equals(find_panel.next_button)) {
                return replace_panel.replace_term;
            } else {
                return find_panel.search_term;
            }        
        }
    }
}
