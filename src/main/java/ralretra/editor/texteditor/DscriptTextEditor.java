/*
 * Extends the syntax text area with editing helpers for script source. A context-menu submenu and
 * a shortcut-triggered popup both pass an action command string into insertTypeOfElement, which
 * inserts a snippet after the caret's line and puts the caret where input goes. Other helpers add
 * or remove ';' line comments over the selected lines, replace or append whole-document text,
 * apply a font bundle to the syntax styles, set the caret style by name, and jump to a line or tag
 * offset, centring it in the enclosing viewport. A document listener keeps an edit flag that any
 * change sets and only clearEditFlag resets.
 */
package ralretra.editor.texteditor;

import ralretra.editor.symbolbrowser.TagSearchContext;
import ralretra.texteditor.FontBundle;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

import org.apache.commons.lang3.StringUtils;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Style;
import org.fife.ui.rsyntaxtextarea.SyntaxScheme;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rtextarea.CaretStyle;

public class DscriptTextEditor extends RSyntaxTextArea {

    /**
     * Listener added to the document in both constructors; it backs isEditFlag and clearEditFlag.
     */
    private final MiniEditListener mel = new MiniEditListener();

    /**
     * Keyboard-shown copy of the Insert menu; its items call insertTypeOfElement with their action
     * command, the same route the context-menu submenu takes.
     */
    private final InsertPopUp ipu;

