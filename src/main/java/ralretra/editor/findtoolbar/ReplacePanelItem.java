/*
 * Builds the replace row: a label, a history combo box and replace and replace-all buttons. Each
 * button sends its command string to the listener given at construction; PopInPanelBar passes
 * itself. After each click, the typed replacement is added to the combo's history. When it is
 * added, the whole list is stored under "recent items" in a user Preferences node named after this
 * class, and the constructor restores the list from there.
 */
package ralretra.editor.findtoolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Panel holding the replace controls.
 */
public class ReplacePanelItem extends AbstractPopInPanel {
    
    JLabel title_label;
    FTBComboBox replace_term;
    JButton replace;
    JButton replace_all;

    public ReplacePanelItem(ActionListener listener) {
        super(listener);
        this.buildPanel();
        this.setActions();
        
        Preferences prefs = Preferences.userRoot().node(this.getClass().getName());
        String items = prefs.get( "recent items", "" );
        // An empty stored string means there is no history yet, so the combo is left as buildPanel
        // made it.
        if (!items.equals("")) {
            replace_term.setItemsFromStringList(items);
        }
    }

    @Override
    protected void buildPanel() {
        title_label = new JLabel("replace: ");
        replace_term = createComboBox();
        replace = createButton("replace");
        replace_all = createButton("replace all");
        createSpacer();
        add(title_label);
        createSpacer();
        add(replace_term);
        createSpacer();
        add(replace);
        createSpacer();
        add(replace_all);
    }

    @Override
    protected void setActions() {
        // The listener is notified before the term is recorded; the event's source is this row,
        // with id 0.
        replace.addActionListener(e -> {
            ActionEvent ae = new ActionEvent(this, 0, REPLACE);
            listener.actionPerformed(ae);
            
            // Preferences are written only when addTerm reports a change, so clicking again with a
            // known term stores nothing.
            if (replace_term.addTerm(getReplaceTerm()) ) {
                Preferences.userRoot().node(this.getClass().getName())
                        .put("recent items", replace_term.getAllItemsAsStringList());
            } 

        });
        
        replace_all.addActionListener(e -> {
            ActionEvent ae = new ActionEvent(this, 0, REPLACE_ALL);
            listener.actionPerformed(ae);
            
            if (replace_term.addTerm(getReplaceTerm()) ) {
                Preferences.userRoot().node(this.getClass().getName())
                        .put("recent items", replace_term.getAllItemsAsStringList());
            }

        });
    }

    @Override
    protected void installKeyboardShortcuts() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public String getReplaceTerm() {
        // Reading the editor's text instead of the selected item picks up text that is typed but
        // not yet committed; the cast needs the combo's editor component to be a JTextComponent.
        JTextComponent editor = (JTextComponent) replace_term.getEditor().getEditorComponent();

        return editor.getText();
    }
    
}
