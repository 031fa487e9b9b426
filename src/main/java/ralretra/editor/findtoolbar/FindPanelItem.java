/*
 * Find toolbar panel that turns user requests into FIND_NEXT or FIND_PREVIOUS ActionEvents for the
 * enclosing listener and keeps a history of search terms. The Next and Previous buttons, F3 and
 * Shift+F3 anywhere in the window, and Enter and Shift+Enter in the search field all follow one
 * pattern. Each one notifies the listener, then adds the current term to the combo box and saves
 * the list to Preferences when the list changed. The listener reads the term and the three match
 * options back through the getters. The saved history is reloaded when the panel is constructed.
 */
package ralretra.editor.findtoolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class FindPanelItem extends AbstractPopInPanel {

	JLabel title_label;
	/**
	 * Editable combo box whose items are the recent searches. Its editor text, not its selected
	 * item, is the search term.
	 */
	FTBComboBox search_term;
	JButton next_button, prev_button;
	/**
	 * Read only through the getters; toggling them sends no event.
	 */
	JCheckBox match_case, match_word, match_regex;
	
	
	public FindPanelItem(ActionListener l) {
		super(l);
		// buildPanel must run before setActions and installKeyboardShortcuts, which attach to the
		// components it creates.
		buildPanel();
                setActions();
                installKeyboardShortcuts();
                
                // Set the searches from previous sessions
                Preferences prefs = Preferences.userRoot().node(this.getClass().getName());
                // The history is stored under this runtime class's node as a comma-joined list
                // with a leading comma, such as ",foo,bar". Loading that value gives a blank first
                // item followed by foo and bar. The empty default means nothing was saved yet, so
                // the box stays empty.
                String items = prefs.get("recent items", "");
                // the reof wil only happen if its the first time a search panel has been opened
                if (!items.equals(""))
                    search_term.setItemsFromStringList(items);
	}

	@Override
	protected void buildPanel() {
	  	
		title_label = new JLabel("find: ");
		search_term = createComboBox();
                next_button = createButton("next");
                prev_button = createButton("previous");
		match_case = new JCheckBox("Match case");
                match_word = new JCheckBox("Match whole word");
                match_regex = new JCheckBox("Match regex");
                          
                // Components run left to right in the superclass's BoxLayout, with 5-pixel struts
                // between them and 20 pixels before the check boxes. addCloseButton goes last so
                // its glue pushes close to the right end.
                createSpacer();
		this.add(title_label);
                createSpacer();
		this.add(search_term);
                createSpacer();
		this.add(prev_button);
                createSpacer();
		this.add(next_button);
                createSpacer(20);
		this.add(match_case);
                this.add(match_word);
                this.add(match_regex);
            
		addCloseButton();
	}

	@Override
	protected void setActions() {
		// The listener is told first, so it searches with the current term before the history
		// changes. addTerm returns false for an empty or already listed term, so preferences are
		// rewritten only when the list changed. The list keeps at most 10 entries, newest first.
		next_button.addActionListener((e) ->{
			ActionEvent ae = new ActionEvent(this,0,FIND_NEXT);
			listener.actionPerformed(ae);
                        // Add the search to the drop down for next time
                        if (search_term.addTerm(getSearchTerm())) setRecentSearches();
		});
                prev_button.addActionListener((e) ->{
			ActionEvent ae = new ActionEvent(this,0,FIND_PREVIOUS);
			listener.actionPerformed(ae);
                        // Add the search to the drop down for next time
                        if (search_term.addTerm(getSearchTerm())) setRecentSearches();
		});
	}
        
        @Override
                protected void installKeyboardShortcuts () {
                // Locally override F3 to do find next when the panel is on screen
                this.getInputMap(WHEN_IN_FOCUSED_WINDOW)
                        .put(KeyStroke.getKeyStroke("F3"), "fnx");
                // Bound WHEN_IN_FOCUSED_WINDOW, so F3 reaches this panel wherever focus is in the
                // window. The isVisible check makes it do nothing while the panel is hidden.
                this.getActionMap().put("fnx", new AbstractAction () {
                                        @Override
                                        public void actionPerformed ( ActionEvent e    ) {
                                           if (FindPanelItem.this.isVisible()) {
                                        // Here this refers to the anonymous action, not the panel,
                                        // so the event source differs from the one used by the
                                        // button path.
                                        ActionEvent ae = new ActionEvent(this, 0, FIND_NEXT);
                        listener.actionPerformed(ae);
                                // Add the search to the drop down for next time
                                if (search_term.addTerm(getSearchTerm())) setRecentSearches();
                                            }
                                        }
                        });
                 // Shift+F3 mirrors F3 but asks for the previous match.
                 this.getInputMap(WHEN_IN_FOCUSED_WINDOW)
                        .put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.SHIFT_MASK), "fpr");
                this.getActionMap().put("fpr", new AbstractAction () {

                                        @Override
                                        public void actionPerformed ( ActionEvent e    ) {
                                            if (FindPanelItem.this.isVisible()) {
                                ActionEvent ae = new ActionEvent(this, 0, FIND_PREVIOUS);
                        listener.actionPerformed(ae);
                        // Add the search to the drop down for next time
                        if (search_term.addTerm(getSearchTerm())) setRecentSearches();
                                            }
                                        }
                        });

                // The cast requires the combo's editor to be a JTextComponent. Enter is bound
                // WHEN_FOCUSED on it, so it applies only while typing in the search field and
                // needs no visibility check.
                JTextComponent editor = (JTextComponent) search_term.getEditor().getEditorComponent();
                // Locally override enter to invoke find next or find previous actions
                editor.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("ENTER"), "fn");
                editor.getActionMap().put("fn",new AbstractAction () {
                    @Override
                    public void actionPerformed ( ActionEvent e    ) {
                                ActionEvent ae = new ActionEvent(this, 0, FIND_NEXT);
                                listener.actionPerformed(ae);
                        // Add the search to the drop down for next time
                        if (search_term.addTerm(getSearchTerm())) setRecentSearches();
                    }
                });
                // Shift+Enter searches backwards, following the same steps as Enter.
                editor.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_MASK), "fp");
                editor.getActionMap().put("fp",new AbstractAction () {
                    @Override
                    public void actionPerformed ( ActionEvent e    ) {
                                ActionEvent ae = new ActionEvent(this, 0, FIND_PREVIOUS);
                    listener.actionPerformed(ae);
                    // Add the search to the drop down for next time
                    if (search_term.addTerm(getSearchTerm())) setRecentSearches();
                    }
                });
        }
        /**
         * Overwrites the whole stored list with the current items.
         */
        private void setRecentSearches () {
            Preferences.userRoot().node(this.getClass().getName()).put("recent items", search_term.getAllItemsAsStringList());
        }
	
	public boolean getMatchCase() {
		return match_case.isSelected();
	}
        
        public boolean getMatchWord() {
            return match_word.isSelected();
        }
        
        public boolean getMatchRegex () {
            return match_regex.isSelected();
        }
	
	public String getSearchTerm() {
            // Reads the editor text, so a term that was typed but not yet added to the list is
            // still used.
            JTextComponent editor = (JTextComponent) search_term.getEditor().getEditorComponent();
            return editor.getText();
	}
	
        public void setSearchTerm (String t) {
		// Because the box is editable, t becomes the shown item even if it is not in the history
		// list.
		search_term.setSelectedItem(t);
	}
       

}