    /**
     * Sized constructor; unlike the no-argument one it also turns on tab emulation and clears the
     * tooltip supplier.
     */
    public DscriptTextEditor(int width, int height) {
        super(width, height);
        getDocument().addDocumentListener(mel);
        JPopupMenu pm = getPopupMenu();
        // Removes the component at index 10 of the library's default context menu before the
        // Insert submenu is appended at the end, so the index depends on that menu's item order.
        pm.remove(10);
        pm.add(new InsertMenuItem(e -> insertTypeOfElement(e.getActionCommand())));
        ipu = new InsertPopUp((ActionEvent e) -> {
            insertTypeOfElement(e.getActionCommand());
        });
        // The menu shortcut mask is Ctrl on most platforms and Command on macOS, so the popup
        // opens with that key plus I.
        int MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_I, MASK), "insertPopup");
        getActionMap().put("insertPopup", new ShowInsertPopupAction());
        // The Tab key inserts spaces instead of a tab character, in this constructor only.
        setTabsEmulated(true);
        setToolTipSupplier(null);
    }

    public DscriptTextEditor() {
        super();
        getDocument().addDocumentListener(mel);
        JPopupMenu pm = getPopupMenu();
        pm.remove(10);
        pm.add(new InsertMenuItem(e -> insertTypeOfElement(e.getActionCommand())));
        ipu = new InsertPopUp((ActionEvent e) -> {
            insertTypeOfElement(e.getActionCommand());
        });
        int MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_I, MASK), "insertPopup");
        getActionMap().put("insertPopup", new ShowInsertPopupAction());
    }

    /**
     * Every style first gets the plain font, then the comment token styles get italic and reserved
     * words bold, so these later assignments win. The edited clone is installed with
     * setSyntaxScheme, and the area's base font is set as well.
     */
    public void setSchemeFont(FontBundle bundle) {
        SyntaxScheme ss = getSyntaxScheme();
        ss = (SyntaxScheme) ss.clone();
        for (Style st : ss.getStyles()) {
            st.font = bundle.getPlane();
        }
        ss.getStyle(Token.COMMENT_EOL).font = bundle.getItalic();
        ss.getStyle(Token.COMMENT_DOCUMENTATION).font = bundle.getItalic();
        ss.getStyle(Token.COMMENT_MULTILINE).font = bundle.getItalic();
        ss.getStyle(Token.COMMENT_MARKUP).font = bundle.getItalic();
        ss.getStyle(Token.COMMENT_KEYWORD).font = bundle.getItalic();
        ss.getStyle(Token.RESERVED_WORD).font = bundle.getBold();
        setSyntaxScheme(ss);
        setFont(bundle.getPlane());
        revalidate();
    }

    /**
     * Inserts the snippet named by an action command after the caret's line. tabs becomes that
     * line's indentation, which prefixes the lines of the structured snippets. los is where the
     * snippet goes, and cos keeps the line-end offset from before any newline is added; the
     * indented cases use cos to place the caret.
     */
    public void insertTypeOfElement(String element) {
        int los = getLineEndOffsetOfCurrentLine();
        int cos = los;
        String tabs = "";
        int line = getCaretLineNumber();
        try {
            // Reads the whole caret line, including its line break when it has one.
            String s = getText(getLineStartOffset(line), getLineEndOffset(line) - getLineStartOffset(line));
            // A whitespace-only line counts wholly as indentation, line break included.
            if (s.trim().length() == 0) {
                tabs = s;
            } else {
                // For other lines this is everything before the first non-whitespace character;
                // for example "\t\tx = 1\n" gives "\t\t".
                tabs = s.substring(0, s.indexOf(s.trim()));
            }
            // A newline is inserted at los, and los is moved past it, unless tabs ends in a line
            // break. Only a whitespace-only line that has a break gives that, so the snippet
            // always starts on a fresh line.
            if (!tabs.endsWith("\n")) {
                insert("\n", los);
                los++;
            }
            // Drops the trailing line break so that tabs holds only indentation.
            tabs = StringUtils.chomp(tabs);

        } catch (BadLocationException ex) {
            // If reading the line fails, nothing is inserted.
            return;
        }
        // Command strings must match those set by InsertMenuItem and InsertPopUp; an unmatched one
        // inserts nothing beyond the newline above.
        switch (element) {
            case "thread":
                insert("thread ()\nendthread\n\n", los);
                // The caret goes after "thread ", before the parentheses, where the name is typed.
                // The function cases below do the same with offsets 9, 14 and 15, their prefix
                // lengths.
                setCaretPosition(los + 7);
                break;
            case "function":
                insert("function ()\nendfunction\n\n", los);
                setCaretPosition(los + 9);
                break;
            case "function int8":
                insert("function int8 ()\n\treturn\nendfunction\n\n", los);
                setCaretPosition(los + 14);
                break;
            case "function int16":
                insert("function int16 ()\n\treturn\nendfunction\n\n", los);
                setCaretPosition(los + 15);
                break;
            case "function int32":
                insert("function int32 ()\n\treturn\nendfunction\n\n", los);
                setCaretPosition(los + 15);
                break;
            case "if statement":
                insert(tabs + "if  then\n" + tabs + "endif\n" + tabs + "\n", los);
                // With a newline inserted, los is cos + 1. For tabs "\t" the caret is cos + 5 =
                // los + 4, between the two spaces after "if", where the condition goes.
                setCaretPosition(cos + 4 + tabs.length());
                break;
            case "if else statement":
                insert(tabs + "if  then\n" + tabs + "else\n" + tabs + "endif\n" + tabs + "\n", los);
                setCaretPosition(cos + 4 + tabs.length());
                break;
            case "select":
                insert(tabs + "select \n" + tabs + "\tcase\n" + tabs + "\tcase\n" + tabs + "\telse\n" + tabs + "endselect\n" + tabs + "\n", los);
                // With a newline inserted, the caret lands right after "select ", at los +
                // tabs.length() + 7.
                setCaretPosition(cos + 8 + tabs.length());
                break;
            case "for":
                insert(tabs + "for  to\n" + tabs + "next\n" + tabs + "\n", los);
                // The caret likewise lands between the two spaces after "for".
                setCaretPosition(cos + 5 + tabs.length());
                break;
            case "do":
                insert(tabs + "do\n" + tabs + "loop while \n" + tabs + "\n", los);
                // The indentation appears twice before the caret. The prefix tabs + "do\n" + tabs
                // + "loop while " is 2 * tabs.length() + 14 characters, and cos + 15 = los + 14.
                setCaretPosition(cos + 15 + (tabs.length() * 2));
                break;
            case "red":
                insert(tabs + "digitalport RedLed 35\n\n", los);
                // These offsets are the declaration's length plus its newline, 21 + 1 for the red
                // line. With empty tabs the caret starts the blank line after the declaration;
                // with indentation it falls short of that by tabs.length().
                setCaretPosition(los + 22);
                break;
            case "green":
                insert(tabs + "digitalport GreenLed 34\n\n", los);
                setCaretPosition(los + 24);
                break;
            case "blue":
                insert(tabs + "digitalport BlueLed 33\n\n", los);
                setCaretPosition(los + 23);
                break;
        }
    }

    private class ShowInsertPopupAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Shows the popup below the caret and preselects its first item.
            try {
                java.awt.geom.Rectangle2D caret = modelToView2D(getCaretPosition());
                ipu.show(DscriptTextEditor.this, (int) caret.getX(), (int) caret.getMaxY());
            } catch (BadLocationException ex) {
                // A caret position that cannot be mapped leaves the popup hidden and skips the
                // selection.
                return;
            }
            ipu.selectTopItem();
        }

    }

    /**
     * Moves the caret to the tag's document offset and centres that line at once. Stepping back
     * one and forward one leaves the caret where it was. It needs an offset of at least 1, since a
     * negative caret position is rejected with an exception.
     */
    public void gotoTag(TagSearchContext ct) {

        setCaretPosition(ct.getOffset());
        centerOnLine();
        setCaretPosition(getCaretPosition() - 1);
        setCaretPosition(getCaretPosition() + 1);

    }

    /**
     * Prefixes ';' to every line the selection touches, whole lines even when the selection starts
     * or ends mid-line, then selects the result without its final newline.
     */
    public void commentSelectedText() {
        int start = getSelectionStart();
        int end = getSelectionEnd();

        // The caret is moved only to find the line bounds of the selection's start and end; select
        // below sets the range afterwards.
        setCaretPosition(start);
        int lineStart = getLineStartOffsetOfCurrentLine();

        setCaretPosition(end);
        int lineEnd = getLineEndOffsetOfCurrentLine();

        select(lineStart, lineEnd);

        String text = "";

        // An empty line gives no selected text, and is read as an empty one.
        for (String line : StringUtils.defaultString(getSelectedText()).split("\n")) {
            // For example, the lines "a" and "b" give ";a\n;b\n". split drops trailing empty
            // strings, and every line gets a newline, so a last document line without one gains a
            // line break.
            text = text + ";" + line + "\n";
        }

        replaceRange(text, lineStart, lineEnd);
        select(lineStart, lineStart + text.length() - 1);

    }

    /**
     * Reverses commentSelectedText over the same whole-line range. It removes one ';' only where
     * it is the very first character, so ";;x" becomes ";x" and "  ;x" is left as is.
     */
    public void unCommentSelectedText() {
        int start = getSelectionStart();
        int end = getSelectionEnd();

        setCaretPosition(start);
        int lineStart = getLineStartOffsetOfCurrentLine();

        setCaretPosition(end);
        int lineEnd = getLineEndOffsetOfCurrentLine();

        select(lineStart, lineEnd);

        String text = "";

        for (String ln : StringUtils.defaultString(getSelectedText()).split("\n")) {
            if (ln.startsWith(";")) {
                ln = ln.substring(1);
            }
            text = text + ln + "\n";
        }

        replaceRange(text, lineStart, lineEnd);
        select(lineStart, lineStart + text.length() - 1);

    }

    /**
     * Returns the whole document text, or null after logging if it cannot be read.
     */
    public String getDocumentText() {

        try {
            return getDocument().getText(0, this.getDocument().getLength());
        } catch (BadLocationException ex) {
            Logger.getLogger(DscriptTextEditor.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Both the removal and the insertion fire document events, so the edit flag is set afterwards
     * unless clearEditFlag is called.
     */
    public void setDocumentText(String text) {
        clearDocumentText();
        try {
            getDocument().insertString(0, text, null);
        } catch (BadLocationException ex) {
            Logger.getLogger(DscriptTextEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void clearDocumentText() {
        try {
            getDocument().remove(0, getDocument().getLength());
        } catch (BadLocationException ex) {
            Logger.getLogger(DscriptTextEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Inserts at the current document length, after all existing text.
     */
    public void appendToDocumentText(String text) {

        try {
            getDocument().insertString(getDocument().getLength(), text, null);
        } catch (BadLocationException ex) {
            Logger.getLogger(DscriptTextEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sets the insert caret to the style named in the preferences.
     */
    public void setCaretStyle(String style) {
        // An unrecognised style name leaves the caret unchanged.
        switch(style){
            // Only the insert-mode caret is changed; overwrite mode keeps its style.
            case "Vertical line":
                setCaretStyle(INSERT_MODE, CaretStyle.VERTICAL_LINE_STYLE);
                break;
            case "Underline":
                setCaretStyle(INSERT_MODE, CaretStyle.UNDERLINE_STYLE);
                break;
            case "Block":
                setCaretStyle(INSERT_MODE, CaretStyle.BLOCK_STYLE);
                break;
            case "Block border":
                setCaretStyle(INSERT_MODE, CaretStyle.BLOCK_BORDER_STYLE);
                break;
            case "Thick vertical line":
                setCaretStyle(INSERT_MODE, CaretStyle.THICK_VERTICAL_LINE_STYLE);
                break;
            default:
                break;
        }
    }

    public void gotoLine(long line) {
        Element root = getDocument().getDefaultRootElement();
        line = Math.max(line, 1);
        line = Math.min(line, root.getElementCount());
        int startOfLineOffset = root.getElement((int) line - 1).getStartOffset();
        setCaretPosition(startOfLineOffset);
        // Centred after the pending layout, so a tab opened in the same event has its size.
        SwingUtilities.invokeLater(this::centerOnLine);
    }

    private void centerOnLine() {

        // Centring needs an enclosing viewport; without one the method returns and does nothing.
        Container container = SwingUtilities.getAncestorOfClass(JViewport.class, this);
        if (container == null) {
            return;
        }

        try {
            Rectangle r = modelToView(this.getCaretPosition());
            JViewport viewport = (JViewport) container;
            int extentHeight = viewport.getExtentSize().height;
            int viewHeight = viewport.getViewSize().height;

            // Puts the caret's line mid-view. With an extent height of 400 and a caret line at y
            // 1000 with height 16, y = 1000 - 192 = 808. It is floored at 0 and capped at
            // viewHeight - extentHeight, and the view also returns to the left edge.
            int y = Math.max(0, r.y - ((extentHeight - r.height) / 2));
            y = Math.min(y, viewHeight - extentHeight);

            viewport.setViewPosition(new Point(0, y));
        } catch (BadLocationException ble) {
            Logger.getLogger(DscriptTextEditor.class.getName()).log(Level.SEVERE, null, ble);
        }
        this.repaint();
    }

    /**
     * The newline goes before the text, so the text starts on a new line after the existing
     * content.
     */
    public void appendToDocumentTextLN(String text) {
        appendToDocumentText("\n" + text);
    }

    /**
     * True once any document change, including one made by code, has happened since construction
     * or the last clearEditFlag.
     */
    public boolean isEditFlag() {
        return mel.isEdit();
    }

    public void clearEditFlag() {
        mel.clearEdit();
    }

    /**
     * Sets its flag on any insert, removal or attribute change and never clears it by itself.
     */
    private class MiniEditListener implements DocumentListener {

        private boolean edit = false;

        public MiniEditListener() {
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            edit = true;
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            edit = true;
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            edit = true;
        }

        public void clearEdit() {
            edit = false;
        }

        public boolean isEdit() {
            return edit;
        }

    }
}
