package ralretra.editor.tabbededitor;

import ralretra.editor.editorpreferences.PrefsBundle;
import ralretra.editor.texteditor.DscriptEditorScrollBox;
import ralretra.editor.texteditor.DscriptTextEditor;
import ralretra.texteditor.FontBundle;
import ralretra.themes.ThemeData;
import ralretra.themes.ThemeReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.Theme;
import org.json.simple.parser.ParseException;

/**
 * custom tab that contains the document to be edited. this component consists of
 * a text editor inside a scroll box, styled from the user's preferences
 */
class EditorTab extends JPanel {
    /**
     * the text editor for this tab
     */
    private DscriptTextEditor ed;
    /**
     * editor scroll box
     */
    private DscriptEditorScrollBox sb;
    /**
     * path to the file
     */
    private String file;
    /**
     * stores the details of this tab
     */
    private DocumentDeails dtab;
    
    /**
     * creates the editor component with line numbers and code folding
     @param dtab the details for this tab, including the document that will be used in the editor
     */
    public EditorTab(DocumentDeails dtab) {
        super(new BorderLayout());
        this.dtab = dtab;
        // The path is kept separately from the details for quick lookups.
        file = this.dtab.getFullPathToFile();
        setBorder(null);
        configEditor();
    }
    /**
     * configures a new editor to be used for the newely opened tab
     */
    private void configEditor() {
        // The panel has not been laid out yet, so both sizes are 0 here; the BorderLayout sizes
        // the editor later.
        ed = new DscriptTextEditor(this.getWidth(), this.getHeight());
        ed.setBorder(null);
        ed.setDocument(dtab.getDocumentForTab());
        // The style applies to the document now in the editor, so it must come after setDocument.
        ed.setSyntaxEditingStyle(dtab.getStyle());
        // The scroll box must exist before setFont and applyPrefs, because both use its gutter.
        configScrollBox();
        PrefsBundle p = new PrefsBundle();
        
        FontBundle bundle = new FontBundle(p.font_name, p.font_size);
        // setFont loads the theme first and then sets the font, so the preferred font replaces any
        // font the theme brings.
        setFont(bundle);
        applyPrefs(p);
        // Tab width is fixed at 4 columns and does not come from the preferences.
        ed.setTabSize(4);
    }
    /**
     * wraps the editor in a scroll box and adds it to this tab
     */
    private void configScrollBox() {
        sb = new DscriptEditorScrollBox(ed);
        sb.setBorder(BorderFactory.createEmptyBorder());
        // Only the 7 pixel thickness matters; the scroll pane layout sets the bar length.
        sb.getVerticalScrollBar().setPreferredSize(new Dimension(7, Integer.MAX_VALUE));
        sb.getHorizontalScrollBar().setPreferredSize(new Dimension(Integer.MAX_VALUE, 7));
        // This border replaces the one set above and leaves a single 1 pixel black line along the
        // top.
        sb.setBorder(BorderFactory.createMatteBorder(1,0,0,0, Color.BLACK));
        add(sb);
    }
    /**
     * returns the text from the tab
     @return returns the text from the tab in a string
     */
    public String getTabText() {
        return ed.getDocumentText();
    }
    /**
     * returns the editor for this tab, to be extracted from its scroll box
     @return the editor to manipulate the content of the document in the tab
     */
    public DscriptTextEditor getEditor() {
        return ed;
    }
    /**
     * returns the path to the file on file system
     @return the path for this tab to the file on disk
     */
    public String getFilePath() {
        return file;
    }
    /**
     * applies the current theme, then sets the font of the editor and of the
     * line numbers in the gutter
     @param fb the font and font size to be used by the editor
     */
    public void setFont(FontBundle fb) {
        // Every font change reloads the theme named in the current preferences.
        setTheme();
        ed.setSchemeFont(fb);
        sb.getGutter().setLineNumberFont(fb.getPlane());
        sb.revalidate();
        // Refreshes the scroll box so the gutter reflects the new line number font.
        sb.updateUI();
    }
    /**
     * sets the theme to be used for this editor
     */
    private void setTheme() {
        ThemeData td;
        try {
            td = ThemeReader.getTheme(new PrefsBundle().themeName);
        } catch (IOException | ParseException ex) {
            // If the theme cannot be read, the default ThemeData is used.
            td = new ThemeData();
        }
        Theme thm;
        try {
            // If the editor theme fails to load, the error is logged and the editor keeps its
            // current colors.
            thm = Theme.load(td.getEditorTheme());
            thm.apply(ed);
        } catch (IOException ex) {
            Logger.getLogger(EditorTab.class.getName()).log(Level.SEVERE, null, ex);
        }
        ed.revalidate();      
    }  
    /**
     * shows or hides the line numbers that hangs of the left of the editor
     @param ln sets the lines numbers display and can be set to true or false
     */
    public void setLineNumbers(boolean ln) {
        sb.setLineNumbersEnabled(ln);
    }
    /**
     * enables or disables code folding and its indicator in the gutter
     @param fold if set to true enables code folding if set to false removes code foding
     */
    public void setCodeFolding(boolean fold) {
        if(fold) {
            sb.getGutter().setFoldIndicatorEnabled(true);
            ed.setCodeFoldingEnabled(true);
        } else {
            sb.getGutter().setFoldIndicatorEnabled(false);
            ed.setCodeFoldingEnabled(false);
        }
    }
    /**
     * enables or disables the margin line
     @param marg set to true if the margin line should be displayed false if not
     */
    public void setMarginLineVisible(boolean marg) {
        ed.setMarginLineEnabled(marg);
    }
    /**
     * shows or hides the end of line markers
     @param ends the line ends characters, false indicates they'll be invisible
     */
    public void setLineEndsVisible(boolean ends) {
        ed.setEOLMarkersVisible(ends);
    }
    /**
     * sets whether the blinking cusor should blink or remain constant
     @param blink dictates whether or not the caret blinks or not
     */
    public void setCursorBlink(boolean blink) {
        if(blink) {
            // Blinks every 300 ms; a rate of 0 makes the caret stay solid.
            ed.getCaret().setBlinkRate(300);
        } else {
            ed.getCaret().setBlinkRate(0);
        }
    }  
    /**
     * colors the entire line color the cursor is on
     @param ln if set to true enables current line color of cursor
     */
    public void highlightCurrentLine(boolean ln) {
        ed.setHighlightCurrentLine(ln);
    }
    /**
     * applies the user's preferences
     @param b object containing all the user prefs
     */
    public void applyPrefs(PrefsBundle b) {
        setCursorBlink(b.blink);
        ed.setCaretStyle(b.caratStyle);
        setLineNumbers(b.lineNumbers);
        setCodeFolding(b.folding);
        setMarginLineVisible(b.marginLine);
        setLineEndsVisible(b.showLineEnds);
        highlightCurrentLine(b.highlighLine);
    }
    /**
     * returns the scroll tab for this editor
     @return the instance of the scroll box
     */
    public DscriptEditorScrollBox getSb() {
        return sb;
    }
}
