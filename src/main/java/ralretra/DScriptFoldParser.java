/*
 * Turns a dScript document into RSyntaxTextArea folds in two passes. getFolds walks the lines
 * once, keeping a stack of unclosed openers as {kind, line} and recording each matched block as
 * {first line, last line}. buildFolds then sorts those pairs and nests them into Fold objects by
 * their end lines. wordsOfLine and wordsOf reduce a line to its words before any comment, and
 * opener decides whether those words open a block. OPENERS and CLOSERS must keep the same length
 * and order, since a block's kind is its index in both.
 */
package ralretra;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.folding.Fold;
import org.fife.ui.rsyntaxtextarea.folding.FoldParser;
import org.fife.ui.rsyntaxtextarea.folding.FoldType;

/**
 * Folds the dScript blocks: function, thread, if ... then, select, for, do and #ifdef, each up to
 * its closing keyword. Keywords are lower-case whole words at the start of a line, ';' starts a
 * comment, and openers or closers without a partner are ignored.
 */
public class DScriptFoldParser implements FoldParser {

    /**
     * The words that open a block; each is closed by the word at the same index of CLOSERS.
     */
    public static final List<String> OPENERS = Arrays.asList(
            "function", "thread", "if", "select", "for", "do", "#ifdef");
    /**
     * Paired with OPENERS by index, so "next" closes "for" and "loop" closes "do".
     */
    public static final List<String> CLOSERS = Arrays.asList(
            "endfunction", "endthread", "endif", "endselect", "next", "loop", "#endif");

    @Override
    public List<Fold> getFolds(RSyntaxTextArea textArea) {
        // Each entry is {first line, last line} of a matched block, as 0-based element indices
        // under the document root.
        List<int[]> blocks = new ArrayList<>();
        // A stack of openers not yet closed, each {kind index, line}, with the most recent on top.
        Deque<int[]> open = new ArrayDeque<>();
        Element root = textArea.getDocument().getDefaultRootElement();
        for (int line = 0; line < root.getElementCount(); line++) {
            String[] words = wordsOfLine(textArea, root.getElement(line));
            int kind = opener(words);
            // A line that opens a block is never also read as a closer, so "if a then" only
            // pushes.
            if (kind >= 0) {
                open.push(new int[]{kind, line});
                continue;
            }
            // Only the first word can close a block, so "endif ; x" closes one but "x endif" does
            // not.
            kind = words.length == 0 ? -1 : CLOSERS.indexOf(words[0]);
            if (kind < 0) {
                continue;
            }
            // The closer ends the nearest open block of its kind; openers above it stay unmatched.
            for (int[] o : open) {
                if (o[0] == kind) {
                    while (open.pop() != o) {
                    }
                    blocks.add(new int[]{o[1], line});
                    break;
                }
            }
        }
        // Sorting by first line lets buildFolds meet every parent before its children; line
        // indices are non-negative, so the subtraction cannot overflow.
        blocks.sort((a, b) -> a[0] - b[0]);
        return buildFolds(textArea, root, blocks);
    }

    /**
     * Nests the blocks, sorted by their first line, into folds.
     */
    private List<Fold> buildFolds(RSyntaxTextArea textArea, Element root, List<int[]> blocks) {
        List<Fold> folds = new ArrayList<>();
        // parents and parentEnds move in step: the fold on top of parents ends on the line on top
        // of parentEnds.
        Deque<Fold> parents = new ArrayDeque<>();
        Deque<Integer> parentEnds = new ArrayDeque<>();
        try {
            for (int[] b : blocks) {
                // A block whose opener and closer share a line is skipped, as a fold needs at
                // least two lines.
                if (b[1] == b[0]) {
                    continue;
                }
                // Pops the enclosing blocks that end before this one, leaving the innermost block
                // still open at b[1] as the parent. Example: with {2,10} on the stack, {4,6}
                // becomes its child, and then {12,15} pops both and starts a new top-level fold.
                while (!parentEnds.isEmpty() && parentEnds.peek() < b[1]) {
                    parents.pop();
                    parentEnds.pop();
                }
                int start = root.getElement(b[0]).getStartOffset();
                Fold fold;
                if (parents.isEmpty()) {
                    fold = new Fold(FoldType.CODE, textArea, start);
                    folds.add(fold);
                } else {
                    fold = parents.peek().createChild(FoldType.CODE, start);
                }
                // An element's end offset is one past its last character, so the fold ends just
                // before the closing line's line break.
                fold.setEndOffset(root.getElement(b[1]).getEndOffset() - 1);
                parents.push(fold);
                parentEnds.push(b[1]);
            }
        } catch (BadLocationException ex) {
            Logger.getLogger(DScriptFoldParser.class.getName()).log(Level.SEVERE, null, ex);
        }
        return folds;
    }

    /**
     * Reads one line element's text, including its trailing line break. An unreadable range gives
     * no words, so that line is neither an opener nor a closer.
     */
    private String[] wordsOfLine(RSyntaxTextArea textArea, Element line) {
        try {
            return wordsOf(textArea.getText(line.getStartOffset(), line.getEndOffset() - line.getStartOffset()));
        } catch (BadLocationException ex) {
            return new String[0];
        }
    }

    /**
     * The index in OPENERS of the block a line's words open, or -1; "if" opens one only when the
     * line ends with "then".
     */
    public static int opener(String[] words) {
        int kind = words.length == 0 ? -1 : OPENERS.indexOf(words[0]);
        // Index 2 is "if", and words is non-empty whenever kind is 2. Example: "if a then" gives
        // [if, a, then] and opens a block, but "if a goto b" does not.
        if (kind == 2 && !words[words.length - 1].equals("then")) {
            return -1;
        }
        return kind;
    }

    /**
     * The words of a line before its comment; a ';' inside a string starts no comment.
     */
    public static String[] wordsOf(String text) {
        // Each quote toggles the flag, so after an unbalanced quote every later ';' on the line
        // counts as part of the string.
        boolean inString = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                inString = !inString;
            } else if (c == ';' && !inString) {
                text = text.substring(0, i);
                break;
            }
        }
        text = text.trim();
        // Splits on runs of characters other than letters, digits, '_' and '#'. Example: "#ifdef
        // DEBUG" gives [#ifdef, DEBUG] and "endif;x" gives [endif]. Trimming first keeps leading
        // spaces from producing an empty first word.
        return text.isEmpty() ? new String[0] : text.split("[^#\\w]+");
    }
}
