/*
 * Drives one EditorWindow, opened once on a temporary three-file project, through the editing
 * features: colouring, folding, commenting, templates, goto line, search and replace, the symbol
 * list, #ifdef greying, the define list, saving, closing tabs and preferences. Changes run on the
 * event thread through edt, and results are mostly read back on the test thread. Before each test,
 * main.dsi and other.dsi are rewritten and main.dsi reopened as the only tab, so line numbers
 * refer to MAIN as written. State outside the files, such as the define list and stored
 * preferences, carries over between tests.
 */
package ralretra.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ralretra.TestSupport.click;
import static ralretra.TestSupport.edt;
import static ralretra.TestSupport.find;
import static ralretra.TestSupport.waitFor;

import ralretra.TestSupport;
import ralretra.editor.editorpreferences.PrefsBundle;
import ralretra.editor.findtoolbar.SearchEvent;
import ralretra.editor.texteditor.DscriptTextEditor;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rtextarea.CaretStyle;
import org.fife.ui.rtextarea.ConfigurableCaret;
import org.fife.ui.rtextarea.SearchContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editing jobs, through the classes the window uses for them.
 */
class EditingJobsTest {

    private static final String MAIN = "; demo\n"
            + "#define SLOW ; the slow build\n"
            + "thread main()\n"
            + "  x = 1\n"
            + "#ifdef LEDS\n"
            + "  led = 1\n"
            + "#endif\n"
            + "#ifdef FAST\n"
            + "  speed = 2\n"
            + "#else\n"
            + "  speed = 1\n"
            + "#endif\n"
            + "endthread\n"
            + "\n"
            + "function count()\n"
            + "  x = x + 1\n"
            + "endfunction\n";

    /**
     * Static, so the folder outlives single tests and holds the one project they all share.
     */
    @TempDir
    static Path work;

    static EditorWindow window;
    static Path dsj;

    @BeforeAll
    static void start() throws Exception {
        // io.dsi defines LEDS and, after two spaces, WIDE; page.htm sits in the folder only to be
        // opened as HTML and is not listed in the project.
        dsj = TestSupport.project(work, "edit", "", "io.dsi", "#define LEDS\n#define  WIDE\n", "main.dsi", MAIN, "other.dsi", "y = 2\n");
        java.nio.file.Files.write(work.resolve("page.htm"), "<html><body>hi</body></html>\n".getBytes());
        window = TestSupport.openWindow(dsj);
    }

    @AfterAll
    static void close() {
        TestSupport.closeWindow(window);
    }

    /**
     * Each job starts with main.dsi, unchanged, as the only tab.
     */
    @BeforeEach
    void openMain() throws Exception {
        // The files are reset on disk before the tabs close, so the reopened main.dsi shows MAIN.
        java.nio.file.Files.write(work.resolve("main.dsi"), MAIN.getBytes());
        java.nio.file.Files.write(work.resolve("other.dsi"), "y = 2\n".getBytes());
        edt(() -> {
            window.editor_tabs.closeAll();
            window.openFileInTab(work.resolve("main.dsi").toString());
        });
    }

    private DscriptTextEditor editor() {
        return window.editor_tabs.getEditorForSelectedTab();
    }

