package ralretra.editor;

import ralretra.editor.texteditor.DscriptTextEditor;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * The aim of this class is to monitor text edits of new and existing
 * #define statements, checking for the creation, edit and deletion
 * of phase names. If a valid phase name is identified, it is added
 * to / modified in / removed from a list stored in {@link PreoprcessorDefineList}
 *
 * This is made simpler by the applied constraint of the statements
 * appearing on their own line and a single #define statement existing
 * per line. This is used to simplify edits and check only modified
 * lines.
 */
public class ProprocessorDefineEditListener implements DocumentListener
{

    //This is our target statement - searching for a line that contains this
    private final String DEF = "#define";

    //Used to detect end of line in any string.
    private final Pattern EOL_PATTERN = Pattern.compile("\r\n|\r|\n");

    //Regex to allow splitting on new line while keeping new line value.
    private static final String SPLIT_ON_NEWLINE_REGEX = "(?<=[\\n])";

    private Matcher matcher;

    //the content of the document displayed in the editor pre-edit
    private String prev;

    //the editor we are listening to
    private DscriptTextEditor editor;

    /**
     * We subscribe to the editor for each text editor opened
     * This will listen to changes occurring in that document
     * and pass the data to the methods to check for #define statements
     * @param te the new editor
     */
    public void subscribeToEditor(Object te)
    {
        // Only one document is listened to at a time, so the listener comes off the previous
        // editor's document before another is picked up.
        if (editor != null)
        {
            editor.getDocument().removeDocumentListener(this);
        }
        //we check the cast and exit if false rather than passing out exceptions
        if (te instanceof DscriptTextEditor)
        {
            // The editor is stored before the style check, so the next subscription still detaches
            // from it even if no listener was ever added here.
            editor = (DscriptTextEditor) te;
            // Only documents with the "text/dScript" syntax style are tracked. For any other
            // style, prev keeps its old value.
            if (editor.getSyntaxEditingStyle().equals("text/dScript") == false)
            {
                //this is not a dScript text file.
                return;
            }
            editor.getDocument().addDocumentListener(this);
            // prev always ends in "\n", so prev.indexOf('\n', offset) finds a newline even on the
            // last line and the substrings that use it get a valid end index.
            prev = editor.getDocumentText().concat("\n");
        }
        else
        {
            editor = null;
        }
    }

