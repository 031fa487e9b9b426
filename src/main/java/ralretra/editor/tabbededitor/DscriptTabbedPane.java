package ralretra.editor.tabbededitor;

import ralretra.editor.editorpreferences.PrefsBundle;
import ralretra.editor.texteditor.DscriptEditorScrollBox;
import ralretra.editor.texteditor.DscriptTextEditor;
import ralretra.texteditor.FontBundle;
import ralretra.themes.ThemeData;
import ralretra.themes.ThemeReader;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

import org.apache.commons.io.FilenameUtils;
import org.json.simple.parser.ParseException;

/**
 * Custom JTabbedPane holding editor tabs and image tabs. Each tab has a custom
 * tab component which can contain a save icon if the tab has unsaved changes
 * and a 'x' style button for closing the tab. The close button finds the index
 * of its tab when it is clicked
 */
public class DscriptTabbedPane extends JTabbedPane {
    /**
     * the callback used when a tab with unsaved changes is closed
     */
    private ActionListener saveCallback;
    /**
     * constructor
     */
    public DscriptTabbedPane() {
        // A failed theme read is printed and replaced by the default ThemeData.
        PrefsBundle p = new PrefsBundle();
        ThemeData td;
        try {
            td = ThemeReader.getTheme(p.themeName);
        } catch (IOException | ParseException ex) {
            ex.printStackTrace();
            td = new ThemeData();
        }
        setBackground(td.getGui_background());
        setBorder(BorderFactory.createEmptyBorder());
    }
    /**
     * adds the tab to this tabbed pane, the tab will have the file name as its title.
     * If the file is already open its tab is selected instead
     @param details the details for this tab
     */
    public void addDocumentTab(DocumentDeails details) {
        // Paths are compared as exact strings, so the same file reached through a differently
        // written path opens a second tab.
        if(!isFileAlreadyOpen(details.getFullPathToFile())) {
            openEditorTab(details);
        } else {
            gotoThisFilesTab(details.getFullPathToFile());
        }
    }
    /**
     * adds an image to this tabbed pane, if the image at this location is not
     * already open as a tab
     @param img the absolute path to the image to open as a tab
     */
    public void addImageTab(String img) {
        if(!isFileAlreadyOpen(img)) {
            openImageTab(img);
        } else {
            gotoThisFilesTab(img);
        }
    }
    /**
     * this action listener is called when the close button of a tab with unsaved
     * changes is clicked, the event will return a ActionEvent e where e.getid() will
     * be an integer of the index of the tab where the close button was clicked,
     * eg: tabbedPane.indexOfTabComponent(Component). The event will also return
     * the full path to the document in that tabs ActionCommand. The user must implement
     * saving the file
     * @param l the action listener callback
     */
    public void addSaveCallback(ActionListener l) {
        saveCallback = l;
    }
    /**
     * adds a new tab for the document in details, the EditorTab consists of a scroll box
     * with an RSyntacTextArea inside
     @param details the details for this tab
     */
    private void openEditorTab(DocumentDeails details) {
        EditorTab editor_tab = new EditorTab(details);
        // Read before addTab, which appends, so this is the index the new tab gets.
        int lngth = getTabCount();
        addTab(details.getTitileOfTab(), editor_tab);
        setTabComponentAt(lngth, createTab(details.getTitileOfTab(), true));
        ((CloseableTab)getTabComponentAt(lngth)).setDocumentSaveListener(editor_tab.getEditor().getDocument());
        setSelectedIndex(lngth);
    }
    /**
     * opens a image as a new tab, image must be a png, gif, jpg etc
     @param img the absolute path to the image to open as a tab
     */
    private void openImageTab(String img) {
        ImageTab itab = new ImageTab(img);
        int lngth = getTabCount();
        addTab(FilenameUtils.getName(img), itab);
        // Image tabs are made saveable, but no document listener is attached, so their indicator
        // is never shown by edits.
        setTabComponentAt(lngth, createTab(FilenameUtils.getName(img), true));
        setSelectedIndex(lngth);
    }
    /**
     * if the file is already open this method will goto the tab with that file
     @param file full path to the file in a document tab
     */
    public void gotoThisFilesTab(String file) {
        int tabs = getTabCount();
        // The loop does not stop at a match; if a path appears in several tabs, the last one is
        // selected.
        for(int index = 0; index < tabs; index++) {
            Component c = getComponentAt(index);
            if(c instanceof EditorTab || c instanceof ImageTab) {
                if(file.equals(getPathToFileForTabAtIndex(index))) {
                    setSelectedIndex(index);
                }
            }
        }
    }
    /**
     * creates a tab with a save icon displayed to the left of the tab text
     * and a 'x' like button that attaches an action to close that tab
     @param name the text on the tab
     @param saveable boolean, true if the tab has the ability to dispaly the save icon for unsaved changes
     @return custome tab 
     */
    private CloseableTab createTab(String name, boolean saveable) {
        CloseableTab t = new CloseableTab(name, saveable);
        t.setCloseAction((ActionEvent evt) -> {
            // The source is the CloseableTab, so the index is looked up at click time and stays
            // correct after other tabs have been removed. It is -1 if this tab is already gone.
            int index = indexOfTabComponent((Component)evt.getSource());
            if (index > -1) {
                // A tab with unsaved changes is not removed here. The callback gets the tab index
                // as the event id and the file path as the command, and must close the tab itself.
                if(getSaveStateForTAbAtIndex(index)) {
                    ActionEvent ae = new ActionEvent(DscriptTabbedPane.this, index, getPathToFileForTabAtIndex(index));
                    saveCallback.actionPerformed(ae);
                } else {
                    removeTabAt(index);
                }
            }
        });
        return t;
    }
    /**
     * get the text from the currently selected tab if that tab is an EditorTab.
     * If this method returns null you know that's not an EditorTab
     * @return the text from the selected tab or null if it is not an editor tab
     */
    public String getTextFromSelectedTab() {
        if(getSelectedComponent() instanceof EditorTab) {
            EditorTab tc = (EditorTab)getSelectedComponent();
            return tc.getTabText();
        }
        return null;
    }
    /**
     * inserts an element into the editor of the current tab, eg: <label>.
     * Nothing happens if the currently active tab is not an editor tab
     @param element the dscript or html tag to insert, eg <label>
     */
    public void insertElementIntoActiveTab(String element) {
        if(getSelectedComponent() instanceof EditorTab) {
            EditorTab tc = (EditorTab)getSelectedComponent();
            tc.getEditor().insertTypeOfElement(element);
        }
    }
    /**
     * comments the selected lines of text in the active tab
     */
    public void commentSelectedTextInActiveTab() {
        if(getSelectedComponent() instanceof EditorTab) {
            EditorTab tc = (EditorTab)getSelectedComponent();
            tc.getEditor().commentSelectedText();
        }
    }
    /**
     * uncomments the selected lines of text in the active tab
     */
    public void uncommentSelectedTextInActiveTab() {
        if(getSelectedComponent() instanceof EditorTab) {
            EditorTab tc = (EditorTab)getSelectedComponent();
            tc.getEditor().unCommentSelectedText();
        }
    }
    /**
     * performs an undo of the last action in the currently active tab
     */
    public void undoLastActionInSelectedTab() {
        if(getSelectedComponent() instanceof EditorTab) {
            EditorTab tc = (EditorTab)getSelectedComponent();
            tc.getEditor().undoLastAction();
        }
    }
    /**
     * performs a redo of the last action in the currently active tab
     */
    public void redoLastActionInSelectedTab() {
        if(getSelectedComponent() instanceof EditorTab) {
            EditorTab tc = (EditorTab)getSelectedComponent();
            tc.getEditor().redoLastAction();
        }
    }
    /**
     * moves the cursor to the specified line number
     @param line jumps the cursor to this line number
     */
    public void gotoLineInSelectedTab(long line) {
        if(getSelectedComponent() instanceof EditorTab) {
            EditorTab tc = (EditorTab)getSelectedComponent();
            tc.getEditor().gotoLine(line);
        }
    }
    /**
     * obtains the text highlighted in the document of the currently active tab
     * @return the highlighted text
     */
    public String getSelectedTextInSelectedTab() {
        if(getSelectedComponent() instanceof EditorTab) {
            EditorTab tc = (EditorTab)getSelectedComponent();
            return tc.getEditor().getSelectedText();
        }
        return null;
    }
    /**
     * gets the text editor that is present in the scroll of the selected tab
     * @return the current editor of the selected tab, or null if it is not an editor tab
     */
    public DscriptTextEditor getEditorForSelectedTab() {
        if(getSelectedComponent() instanceof EditorTab) {
            EditorTab tc = (EditorTab)getSelectedComponent();
            return tc.getEditor();
        }
        return null;
    }
    /**
     * returns the path to the file of the currently selected tab, or null if no
     * tab is selected
     @return the path to the currently selected tab
     */
    public String getPathToFileForCurrentTab() {
        if(getSelectedComponent() instanceof EditorTab) {
            EditorTab tc = (EditorTab)getSelectedComponent();
            if(tc == null) {
                return null;
            }
            return tc.getFilePath();
        }
        // Any selected tab that is not an editor tab is treated as an ImageTab. With no tabs,
        // getSelectedComponent gives null and null is returned.
        ImageTab tc = (ImageTab) getSelectedComponent();
        if(tc == null) {
            return null;
        }
        return tc.getPathForTab();
        
    }   
    /**
     * clears the save indicator for the selected tab, this method should only
     * be called after the user has saved a tabs file
     */
    public void clearSaveIndicatorForThisTab() {
        // Tab components are always CloseableTab, because both open methods set them through
        // createTab.
        CloseableTab tb = (CloseableTab)getTabComponentAt(getSelectedIndex());
        tb.clearSaveIndicator();
    }
    /**
     * returns the text in the tab at the specified index
     @param index the tab number
     @return the text in the tab at the specified index
     */
    public String getTextForTabAtIndex(int index) {
        if(getComponentAt(index) instanceof EditorTab) {
            Component tc = getComponentAt(index);
            return ((EditorTab)tc).getTabText();
        }
        return null;
    }
    /**
     * returns the path to a file based on a tab index
     @param index the index for the tab
     @return the full path to the file that is in the tab at this index
     */
    public String getPathToFileForTabAtIndex(int index) {
        if(getComponentAt(index) instanceof EditorTab) {
            EditorTab tc = (EditorTab)getComponentAt(index);
            return tc.getFilePath();
        }
        // Every non-editor tab is assumed to be an ImageTab.
        ImageTab tc = (ImageTab) getComponentAt(index);
        return tc.getPathForTab();
    }
    /**
     * clears the save indicator by hiding it
     @param index the index of the tab to clear its save indicator
     */
    public void clearSaveIndicatorForTabAtIndex(int index) {
        CloseableTab tc = (CloseableTab)getTabComponentAt(index);
        tc.clearSaveIndicator();
    }
    /**
     * returns the save state for a tab by querying its tab component
     @param index the tab to query
     @return true if the the tab has its save indicator visible, false if not
     */
    public boolean getSaveStateForTAbAtIndex(int index) {
        // A tab without a tab component counts as having no unsaved changes.
        CloseableTab tc = (CloseableTab) getTabComponentAt(index);
        if(tc == null) {
            return false;
        }
        return tc.getSaveState();
    }
    /**
     * return the state of the save indicator for a selected tab
     @return true if the tab's save indicator is visible, false if not
     */
    public boolean getSaveStaeForSelectedTab() {
        CloseableTab tc = (CloseableTab) getTabComponentAt(getSelectedIndex());
        return tc.getSaveState();
    }
    /**
     * checks to see if the file is already open in an editor or image tab
     @param file full path to the file to check if its already a opened tab
     @return true if the file is already opened as a tab, false if not
     */
    public boolean isFileAlreadyOpen(String file) {
        // Exact string match on the path, for both editor and image tabs.
        int tabs = getTabCount();
        for(int index = 0; index < tabs; index++) {
            Component c = getComponentAt(index);
            if(c instanceof EditorTab) {
                if(file.equals(getPathToFileForTabAtIndex(index))) {
                    return true;
                }
            } else if(c instanceof ImageTab) {
                if(file.equals(getPathToFileForTabAtIndex(index))) {
                    return true;
                }                
            }
        }
        return false;
    }
    /**
     * sets the font for all editors, this method is used after user changes
     * their prefernecs for font and size of the editor
     @param fb the new font and font size
     */
    public void setFontForAllEditors(FontBundle fb) {
        int tabs = getTabCount();
        if(tabs == 0) { // if there are no tabds
            return;
        }
        for(int index = 0; index < tabs; index++) {
            Component c = getComponentAt(index);
            if(c instanceof EditorTab) {
                ((EditorTab)c).setFont(fb);
            }
        }
    }
    /**
     * if the file is currently open in an editor tab, this method will close that tab
     @param file the path to the file in a tab to close the tab for that file
     */
    public void closeFileIfOpen(String file) { 
        int tabs = getTabCount();
        // Only editor tabs are closed; image tabs with the same path stay open. Returning right
        // after removal keeps the loop from using the count taken before the tab was removed.
        for(int index = 0; index < tabs; index++) {
            Component c = getComponentAt(index);
            if(c instanceof EditorTab) {
                if(file.equals(getPathToFileForTabAtIndex(index))) {
                    removeTabAt(index);
                    return;
                }                
            }
        }        
    }
    /**
     * returns all tab components as paths to the file which that component represents. If
     * a path returned is null the tab is neither an editor tab nor an image tab
     @return a String[] of paths to all tabs in the tabbed pane
     */
    public String[] getOpenTabs() {
        int tabs = getTabCount();
        // Array positions match tab indices; entries for tabs that are neither editor nor image
        // tabs stay null.
        String[] editors = new String[tabs];
        for(int index = 0; index < tabs; index++) {
            Component c = getComponentAt(index);
            if(c instanceof EditorTab) {
                editors[index] = ((EditorTab)c).getFilePath();
            } else {
                if(c instanceof ImageTab) {
                    editors[index] = ((ImageTab)c).getPathForTab();
                }
            }
        }        
        return editors;        
    }
    /**
     * returns an int[] of current caret positions for each editor tab 
     @return the caret position per tab, 0 for tabs that are not editor tabs
     */
    public int[] getOpenCursorPositions() {
        int tabs = getTabCount();
        // Entries for non-editor tabs keep the default 0.
        int[] editors = new int[tabs];
        for(int index = 0; index < tabs; index++) {
            Component c = getComponentAt(index);
            if(c instanceof EditorTab) {
                editors[index] = ((EditorTab)c).getEditor().getCaretPosition();
            }
        }        
        return editors;         
    }
    /**
     * returns the file path of the currently selected editor tab
     @return the file path of the selected tab, or null if it is not an editor tab
     */
    public String getTitleOfSelectedTab() {
        // Returns the full path, not the file name shown on the tab.
        if(getSelectedComponent() instanceof EditorTab) {
            EditorTab tc = (EditorTab)getSelectedComponent();
            return tc.getFilePath();
        }
        return null;
    }
    /**
     * closes all the currently open tabs
     */
    public void closeAll() {
        int tabs = getTabCount();
        for(int x = 0; x < tabs; x++) {
            // Removes every tab regardless of unsaved changes and never calls the save callback;
            // the indicators are simply hidden first.
            clearSaveIndicatorForTabAtIndex(x);
        }
        // Iterates over a snapshot, because removing tabs while indexing by position would shift
        // the remaining indices.
        for(Object tab : getTabObjects()) {
            remove((Component)tab);
        }
    }
    /**
     * returns an Object[] of all the currently open tab components
     @return all the tabs as and object
     */
    private Object[] getTabObjects() {
        int tabs = getTabCount();
        Object[] editors = new Object[tabs];
        for(int index = 0; index < tabs; index++) {
            editors[index] = getComponentAt(index);
        }
        return editors; 
    }
    /**
     * gets the editor Object for a given tab
     @param index the index of the tab to get its editor
     @return the editor at the given tab index
     */
    public DscriptTextEditor getEditorForTabAtIndex(int index) {
        if(index >= getTabCount()) {
            return null;
        }
        if(getComponentAt(index) instanceof EditorTab) {
            EditorTab tc = (EditorTab)getComponentAt(index);
            return tc.getEditor();
        }
        return null;
    }
    /**
     * obtains the scroll box that this tab relies on to provide the scolling 
     * functionality to this editor
     @param index the index of the scroll object to obtain
     @return the editor scroll tab
     */
    public DscriptEditorScrollBox getScrollForTabAtIndex(int index) {
        if(index >= getTabCount()) {
            return null;
        }
        if(getComponentAt(index) instanceof EditorTab) {
            EditorTab tc = (EditorTab)getComponentAt(index);
            return tc.getSb();
        }
        return null;
    }
}
