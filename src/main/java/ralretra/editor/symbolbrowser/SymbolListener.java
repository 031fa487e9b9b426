/*
 * Keeps a TagList in step with the function and thread declarations of one DscriptTextEditor. On
 * each insert or remove it compares the edited lines with prev, the text from before the edit,
 * turns the difference into TagEditContext values and passes them to the TagList. Only then does
 * it refresh prev, which must happen after every handled event and before the next. Edits that add
 * or remove a line break are scanned as blocks, others as one line, and selecting a list entry
 * moves the editor to that tag.
 */
package ralretra.editor.symbolbrowser;

import ralretra.editor.EditorWindow;
import ralretra.editor.texteditor.DscriptTextEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;

public class SymbolListener implements DocumentListener {
 
    /**
     * Any line ending form counts as a line break when deciding whether an edit spans lines.
     */
    private final Pattern EOL_PATTERN = Pattern.compile("\r\n|\r|\n");
    /**
     * The lookbehind splits after each newline and keeps it on its piece: "a\nb\n" splits into
     * "a\n" and "b\n", so piece lengths add up to text offsets.
     */
    private static final String SPLIT_ON_NEWLINE_REGEX = "(?<=[\\n])";
    /**
     * matcher and lines are overwritten on each check; nothing reads them from one event to the
     * next.
     */
    private Matcher matcher;
    private TagList tag_list;
    /**
     * Document text before the latest edit plus an extra "\n", so indexOf('\n', offset) finds a
     * line end even on the last line.
     */
    private String prev;
    private List<String> lines;
    /**
     * Null while no DscriptTextEditor is attached; the selection handler checks for this.
     */
    private DscriptTextEditor editor;
    
    public SymbolListener(TagList tl) {
        tag_list = tl;
        // Acts only with an editor attached and once the selection settles: the raw tag is found
        // in the editor text and the editor goes there. Clearing the selection fires another
        // event, which the null check ignores, and lets the same entry be chosen again.
        tag_list.addListSelectionListener((e) -> {
            if(editor == null) {
                return;
            }
            
            if (!e.getValueIsAdjusting()) {
                TagList source = (TagList) e.getSource();

                if (source.getSelectedValue() != null) {

                    String selected = (String) source.getTagToSearchFor();
                    TagSearchContext ct = TagUtils.findLineOfTag(editor.getDocumentText(), selected);
                    editor.gotoTag(ct);
                    source.clearSelection();
                }
            }
        });
        
    }
    