    /**
     * This triggered on insertions to the doc
     * If the insert into is multiline e.g. pasted text block, we check the entire block
     * if it is not multiline, we check if isEditWithinValue. This handles single characters being inserted.
     * @param e file containing offset, text etc
     */
    @Override
    public void insertUpdate(DocumentEvent e)
    {
        try
        {
            // The event fires after the insert, so getText(offset, length) returns just the
            // inserted text.
            if (isMultiLineInsert(e))
            {
                //if multiline we check the entire block, from the start of the line the text went
                //into to the end of its last line, after the define that line held is taken out
                try
                {
                    int line_start = editor.getLineStartOffset(editor.getLineOfOffset(e.getOffset()));
                    int line_end = editor.getLineEndOffset(editor.getLineOfOffset(e.getOffset() + e.getLength()));
                    String old_tag = process(removeComment(prev.substring(line_start, prev.indexOf('\n', e.getOffset()))).trim());
                    if (old_tag != null)
                    {
                        PreoprcessorDefineList.removeDefineFromList(old_tag);
                    }
                    checkBlock(e.getDocument().getText(line_start, line_end - line_start));
                }
                catch (BadLocationException ex)
                {
                    Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            else
            {
                //not multiline, checking for the special case of a value edit
                isEditWithinValue(e);
            }
        }
        catch (BadLocationException ex)
        {
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
        }
        // prev is refreshed only after the checks, because they need it to hold the text from
        // before this edit.
        try
        {
            //storing the changed document to this object for subsequent use
            prev = e.getDocument().getText(0, e.getDocument().getLength()).concat("\n");
        }
        catch (BadLocationException ex)
        {
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * This triggered on removal of elements in the doc
     * If the removal is multiline we check the entire block
     * if it is not multiline, we check if isEditWithinValue. This handles single characters being removed.
     * @param e file containing offset, text etc
     */
    @Override
    public void removeUpdate(DocumentEvent e)
    {
        // The removed characters are gone from the document by now, so the removed range is read
        // from prev at the event's offset and length.
        if (isMultiLineRemove(e))
        {
            try
            {
                checkMultiLisneRemove(e);
            }
            catch (BadLocationException ex)
            {
                Logger.getLogger(ProprocessorDefineEditListener.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        else
        {
            try
            {
                //value edits are deletions AND insertions in the same space
                isEditWithinValue(e);
            }
            catch (BadLocationException ex)
            {
                Logger.getLogger(ProprocessorDefineEditListener.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        try
        {
            // As for inserts, prev must be refreshed after the checks, which read the pre-removal
            // text.
            prev = e.getDocument().getText(0, e.getDocument().getLength()).concat("\n");
        }
        catch (BadLocationException ex)
        {
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    /**
     * Attribute-only changes leave the text as it was, so no #define can appear or vanish here.
     */
    @Override
    public void changedUpdate(DocumentEvent de)
    {

    }

    /**
     * This checks to see if the removed text was a multiline removal.
     * This will return true if a newline character exists in the removed text.
     * @param e document event giving offset and length
     * @return true if new line chars were deleted
     */
    private boolean isMultiLineRemove(DocumentEvent e)
    {
        // The event offsets are applied to prev, where the deleted characters still exist.
        matcher = EOL_PATTERN.matcher(prev.substring(e.getOffset(), e.getOffset() + e.getLength()));
        if (matcher.find())
        {
            return true;
        }
        return false;
    }

    /**
     * This checks to see if inserting the selected text will result in a multiline insertion.
     * This will return true if a newline character exists in the selected text.
     * @param e document event giving offset and length
     * @return true if added text will create a new line
     * @throws BadLocationException
     */
    private boolean isMultiLineInsert(DocumentEvent e) throws BadLocationException
    {
        matcher = EOL_PATTERN.matcher(e.getDocument().getText(e.getOffset(), e.getLength()));
        if (matcher.find())
        {
            return true;
        }
        return false;
    }

    /**
     * This is passed a multiline block of text and will parse and check these lines
     * for #define statements.
     * @param block a multiline block of text.
     */
    private void checkBlock(String block)
    {
        // The lookbehind split keeps each "\n" at the end of its piece, e.g. "a\nb" gives ["a\n",
        // "b"]. A bare "\r" does not split.
        List<String> lines = Arrays.asList(block.split(SPLIT_ON_NEWLINE_REGEX));

        for (String line : lines)
        {
            if (line == null)
            {
                continue;
            }
            if (line.contains(DEF) == false)
            {
                //does not contain a #define
                //less expensive to check if a line contains the string as opposed to processing the entire line
                continue;
            }
            // Text from the first ';' on is a comment, so "x ; #define y" shrinks to "x " and is
            // skipped by the second check.
            line = removeComment(line);
            if (line.contains(DEF))
            {
                // trim drops the kept newline, so "#define PHASE_A\n" yields "PHASE_A" rather than
                // "PHASE_A\n".
                String val = process(line.trim());
                if (val != null)
                {
                    PreoprcessorDefineList.addDefineToList(val);
                }
            }
        }
    }

    /**
     * Checking for multiline removals is more complex than single line changes.
     * We search for the first new line after the area we care about and check all of the string
     * in that range.
     * If we find #define elements in these lines, we remove them from the PreoprcessorDefineList.
     * @param e document event giving the offset of the removal
     * @throws BadLocationException
     */
    private void checkMultiLisneRemove(DocumentEvent e) throws BadLocationException
    {
        // This is the end of the line where the removal ends. It is always found because prev
        // ends in "\n".
        int end = prev.indexOf('\n', e.getOffset() + e.getLength());
        // Text before the removal offset is unchanged, so its line start in the current document
        // is the same offset in prev. The range covers partly selected lines at both ends.
        List<String> lines = Arrays.asList(prev.substring(editor.getLineStartOffset(editor.getLineOfOffset(e.getOffset())),
                                                          end)
                                           .split(SPLIT_ON_NEWLINE_REGEX));

        for (String ln : lines)
        {
            if (ln == null)
            {
                continue;
            }
            if (ln.contains(DEF) == false)
            {
                //does not contain a #define
                //less expensive to check if a line contains the string as opposed to processing the entire line
                continue;
            }
            ln = removeComment(ln);
            if (ln.contains(DEF))
            {
                String val = process(ln.trim());
                if (val != null)
                {
                    PreoprcessorDefineList.removeDefineFromList(val);
                }
            }
        }
        // The parts of the first and last lines that stay are joined into one line now, and its
        // #define, if any, is still in the text.
        int line = editor.getLineOfOffset(e.getOffset());
        int line_start = editor.getLineStartOffset(line);
        String kept = process(removeComment(e.getDocument().getText(line_start, editor.getLineEndOffset(line) - line_start)).trim());
        if (kept != null)
        {
            PreoprcessorDefineList.addDefineToList(kept);
        }
    }

    /**
     * Grabs the text before a semicolon, its a comment, comments start with ;
     * And take only up to the semicolon.
     * @param l with #define statement
     * @return #define without its comment
     */

    private String removeComment(String l)
    {
        // Everything from the first ';' is dropped, e.g. "#define A ; note" becomes "#define A ".
        if (l.contains(";"))
        {
            l = l.substring(0, l.indexOf(";"));
        }
        return l;
    }

    /**
     * A #define line should contain ONLY the #define statement
     * and the text which follows it (dScript does not look at values)
     * We split by spaces, find the item after #define and return this
     * @param line checks a single line for its #define value
     * @return the #define text item on the line
     */
    private String process(String line)
    {
        if (line.contains(DEF) == false)
        {
            return null;
        }
        boolean next = false;
        // The split is on single spaces only. "#define A" yields "A", while "#define\tA" yields
        // null because no token equals "#define".
        for (String s : line.split(" "))
        {
            if (s.isEmpty())
            {
                //a double space leaves an empty token before the name
                continue;
            }
            if (next)
            {
                // Only the name is returned. Any value after it is ignored, so "#define PHASE 3"
                // gives "PHASE".
                return s;
            }
            if (s.equals(DEF))
            {
                // we use next bool to trigger returning s next time around
                next = true;
            }
        }
        // reached when nothing follows a standalone '#define' token
        return null;
    }

    /**
     * This is a single line edit. It may result in a part of the #define name being modified.
     * The same check works for a deletion and an insertion.
     *
     * We need to check if the 'original text' has a #define in it at the current line
     * if we already had one, we check if the edit started before it ended (so affected by this edit)
     * if we had no original, we add a new #define if the edited line contains one
     * if we had an original and not affected by this edit, we do nothing
     *
     * @param e document event giving the offset of the edit
     * @throws BadLocationException
     */
    private void isEditWithinValue(DocumentEvent e) throws BadLocationException
    {
        int edit_offset = e.getOffset();

        // The edit offset comes before the changed text, so its line and line start are the same
        // before and after the edit.
        int line_number = editor.getLineOfOffset(edit_offset);

        //start offset of the line is also the start offset of text containing this edit
        int line_start = editor.getLineStartOffset(line_number);
        int line_end = editor.getLineEndOffset(line_number);

        //We don't care about anything else on the line
        int index = prev.indexOf('\n', edit_offset);
        // This is the old line from its start up to the first newline at or after the edit. The
        // result is valid only because this path handles edits without line breaks.
        String previous_tag = prev.substring(line_start, index);
        previous_tag = process(removeComment(previous_tag));

        // The old line had no #define, so the edit can only create one, never rename or remove it.
        if (previous_tag == null)
        {
            //no #define statement in the original text, adding one in, if its not a valid #define, do nothing
            String new_tag = process(removeComment(e.getDocument().getText(line_start, line_end - line_start)));
            if (new_tag == null)
            {
                //what we added is not a #define statement either
                return;
            }
            PreoprcessorDefineList.addDefineToList(new_tag);
            return;
        }

        //getting end location of the name
        String l = prev.substring(line_start, index);
        // idx is the end of the name relative to the line. For "#define AB 5" it is indexOf("AB")
        // = 8 plus 2, giving 10.
        int idx = l.indexOf(previous_tag);
        idx += previous_tag.length();

        // Edits up to and including the position just after the name can change it. Edits in the
        // value or comment leave the list unchanged.
        if (e.getOffset() >= line_start && e.getOffset() <= line_start + idx)
        {
            /*
            this edit may not be a deletion, but an insertion
            in which case, the previous_tag wont be removed because a similar one exists
            in the list, but the new one (which is different) would be added.

            We get the tag at the current (post change) document
            and replace the previous tag with it
            */
            String new_tag = e.getDocument().getText(line_start, line_end - line_start);
            new_tag = process(removeComment(new_tag));
            if (new_tag != null)
            {
                //new_tag contains a valid new tag
                PreoprcessorDefineList.replaceDefineInList(previous_tag, new_tag);
                return;
            }
            //new_tag contains a null value - this is no longer a preprocessor line
            PreoprcessorDefineList.removeDefineFromList(previous_tag);
        }
    }
}
