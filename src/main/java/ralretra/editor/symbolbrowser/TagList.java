/*
 * Shows the tags of an attached editor in a themed JList backed by a SortedListModel. A
 * SymbolListener owned by the list turns document edits into TagEditContext values and passes them
 * back through updateSymbolList. That method adds, replaces or removes the matching entries and
 * then re-sorts the model. A selected entry goes back to the listener in raw form through
 * getTagToSearchFor.
 */
package ralretra.editor.symbolbrowser;

import ralretra.editor.editorpreferences.PrefsBundle;
import ralretra.themes.ThemeData;
import ralretra.themes.ThemeReader;

import java.io.IOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JList;

import org.json.simple.parser.ParseException;

/*
 * The TagList class provides a JList with features specific
 * to showing the tags in a Dscript File. After instantiating
 * a TagList object, call its subscribeToEditor method and
 * provide it with the DscriptTextEditor whose tags should
 * be listed.
 * 
 */
public class TagList<E> extends JList {

    /**
     * Holds display forms; the raw names passed in here are formatted by the model on each lookup.
     */
    private final SortedListModel symbolsModel;
    
    private final SymbolListener listener;

    public TagList() {
        setBorder(BorderFactory.createEmptyBorder());
        symbolsModel = new SortedListModel();
        setModel(symbolsModel);
        // The listener registers its selection handler on this list when it is built, so
        // selections move the editor once one is subscribed.
        listener = new SymbolListener(this);
        
        ThemeData td = getTheme();
        setBackground(td.getEditor_background());
        setForeground(td.getGui_text());
    }

    /**
     * A missing or unparsable theme falls back to a default ThemeData, so construction does not
     * fail.
     */
    private ThemeData getTheme() {
        PrefsBundle p = new PrefsBundle();
        ThemeData t;
        try {
            t = ThemeReader.getTheme(p.themeName);
        } catch (IOException ex) {
            // no theme exists
            t = new ThemeData();
        } catch (ParseException ex) {
            // invalid json file
            t = new ThemeData();
        }
        return t;
    }
        
    public void subscribeToEditor(Object e) {
        // clears the symbol list and subscribes to the editor
        listener.subscribeToEditor(e);
    }
    
    public void clearSymbolList() {
        symbolsModel.clear();
    }
    
    /**
     * Null means no change. A replace whose old name is not listed adds the new name, a remove of
     * an unlisted name and an insert of a listed one do nothing, and the list is re-sorted after
     * every non-null call, NO_EDIT included.
     */
    public void updateSymbolList(TagEditContext t) {
        if (t == null) {
            return;
        }
        switch (t.getEditType()) {
            case TagEditContext.EditType.REPLACE_TAG:
                int index = symbolsModel.indexOf(t.getOldTag());
                
                if (index != -1) {
                    symbolsModel.setElementAt(t.getNewTag(), t.getOldTag(), index);
                } else {
                    symbolsModel.addElement(t.getNewTag());
                }
                break;
            case TagEditContext.EditType.REMOVE_TAG:
                index = symbolsModel.indexOf(t.getOldTag());
                
                if (index != -1) {
                    symbolsModel.removeElement(t.getOldTag());
                }

                break;
            case TagEditContext.EditType.INSERT_TAG:
                index = symbolsModel.indexOf(t.getNewTag());
                
                if (index == -1) {
                    symbolsModel.addElement(t.getNewTag());
                }

                break;
        }
        
        symbolsModel.sort();
    }
    
    /**
     * Same rules as the single-context version, applied in order, with one sort at the end; null
     * is ignored.
     */
    public void updateSymbolList(List<TagEditContext> t) {
        if (t == null) {
            return;
        }
        
        for (TagEditContext tag : t) {
            switch (tag.getEditType()) {

                case TagEditContext.EditType.REPLACE_TAG:
                    int index = symbolsModel.indexOf(tag.getOldTag());
                    
                    if (index != -1) {
                        symbolsModel.setElementAt(tag.getNewTag(), tag.getOldTag(), index);
                    } else {

                        symbolsModel.addElement(tag.getNewTag());
                    }

                    break;

                case TagEditContext.EditType.REMOVE_TAG:
                    index = symbolsModel.indexOf(tag.getOldTag());
                    
                    if (index != -1) {
                        symbolsModel.removeElement(tag.getOldTag());
                    }

                    break;
                    
                case TagEditContext.EditType.INSERT_TAG:
                    index = symbolsModel.indexOf(tag.getNewTag());

                    if (index == -1) {
                        symbolsModel.addElement(tag.getNewTag());
                    }
                    break;

            }

        }

        symbolsModel.sort();
    }
    
    /**
     * Maps the selected display entry back to its raw text; the shown callers first check that a
     * value is selected.
     */
    public Object getTagToSearchFor() {
        return symbolsModel.getUnformatedVersionOfTag(this.getSelectedValue());
    }
    
}