    /**
     * Detaching from the previous document first stops its edits from reaching this listener. The
     * list is then cleared and, for a DscriptTextEditor, filled by scanning its whole text with
     * prev set as the starting copy; any other object leaves no editor attached.
     */
    public void subscribeToEditor(Object te) {
        if (editor != null) {
            editor.getDocument().removeDocumentListener(this);
        }
        tag_list.clearSymbolList();
        if (te instanceof DscriptTextEditor) {
            editor = (DscriptTextEditor) te;
            editor.getDocument().addDocumentListener(this);
            prev = editor.getDocumentText().concat("\n");
            try {
                tag_list.updateSymbolList(this.checkBlock(editor.getDocumentText()));
            } catch (BadLocationException ex) {
                Logger.getLogger(SymbolListener.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            editor = null;
        }
        
    }
    
    @Override
    public void insertUpdate(DocumentEvent e) {
        try {
            // Inserted text containing a line break may add several tags, so the lines it touches
            // are scanned as a block, after the tag of the line it went into is taken out.
            // Otherwise only the edited line is compared with its earlier form.
            if (this.isMultiLineInsert(e)) {
                try {
                    // Text before the insert offset is unchanged, so this line start holds in both
                    // prev and the document; the end is that of the line holding the end of the
                    // inserted text.
                    int line_start = editor.getLineStartOffset(editor.getLineOfOffset(e.getOffset()));
                    int line_end = editor.getLineEndOffset(editor.getLineOfOffset(e.getOffset() + e.getLength()));
                    // In prev the old line runs from its start to the first newline at or after
                    // the offset, the line the text went into.
                    String old_tag = TagUtils.processLine(prev.substring(line_start, prev.indexOf('\n', e.getOffset())));
                    if (old_tag != null) {
                        // The keyword is stripped to match how entries are stored: "function
                        // foo(a)" becomes "foo(a)".
                        TagEditContext removed = new TagEditContext(old_tag.replaceFirst(old_tag.contains("function") ? "function" : "thread", "").trim(), null);
                        removed.setEditType(TagEditContext.EditType.REMOVE_TAG);
                        tag_list.updateSymbolList(removed);
                    }
                    tag_list.updateSymbolList(this.checkBlock(e.getDocument().getText(line_start, line_end - line_start)));
                } catch (BadLocationException ex) {
                    Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {

                try {
                    tag_list.updateSymbolList(this.isEditWithinSymbol(e));
                } catch (BadLocationException ex) {
                    Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } catch (BadLocationException ex) {
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            // Refreshed only after the checks above, since they read the pre-edit text from prev.
            prev = e.getDocument().getText(0, e.getDocument().getLength()).concat("\n");
        } catch (BadLocationException ex) {
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        // The document no longer holds removed text, so the check reads prev at the event's offset
        // and length.
        if (this.isMultiLineRemove(e)) {
            try {
                tag_list.updateSymbolList(this.checkRemovedLines(e));
            } catch (BadLocationException ex) {
                Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try {
                tag_list.updateSymbolList(this.isEditWithinSymbol(e));
            } catch (BadLocationException ex) {
                Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        try {
            prev = e.getDocument().getText(0, e.getDocument().getLength()).concat("\n");
        } catch (BadLocationException ex) {
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    private boolean isMultiLineRemove(DocumentEvent e) {
        // if we removed a newline, all of the removed lines need to be checked.
        // search the previous text, within the removed range, for a newline, so a deleted line
        // break counts however it was removed.
        matcher = EOL_PATTERN.matcher(prev.substring(e.getOffset(), e.getOffset() + e.getLength()));
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * Inserted text is already in the document, so it is read there at the event's offset and
     * length.
     */
    private boolean isMultiLineInsert(DocumentEvent e) throws BadLocationException {
        matcher = EOL_PATTERN.matcher(e.getDocument().getText(e.getOffset(), e.getLength()));
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    private List<TagEditContext> checkBlock(String insertedText) throws BadLocationException {
        // Stays null when no line yields a tag, which updateSymbolList takes as nothing to do.
        List<TagEditContext> contexts = null;
        lines = Arrays.asList(insertedText.split(SPLIT_ON_NEWLINE_REGEX));

        for (String ln : lines) {
            if (ln == null) {
                continue;
            }

            // A line mentioning function is checked as a function even if it also mentions thread.
            // Example: "function foo(a)\n" processes to "function foo(a)" and gives INSERT_TAG for
            // "foo(a)".
            if (ln.contains("function")) {
                ln = TagUtils.processLine(ln);
                if (ln == null || ln.equals("endfunction")) {
                    continue;
                }

                if (contexts == null) {
                    contexts = new ArrayList<>();
                }
                
                if(TagUtils.hasMatchingBrackets(ln)) {
                    ln = ln.replaceFirst("function", "").trim();
                    TagEditContext context = new TagEditContext(null, ln);
                    context.setEditType(TagEditContext.EditType.INSERT_TAG);
                    contexts.add(context);
                }
            } else if (ln.contains("thread")) {
                ln = TagUtils.processLine(ln);
                if (ln == null || ln.equals("endthread")) {
                    continue;
                }

                if (contexts == null) {
                    contexts = new ArrayList<>();
                }
                if(TagUtils.hasMatchingBrackets(ln)) {
                    ln = ln.replaceFirst("thread", "").trim();
                    TagEditContext context = new TagEditContext(null, ln);
                    context.setEditType(TagEditContext.EditType.INSERT_TAG);
                    contexts.add(context);
                }
            }
        }
        return contexts;
    }

    /**
     * Reads the removed lines from prev, from the start of the line at the removal offset to the
     * end of the line holding the removal's end. length sums the characters, including newlines,
     * of lines already visited.
     */
    private List<TagEditContext> checkRemovedLines(DocumentEvent e) throws BadLocationException {
        List<TagEditContext> contexts = null;

        // get the end of the line containing the end of the removal,
        // to extract the last removed line
        int end = prev.indexOf('\n', e.getOffset() + e.getLength());
        int length = 0;

        // The start is computed on the edited document; text before the removal offset is the same
        // there and in prev.
        lines = Arrays.asList(prev.substring(editor.getLineStartOffset(editor.getLineOfOffset(e.getOffset())), end).split(SPLIT_ON_NEWLINE_REGEX));

        for (String ln : lines) {
            if (ln == null) {
                continue;
            }

            // A line without ')' cannot hold a tag and only adds its length to the running count.
            int ind = ln.lastIndexOf(")");
            int temp_len = ln.length();

            if (ind != -1) {
                ln = TagUtils.processLine(ln);

                if (ln == null) {
                    // length advances on every path, skips included, so it stays the offset of the
                    // current line within the block read.
                    length += temp_len;
                    continue;
                }

                ind = ln.lastIndexOf(")");
                if (ind == -1) {
                    length += temp_len;
                    continue;
                }

                if (ln.contains("function")) {
                    ln = ln.replaceFirst("function", "").trim();
                } else if (ln.contains("thread")) {
                    ln = ln.replaceFirst("thread", "").trim();
                }

                TagEditContext context; 
                
                // When the last ')' lies past the removal length less the earlier lines' lengths,
                // the tag is taken to reach past the removed text, so the line now at the removal
                // offset is read: a tag there gives REPLACE_TAG, none gives REMOVE_TAG. Example:
                // removing 5 characters with "function f()\n" first gives ind 11 against 5 - 0, so
                // the line is read.
                if (ind > e.getLength() - length) {
                    int lnum = editor.getLineOfOffset(e.getOffset());
                    int lso = editor.getLineStartOffset(lnum);
                    int leo = editor.getLineEndOffset(lnum);
                    String new_tag = e.getDocument().getText(lso, leo - lso);

                    new_tag = TagUtils.processLine(new_tag);
                    if (new_tag != null) {
                        if (new_tag.contains("function")) {
                            new_tag = new_tag.replaceFirst("function", "").trim();
                        } else if (new_tag.contains("thread")) {
                            new_tag = new_tag.replaceFirst("thread", "").trim();
                        }

                        if (contexts == null) {
                            contexts = new ArrayList<>();
                        }

                        context = new TagEditContext(ln, new_tag);
                        context.setEditType(TagEditContext.EditType.REPLACE_TAG);
                    } else {
                        if (contexts == null) {
                            contexts = new ArrayList<>();
                        }

                        context = new TagEditContext(ln, new_tag);
                        context.setEditType(TagEditContext.EditType.REMOVE_TAG);
                    }
                } else {
                    if (contexts == null) {
                        contexts = new ArrayList<>();
                    }

                    // A tag that ends within the removed span is removed outright.
                    context = new TagEditContext(ln, null);
                    context.setEditType(TagEditContext.EditType.REMOVE_TAG);
                }
                contexts.add(context);
            }

            length += temp_len;
        }

        return contexts;
    }

    // Since JTextPane/JEditorPane don't have a way to get the line of text
    // that has edits made to it, we must keep track on our own...
    private TagEditContext isEditWithinSymbol(DocumentEvent e) throws BadLocationException, StringIndexOutOfBoundsException {
        int edit_offset = e.getOffset();
        int line_number = editor.getLineOfOffset(edit_offset);
        int line_start = editor.getLineStartOffset(line_number);
        int line_end = editor.getLineEndOffset(line_number);
        
        // need to get line before changes
        int index = prev.indexOf('\n', edit_offset);

        // The old line runs in prev from line_start to that newline; line_start comes from the
        // edited document, but text before the edit is the same in both.
        String previous_tag = prev.substring(line_start, index);
        previous_tag = TagUtils.processLine(previous_tag);

        // edit must be a paste
        if (previous_tag == null) {
            // Edit was a paste, check the line based on
            // the new offsets, not the prev line offsets
            String new_tag = e.getDocument().getText(line_start, (line_end) - line_start);
            new_tag = TagUtils.processLine(new_tag);
            new_tag = TagUtils.processLine(new_tag);
            if (new_tag == null) {
                return null;
            }
            // Example: a new line "function foo()" gives INSERT_TAG for "foo()".
            if (new_tag.contains("function")) {
                if(TagUtils.hasMatchingBrackets(new_tag)) {
                    TagEditContext context = new TagEditContext(previous_tag, new_tag.replaceFirst("function", "").trim());
                    context.setEditType(TagEditContext.EditType.INSERT_TAG);
                    return context;
                }
            } else if (new_tag.contains("thread")) {

                if(TagUtils.hasMatchingBrackets(new_tag)) {

                    TagEditContext context = new TagEditContext(previous_tag, new_tag.replaceFirst("thread", "").trim());
                    context.setEditType(TagEditContext.EditType.INSERT_TAG);
                    return context;
                }
            }
            return null;
        }

        // An edit after the old tag's last ')', for instance in a trailing comment, leaves the tag
        // as it was and returns null.
        int idx = previous_tag.lastIndexOf(')');

        if (e.getOffset() >= line_start && e.getOffset() <= line_start + idx) {

            String new_tag = e.getDocument().getText(line_start, (line_end) - line_start);

            new_tag = TagUtils.processLine(new_tag);

            // the tag is no longer valid, remove it
            if (new_tag == null) {
                // previous_tag came from processLine, so it mentions function or thread and one of
                // these branches returns.
                if (previous_tag.contains("function")) {
                    TagEditContext context = new TagEditContext(previous_tag.replaceFirst("function", "").trim(), new_tag);
                    context.setEditType(TagEditContext.EditType.REMOVE_TAG);
                    return context;
                } else if (previous_tag.contains("thread")) {
                    TagEditContext context = new TagEditContext(previous_tag.replaceFirst("thread", "").trim(), new_tag);
                    context.setEditType(TagEditContext.EditType.REMOVE_TAG);
                    return context;
                }

            }

            if (new_tag.contains("function")) {

                // Example: editing "function foo()" into "function fooBar()" gives REPLACE_TAG
                // from "foo()" to "fooBar()"; TagList adds the new name if the old one is not
                // listed.
                TagEditContext context = new TagEditContext(previous_tag.replaceFirst("function", "").trim(), new_tag.replaceFirst("function", "").trim());
                
                if(TagUtils.hasMatchingBrackets(new_tag)) {
                   context.setEditType(TagEditContext.EditType.REPLACE_TAG);
                }
                else {
                    context.setEditType(TagEditContext.EditType.REMOVE_TAG);
                }
                return context;

            } else if (new_tag.contains("thread")) {

                TagEditContext context = new TagEditContext(previous_tag.replaceFirst("thread", "").trim(), new_tag.replaceFirst("thread", "").trim());
                
                if(TagUtils.hasMatchingBrackets(new_tag)) {
                   context.setEditType(TagEditContext.EditType.REPLACE_TAG);
                }
                else {
                    context.setEditType(TagEditContext.EditType.REMOVE_TAG);
                }
                return context;

            }
        }

        return null;
    }
    
    /**
     * Handles a list selection the same way as the handler registered in the constructor.
     */
    private class TagSelectionListener implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            if(editor == null) {
                return;
            }
            
            if (!e.getValueIsAdjusting()) {
                TagList source = (TagList) e.getSource();

                if (source.getSelectedValue() != null) {

                    String selected = (String) source.getTagToSearchFor();
                    TagSearchContext ct = TagUtils.findLineOfTag(editor.getDocumentText(), selected);
                    editor.gotoTag(ct);
                    source.clearSelection();
                }
            }
        }
    }

}