    private int lineStart(int line) {
        try {
            return editor().getLineStartOffset(line);
        } catch (javax.swing.text.BadLocationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void menuItem(int menu, String text) {
        TestSupport.clickMenuItem(window.app_menu.getMenu(menu), text);
    }

    /**
     * The tokens of a line as "type:text" items, read on the event thread like the painter does.
     */
    private String tokens(int line) {
        StringBuilder b = new StringBuilder();
        edt(() -> {
            // isPaintable is false for the token that ends the line, so only visible text is
            // listed.
            for (Token t = editor().getTokenListForLine(line); t != null && t.isPaintable(); t = t.getNextToken()) {
                b.append(t.getType()).append(':').append(t.getLexeme()).append('|');
            }
        });
        return b.toString();
    }

    @Test
    void directiveLineIsColouredUpToItsComment() {
        // The preprocessor token keeps the space before the comment, and the comment runs to the
        // end of the line.
        assertEquals(Token.PREPROCESSOR + ":#define SLOW |" + Token.COMMENT_EOL + ":; the slow build|", tokens(1));
        assertEquals(Token.COMMENT_EOL + ":; demo|", tokens(0));
        assertTrue(tokens(2).startsWith(Token.RESERVED_WORD + ":thread|"));
        assertEquals("text/dScript", editor().getSyntaxEditingStyle());
        // The style follows the file's kind, so the same window colours page.htm as HTML.
        edt(() -> window.openFileInTab(work.resolve("page.htm").toString()));
        assertEquals("text/html", editor().getSyntaxEditingStyle());
    }

    @Test
    void blocksFoldFromTheGutter() {
        // Folds are computed in the background after the tab opens, hence the wait; the two top
        // folds are the thread and the function.
        waitFor("the folds", () -> editor().getFoldManager().getFoldCount() == 2);
        int[] children = new int[1];
        edt(() -> {
            children[0] = editor().getFoldManager().getFold(0).getChildCount();
            editor().getFoldManager().getFold(0).setCollapsed(true);
        });
        assertEquals(2, children[0], "the two #ifdef blocks inside the thread");
        assertTrue(editor().getFoldManager().isLineHidden(3));
    }

    @Test
    void commentThenUncommentTheSelectedLines() {
        edt(() -> editor().select(lineStart(3), lineStart(4) + 3));
        edt(() -> window.comment_Button.doClick());
        assertTrue(editor().getText().contains(";  x = 1\n;#ifdef LEDS\n"));
        edt(() -> editor().select(lineStart(3), lineStart(4) + 3));
        edt(() -> window.uncomment_Button.doClick());
        // Uncommenting the same range removes exactly the added semicolons, giving back MAIN.
        assertEquals(MAIN, editor().getText());
        edt(() -> window.undo_button.doClick());
        assertTrue(editor().getText().contains(";  x = 1\n"));
        edt(() -> window.redo_button.doClick());
        assertEquals(MAIN, editor().getText());

        // On the empty last line there is no selected text to split.
        edt(() -> editor().setCaretPosition(MAIN.length()));
        edt(() -> window.comment_Button.doClick());
        // The expected text adds a semicolon and a line break after MAIN.
        assertEquals(MAIN + ";\n", editor().getText());
        edt(() -> editor().setCaretPosition(editor().getText().length()));
        edt(() -> window.uncomment_Button.doClick());
        // Uncommenting the empty line after that removes no semicolon and only adds another line
        // break.
        assertEquals(MAIN + ";\n\n", editor().getText());
    }

    @Test
    void insertTemplatesAndTheCtrlIPopup() {
        edt(() -> editor().setCaretPosition(lineStart(13)));
        edt(() -> window.editor_tabs.insertElementIntoActiveTab("thread"));
        assertTrue(editor().getText().contains("endthread\n\nthread ()\nendthread\n"));
        edt(() -> {
            editor().setCaretPosition(lineStart(3));
            // The action is called directly with a null event, as a key binding would call it.
            editor().getActionMap().get("insertPopup").actionPerformed(null);
        });
        waitFor("the insert pop-up", () -> MenuSelectionManager.defaultManager().getSelectedPath().length > 0);
        // Clearing the selected path closes the pop-up so it does not catch input in later tests.
        edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
    }

    @Test
    void gotoLineMovesTheCaretAndRefusesText() {
        // Menu 1 holds Goto line, which opens its own frame with that title.
        menuItem(1, "Goto line");
        JFrame w = TestSupport.frame("Goto line");
        edt(() -> find(w, JTextField.class).setText("five"));
        // Queued before clicking Ok, because the message about the bad text is modal and would
        // block the click's invokeAndWait until answered.
        TestSupport.answerOptionPane(JOptionPane.OK_OPTION);
        click(w, "Ok");
        assertTrue(w.isDisplayable());
        edt(() -> find(w, JTextField.class).setText("5"));
        click(w, "Ok");
        assertFalse(w.isDisplayable());
        assertEquals(4, editor().getCaretLineNumber());
    }

    @Test
    void findReplaceAndReplaceAll() {
        SearchContext c = new SearchContext("X");
        c.setMatchCase(false);
        c.setWholeWord(true);
        edt(() -> {
            editor().setCaretPosition(0);
            window.searchEvent(new SearchEvent(this, SearchEvent.Type.FIND, c));
        });
        assertEquals("x", editor().getSelectedText());
        assertEquals(3, editor().getCaretLineNumber());

        SearchContext r = new SearchContext("spe+d");
        r.setRegularExpression(true);
        r.setReplaceWith("pace");
        edt(() -> window.searchEvent(new SearchEvent(this, SearchEvent.Type.REPLACE, r)));
        // Replace acts on the next match after the caret, so only the speed = 2 of the FAST branch
        // changes, not the one after #else.
        assertTrue(editor().getText().contains("  pace = 2\n#else\n  speed = 1\n"));

        SearchContext all = new SearchContext("x");
        all.setMatchCase(true);
        all.setWholeWord(true);
        all.setReplaceWith("n");
        // Queued before the replace-all call, which shows its count message as a modal pane.
        Thread answered = TestSupport.answerNextDialog(d -> {
            assertEquals("3 occurrences replaced.", find(d, JOptionPane.class).getMessage());
            find(d, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
        });
        edt(() -> window.searchEvent(new SearchEvent(this, SearchEvent.Type.REPLACE_ALL, all)));
        assertTrue(editor().getText().contains("  n = 1\n") && editor().getText().contains("  n = n + 1\n"));
        // The answer thread ends once its action is queued, so this wait covers the pick and the
        // queued answer.
        waitFor("the message answered", () -> !answered.isAlive());
    }

    @Test
    void symbolListFollowsTypingAndJumpsToADeclaration() {
        JList<?> list = window.symbolList;
        // The two symbols are main() and count().
        waitFor("the symbols", () -> list.getModel().getSize() == 2);
        edt(() -> editor().append("\nthread blink()\nendthread\n"));
        waitFor("the new symbol", () -> list.getModel().getSize() == 3);
        int index = -1;
        for (int i = 0; i < list.getModel().getSize(); i++) {
            // Entries may carry padding, hence the trim.
            if (list.getModel().getElementAt(i).toString().trim().equals("count()")) {
                index = i;
            }
        }
        int countIndex = index;
        edt(() -> {
            editor().setCaretPosition(0);
            list.setSelectedIndex(countIndex);
        });
        assertEquals(14, editor().getCaretLineNumber());

        // A line break typed inside a header, or one removed to join a header to a comment,
        // takes the old name out.
        edt(() -> editor().insert("\n", lineStart(14) + 12));
        waitFor("count() gone", () -> list.getModel().getSize() == 2);
        edt(() -> editor().insert("; off\nthread cnt()\n", lineStart(13)));
        waitFor("cnt() listed", () -> list.getModel().getSize() == 3);
        edt(() -> {
            editor().setCaretPosition(0);
            try {
                // lineStart(14) - 1 is the line break that ends "; off", so removing it turns
                // thread cnt() into comment text.
                editor().getDocument().remove(lineStart(14) - 1, 1);
            } catch (javax.swing.text.BadLocationException ex) {
                throw new IllegalStateException(ex);
            }
        });
        waitFor("cnt() gone", () -> list.getModel().getSize() == 2);
    }

    @Test
    void ifdefBlocksAreGreyedFromTheProjectsDefines() throws Exception {
        // lineStart(5) is led = 1, inside the LEDS block.
        assertFalse(PreProcessLineIdicator.shouldLineBeGreyed(lineStart(5)), "LEDS is defined in io.dsi");
        assertTrue(PreProcessLineIdicator.shouldLineBeGreyed(lineStart(8)), "FAST is not defined");
        assertFalse(PreProcessLineIdicator.shouldLineBeGreyed(lineStart(10)), "the #else part");
        // Greyed lines are painted as preprocessor tokens, which appear only after the background
        // update has run.
        waitFor("the greyed line", () -> tokens(8).startsWith(Token.PREPROCESSOR + ":"));
        edt(() -> editor().insert("#define FAST\n", lineStart(2)));
        waitFor("FAST to be defined", () -> !PreProcessLineIdicator.shouldLineBeGreyed(lineStart(9)));
        assertTrue(PreProcessLineIdicator.shouldLineBeGreyed(lineStart(11)));
        assertTrue(PreoprcessorDefineList.isValuedefined("WIDE"), "a name after two spaces in io.dsi");
    }

    @Test
    void definesFollowLineRemovalsAndBreaks() {
        // The define list is static and shared with earlier tests, so SLOW is put in directly
        // before the edits below are checked.
        PreoprcessorDefineList.addDefineToList("SLOW");
        edt(() -> {
            // The whole first line, up to the start of the #define line.
            editor().select(0, lineStart(1));
            editor().replaceSelection("");
        });
        assertTrue(PreoprcessorDefineList.isValuedefined("SLOW"), "the line after the removal");
        edt(() -> {
            // From the comment into the next line.
            editor().select(20, lineStart(1) + 3);
            // Offset 20 falls inside "slow" in the comment, and the end is three characters into
            // the thread line, leaving "#define SLOW ; the s" followed by "ead main()".
            editor().replaceSelection("");
        });
        assertTrue(PreoprcessorDefineList.isValuedefined("SLOW"), "a removal that starts in the comment");
        // The break at offset 10 leaves "#define SL" on one line and "OW" on the next.
        edt(() -> editor().insert("\n", "#define SL".length()));
        assertFalse(PreoprcessorDefineList.isValuedefined("SLOW"), "a name split by a line break");
        assertTrue(PreoprcessorDefineList.isValuedefined("SL"));
        edt(() -> {
            editor().insert("; x\n", 0);
            // The caret moves to 0 so nothing is selected when the document removal runs.
            editor().setCaretPosition(0);
            try {
                editor().getDocument().remove(0, lineStart(2));
            } catch (javax.swing.text.BadLocationException ex) {
                throw new IllegalStateException(ex);
            }
        });
        assertFalse(PreoprcessorDefineList.isValuedefined("SL"), "a removal of two lines with no selection");
    }

    @Test
    void saveAndSaveAll() throws Exception {
        edt(() -> editor().insert("; edited\n", 0));
        edt(() -> window.save_Button.doClick());
        assertTrue(TestSupport.read(work.resolve("main.dsi")).startsWith("; edited\n; demo\n"));
        // After saving, the tab's save-state flag reads false.
        assertFalse(window.editor_tabs.getSaveStaeForSelectedTab());

        edt(() -> {
            editor().insert("; again\n", 0);
            // main.dsi is left with an unsaved edit when other.dsi opens, so Save all must also
            // write a tab that is not selected.
            window.openFileInTab(work.resolve("other.dsi").toString());
            editor().insert("z = 3\n", 0);
        });
        menuItem(0, "Save all");
        assertTrue(TestSupport.read(work.resolve("main.dsi")).startsWith("; again\n; edited\n"));
        // openMain reset other.dsi to y = 2, so the saved file holds only the new line before it.
        assertEquals("z = 3\ny = 2\n", TestSupport.read(work.resolve("other.dsi")));
    }

    private void closeTabAnswering(int answer) {
        // The answer is queued first because the close button asks through a modal pane.
        TestSupport.answerOptionPane(answer);
        // The close button is the first JButton in the tab's component.
        javax.swing.JButton close = find((java.awt.Container) window.editor_tabs.getTabComponentAt(0), javax.swing.JButton.class);
        edt(close::doClick);
    }

    @Test
    void closingAnEditedTabAsksYesSavesNoDropsCancelKeeps() throws Exception {
        edt(() -> editor().insert("; one\n", 0));
        closeTabAnswering(JOptionPane.CANCEL_OPTION);
        assertEquals(1, window.editor_tabs.getTabCount());
        closeTabAnswering(JOptionPane.NO_OPTION);
        assertEquals(0, window.editor_tabs.getTabCount());
        // No closes the tab without saving, so the file still holds MAIN.
        assertEquals(MAIN, TestSupport.read(work.resolve("main.dsi")));

        edt(() -> {
            window.openFileInTab(work.resolve("main.dsi").toString());
            editor().insert("; two\n", 0);
        });
        closeTabAnswering(JOptionPane.YES_OPTION);
        assertEquals(0, window.editor_tabs.getTabCount());
        assertEquals("; two\n" + MAIN, TestSupport.read(work.resolve("main.dsi")));

        // A save that fails, reported twice, keeps the tab and its edits.
        Path other = work.resolve("other.dsi");
        edt(() -> {
            window.openFileInTab(other.toString());
            editor().insert("; three\n", 0);
        });
        java.nio.file.Files.delete(other);
        // A directory in place of other.dsi makes the save fail.
        java.nio.file.Files.createDirectory(other);
        try {
            TestSupport.answerOptionPane(JOptionPane.YES_OPTION);
            TestSupport.answerOptionPane(JOptionPane.OK_OPTION);
            // The answers go out in order: Yes to saving, then OK to each of the two error
            // messages.
            Thread last = TestSupport.answerOptionPane(JOptionPane.OK_OPTION);
            javax.swing.JButton close = find((java.awt.Container) window.editor_tabs.getTabComponentAt(0), javax.swing.JButton.class);
            edt(close::doClick);
            waitFor("the errors answered", () -> !last.isAlive());
            // An empty edt call runs after the last action queued with invokeLater, so the tab is
            // checked only after that action has run.
            edt(() -> { });
            assertEquals(1, window.editor_tabs.getTabCount());
            assertTrue(editor().getText().startsWith("; three\n"));
            // Switching project asks again about the edited tab and meets the same failing save,
            // so a Yes and an OK are queued.
            TestSupport.answerOptionPane(JOptionPane.YES_OPTION);
            TestSupport.answerOptionPane(JOptionPane.OK_OPTION);
            boolean[] loaded = new boolean[1];
            edt(() -> loaded[0] = window.loadProject(dsj.toString()));
            assertFalse(loaded[0], "nor does switching project");
            assertEquals(1, window.editor_tabs.getTabCount());
        } finally {
            // Removing the directory lets openMain write other.dsi again for the next test.
            java.nio.file.Files.delete(other);
        }
    }

    @Test
    void preferencesAreStoredAndAppliedToTheOpenTab() {
        menuItem(0, "Preferences");
        JFrame form = TestSupport.frame("Preferences");
        for (JList<?> l : TestSupport.findAll(form, JList.class)) {
            // Every list in the form is set to 20, which the test later reads back as the font
            // size.
            edt(() -> l.setSelectedValue("20", false));
        }
        for (javax.swing.JCheckBox b : TestSupport.findAll(form, javax.swing.JCheckBox.class)) {
            // Unchecks the line-number boxes and Cursor blink, leaving the other boxes alone.
            if (b.getText().toLowerCase().contains("line number") || b.getText().equals("Cursor blink")) {
                edt(() -> b.setSelected(false));
            }
        }
        for (javax.swing.JComboBox<?> c : TestSupport.findAll(form, javax.swing.JComboBox.class)) {
            edt(() -> c.setSelectedItem("Block"));
        }
        click(form, "OK");
        // A new PrefsBundle reads the stored preferences, so these checks show that OK stored
        // them.
        PrefsBundle p = new PrefsBundle();
        assertEquals(20f, p.font_size);
        assertFalse(p.lineNumbers);
        assertEquals(20, editor().getFont().getSize());
        assertFalse(window.editor_tabs.getScrollForTabAtIndex(0).getLineNumbersEnabled());
        edt(() -> window.openFileInTab(work.resolve("other.dsi").toString()));
        // Caret style and blink rate are checked on a tab opened after OK, so tabs opened later
        // also get the stored settings.
        assertEquals(CaretStyle.BLOCK_STYLE, ((ConfigurableCaret) editor().getCaret()).getStyle(), "a tab opened later");
        assertEquals(0, editor().getCaret().getBlinkRate());

        menuItem(0, "Preferences");
        JFrame again = TestSupport.frame("Preferences");
        // Restoring the defaults, font size 12 with line numbers on, leaves the stored preferences
        // at their defaults for whatever runs next.
        click(again, "Restore all defaults");
        click(again, "OK");
        assertEquals(12f, new PrefsBundle().font_size);
        assertTrue(new PrefsBundle().lineNumbers);
    }
}
