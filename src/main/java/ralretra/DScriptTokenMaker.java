/*
 * Splits one line of Dscript text at a time into RSyntaxTextArea tokens using a character-driven
 * state machine. currentTokenType is the state, and currentTokenStart marks where the pending
 * token began. getTokenList first asks PreProcessLineIdicator, within a 100 ms limit, whether the
 * line should be greyed; if so, the line starts in the preprocessor state and becomes one token up
 * to any ';' comment. Each finished token passes through addToken, which gives identifiers their
 * reserved-word or preprocessor type from the getWordsToHighlight table and can grey other types
 * inside an #ifdef. getIfdefValues checks the names after an #ifdef against
 * PreoprcessorDefineList.
 */
package ralretra;

import ralretra.editor.PreProcessLineIdicator;
import ralretra.editor.PreoprcessorDefineList;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.text.Segment;

import org.fife.ui.rsyntaxtextarea.AbstractTokenMaker;
import org.fife.ui.rsyntaxtextarea.RSyntaxUtilities;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenMap;

/**
 * Custom implementation of the RSyntaxTextArea TokenMaker class, with
 * preprocessor directive parsing.
 */
public class DScriptTokenMaker extends AbstractTokenMaker {

    /**
     * Index into the segment's backing array where the pending token began.
     */
    private int currentTokenStart;
    /**
     * Scanner state: the type of the token being built, or Token.NULL between tokens.
     */
    private int currentTokenType;
    /**
     * addToken greys ordinary tokens to PREPROCESSOR only when isInIfdef is true and this flag is
     * false.
     */
    boolean highlightIfdefContent = false;
    boolean isInIfdef = false;

    @Override
    public TokenMap getWordsToHighlight() {

        // Every word here is coloured as RESERVED_WORD when addToken receives it as an identifier.
        // The four '#' directives below map to PREPROCESSOR, so a directive scanned as an
        // identifier, e.g. after leading whitespace, still gets preprocessor colouring.
        String[] words = {"int8", "eeint8", "int16", "eeint16", "int32", "eeint32", "string",
            "assert", "return", "for", "next", "if", "then", "elseif", "else", "endif", "do",
            "while", "until", "loop", "select", "case", "is", "to", "endselect", "bin", "dec",
            "hex", "thread", "threadsuspend", "threadstart", "threadsleep", "input", "const",
            "and", "or", "active", "inactive", "on", "off", "digitalpullup", "digitalnopullup",
            "analogref3", "analogref4", "analogref5", "serialport", "digitalport", "analogport",
            "flexport", "flexstatus", "tcpip", "aes", "clientport", "UTCport",
            "FSopen", "FSclose", "FSread", "html", "email", "easymail", "emailport",
            "eestring", "flstring", "flint32", "flint16", "flint8", "setcounters", "setpingtimers",
            "setkoutputs", "function", "endfunction", "array", "endthread"};
        // AbstractTokenMaker keeps the returned map in wordsToHighlight, which addToken queries
        // for each identifier.
        TokenMap tokenMap = new TokenMap();
        for (String wrd : words) {
            tokenMap.put(wrd, Token.RESERVED_WORD);
        }
        tokenMap.put("#define", Token.PREPROCESSOR);
        tokenMap.put("#ifdef", Token.PREPROCESSOR);
        tokenMap.put("#else", Token.PREPROCESSOR);
        tokenMap.put("#endif", Token.PREPROCESSOR);
        return tokenMap;
    }

    @Override
    public void addToken(Segment segment, int start, int end, int tokenType, int startOffset) {

        // Comment and preprocessor tokens keep their type. The listed ordinary types become
        // PREPROCESSOR inside an #ifdef whose content is not highlighted. An identifier takes its
        // type from the word table, e.g. "while" becomes RESERVED_WORD and "#endif" becomes
        // PREPROCESSOR, and stays IDENTIFIER when the lookup returns -1. Any other incoming type
        // is forced to IDENTIFIER.
        switch (tokenType) {
            case Token.COMMENT_EOL:
            case Token.PREPROCESSOR:
                break;
            case Token.LITERAL_NUMBER_DECIMAL_INT:
            case Token.LITERAL_STRING_DOUBLE_QUOTE:
            case Token.LITERAL_BACKQUOTE:
            case Token.VARIABLE:
            case Token.WHITESPACE:
            case Token.SEPARATOR:
            case Token.OPERATOR:
            case Token.MARKUP_CDATA_DELIMITER:
                if (isInIfdef && !highlightIfdefContent) {
                    tokenType = Token.PREPROCESSOR;
                }
                break;
            case Token.IDENTIFIER:
                int value = wordsToHighlight.get(segment, start, end);
                if (value != -1) {
                    tokenType = value;
                }
                break;
            default: // Just to be sure...
                tokenType = Token.IDENTIFIER;
                break;
        }
        super.addToken(segment, start, end, tokenType, startOffset);
    }

    @Override
    public boolean getMarkOccurrencesOfTokenType(int type) {
        // Adds VARIABLE tokens to the types whose occurrences the base class marks.
        return type == Token.VARIABLE || super.getMarkOccurrencesOfTokenType(type);
    }

    @Override
    public Token getTokenList(Segment text, int startTokenType, final int startOffset) {

        // The greying check runs asynchronously, so the wait below can be bounded by a timeout.
        CompletableFuture<Boolean> defwatch = CompletableFuture.supplyAsync(() -> PreProcessLineIdicator.shouldLineBeGreyed(startOffset));

        // resetTokenList clears the previous line's token list and must come before any addToken
        // call.
        resetTokenList();
        char[] array = text.array;
        final int offset = text.offset;
        final int count = text.count;
        // The line occupies array[offset] through array[end - 1].
        final int end = offset + count;

        // Token starting offsets are always of the form:
        // 'startOffset + (currentTokenStart-offset)', but since startOffset and
        // offset are constant, tokens' starting positions become:
        // 'newStartOffset+currentTokenStart'.
        final int newStartOffset = startOffset - offset;

        currentTokenStart = offset;
        currentTokenType = startTokenType;
        try {
            // Waits at most 100 ms. If the line is greyed, its first character is handled in the
            // preprocessor state, which makes the line one token up to a ';' comment. On timeout,
            // interruption or failure, the check is cancelled and the line starts in
            // startTokenType.
            boolean shouldGrey = defwatch.get(100, TimeUnit.MILLISECONDS);
            if (shouldGrey) {
                currentTokenType = Token.PREPROCESSOR;
            }
        } catch(InterruptedException | ExecutionException | TimeoutException ex) {
            defwatch.cancel(true);
        }

        // Each pass handles one character. States that end a token on the next character step i
        // back, so that character is read again in the NULL state.
        for (int i = offset; i < end; i++) {

            char c = array[i];

            switch (currentTokenType) {

                // Between tokens, this character starts the next token and selects its state.
                // Every character not listed, such as '.', ',' or ':', starts an identifier.
                case Token.NULL:
                    currentTokenStart = i;
                    switch (c) {
                        case ' ':
                        case '\t':
                            currentTokenType = Token.WHITESPACE;
                            break;
                        case '"':
                            currentTokenType = Token.LITERAL_STRING_DOUBLE_QUOTE;
                            break;
                        case ';':
                            currentTokenType = Token.COMMENT_EOL;
                            break;
                        case '(':
                        case ')':
                        case '[':
                        case ']':
                        case '{':
                        case '}':
                            // Brackets use MARKUP_CDATA_DELIMITER, which the single-character
                            // state below emits.
                            currentTokenType = Token.MARKUP_CDATA_DELIMITER;
                            break;
                        case '=':
                        case '+':
                        case '-':
                        case '/':
                        case '|':
                        case '*':
                        case '>':
                        case '<':
                        case '!':
                        case '&':
                        case '^':
                        case '~':
                            currentTokenType = Token.OPERATOR;
                            break;
                        case '#':
                            currentTokenType = Token.PREPROCESSOR;
                            // Stepping back makes the next pass read the same '#' in the
                            // PREPROCESSOR state, which then decides how far the directive runs.
                            i--;
                            break;
                        default:
                            if (RSyntaxUtilities.isDigit(c)) {
                                currentTokenType = Token.LITERAL_NUMBER_DECIMAL_INT;
                                break;
                            } else if (RSyntaxUtilities.isLetter(c) || c == '/'
                                    || c == '_') {
                                currentTokenType = Token.IDENTIFIER;
                                break;
                            }
                            currentTokenType = Token.IDENTIFIER;
                            break;
                    } // end of switch (c).
                    break;

                // A ';' starts a comment running to the end of the line.
                case Token.COMMENT_EOL:
                    // Moving i to the last character ends the loop after this pass, and the
                    // comment token runs from the ';' to the end of the line. If the ';' was
                    // itself the last character, the code after the loop emits it instead.
                    i = end - 1;
                    addToken(text, currentTokenStart, i, currentTokenType, newStartOffset + currentTokenStart);
                    currentTokenType = Token.NULL;
                    break;

                case Token.WHITESPACE:
                    // A whitespace run ends just before i. Each branch emits it, and the current
                    // character starts the next token in place without stepping back.
                    switch (c) {
                        case ' ':
                        case '\t':
                            break;
                        case '"':
                            addToken(text, currentTokenStart, i - 1, Token.WHITESPACE, newStartOffset + currentTokenStart);
                            currentTokenStart = i;
                            currentTokenType = Token.LITERAL_STRING_DOUBLE_QUOTE;
                            break;
                        case ';':
                            addToken(text, currentTokenStart, i - 1, Token.WHITESPACE, newStartOffset + currentTokenStart);
                            currentTokenStart = i;
                            currentTokenType = Token.COMMENT_EOL;
                            break;
                        case '(':
                        case ')':
                        case '[':
                        case ']':
                        case '{':
                        case '}':
                            addToken(text, currentTokenStart, i - 1, Token.WHITESPACE, newStartOffset + currentTokenStart);
                            currentTokenStart = i;
                            currentTokenType = Token.MARKUP_CDATA_DELIMITER;
                            break;
                        case '=':
                        case '+':
                        case '-':
                        case '/':
                        case '|':
                        case '*':
                        case '>':
                        case '<':
                        case '!':
                        case '&':
                        case '^':
                        case '~':
                            addToken(text, currentTokenStart, i - 1, Token.WHITESPACE, newStartOffset + currentTokenStart);
                            currentTokenStart = i;
                            currentTokenType = Token.OPERATOR;
                            break;
                        default:
                            // Anything else ends the whitespace and starts a
                            // number or an identifier.
                            addToken(text, currentTokenStart, i - 1, Token.WHITESPACE, newStartOffset + currentTokenStart);
                            currentTokenStart = i;
                            // A '#' reaches this branch and becomes an identifier. An indented
                            // "#ifdef" is therefore coloured through the word table in addToken
                            // and does not grey the rest of the line.
                            if (RSyntaxUtilities.isDigit(c)) {
                                currentTokenType = Token.LITERAL_NUMBER_DECIMAL_INT;
                                break;
                            } else if (RSyntaxUtilities.isLetter(c) || c == '/'
                                    || c == '_' || c == ':') {
                                currentTokenType = Token.IDENTIFIER;
                                break;
                            }
                            currentTokenType = Token.IDENTIFIER;
                            break;
                    } // end of switch (c).
                    break;

                case Token.LITERAL_STRING_DOUBLE_QUOTE:
                    // The token includes both quotes: for x = "ab" it spans indices 4 to 7.
                    if (c == '"') {
                        addToken(text, currentTokenStart, i, Token.LITERAL_STRING_DOUBLE_QUOTE, newStartOffset
                                + currentTokenStart);
                        currentTokenType = Token.NULL;
                    }
                    break;

                case Token.IDENTIFIER:
                    // Space, tab, '.', '"', brackets and operators end the identifier at i - 1 and
                    // start the matching state with this character. Letters, digits and '_' extend
                    // the identifier.
                    switch (c) {
                        case ' ':
                        case '\t':
                            addToken(text, currentTokenStart, i - 1, Token.IDENTIFIER, newStartOffset
                                    + currentTokenStart);
                            currentTokenStart = i;
                            currentTokenType = Token.WHITESPACE;
                            break;
                        case '.':
                            addToken(text, currentTokenStart, i - 1, Token.IDENTIFIER, newStartOffset
                                    + currentTokenStart);
                            currentTokenStart = i;
                            currentTokenType = Token.SEPARATOR;
                            break;
                        case '"':
                            addToken(text, currentTokenStart, i - 1, Token.IDENTIFIER, newStartOffset
                                    + currentTokenStart);
                            currentTokenStart = i;
                            currentTokenType = Token.LITERAL_STRING_DOUBLE_QUOTE;
                            break;
                        case '(':
                        case ')':
                        case '[':
                        case ']':
                        case '{':
                        case '}':
                            addToken(text, currentTokenStart, i - 1, Token.IDENTIFIER, newStartOffset
                                    + currentTokenStart);
                            currentTokenStart = i;
                            currentTokenType = Token.MARKUP_CDATA_DELIMITER;
                            break;
                        case '=':
                        case '+':
                        case '-':
                        case '/':
                        case '|':
                        case '*':
                        case '>':
                        case '<':
                        case '!':
                        case '&':
                        case '^':
                        case '~':
                            addToken(text, currentTokenStart, i - 1, Token.IDENTIFIER, newStartOffset
                                    + currentTokenStart);
                            currentTokenStart = i;
                            currentTokenType = Token.OPERATOR;
                            break;
                        default:
                            if (RSyntaxUtilities.isLetterOrDigit(c)) {
                                break; // Still an identifier of some type.
                            }
                            // Any other character also stays in the identifier.
                            if (c == '_') {
                                break;
                            }
                    } // end of switch (c).
                    break;

                case Token.LITERAL_NUMBER_DECIMAL_INT:

                    switch (c) {
                        case ' ':
                        case '\t':
                            addToken(text, currentTokenStart, i - 1, Token.LITERAL_NUMBER_DECIMAL_INT, newStartOffset
                                    + currentTokenStart);
                            currentTokenStart = i;
                            currentTokenType = Token.WHITESPACE;
                            break;
                        case '"':
                            addToken(text, currentTokenStart, i - 1, Token.LITERAL_NUMBER_DECIMAL_INT, newStartOffset
                                    + currentTokenStart);
                            currentTokenStart = i;
                            currentTokenType = Token.LITERAL_STRING_DOUBLE_QUOTE;
                            break;
                        case '(':
                        case ')':
                        case '[':
                        case ']':
                        case '{':
                        case '}':
                            addToken(text, currentTokenStart, i - 1, Token.LITERAL_NUMBER_DECIMAL_INT, newStartOffset
                                    + currentTokenStart);
                            currentTokenStart = i;
                            currentTokenType = Token.MARKUP_CDATA_DELIMITER;
                            break;
                        case '.':
                        case ',':
                            addToken(text, currentTokenStart, i - 1, Token.LITERAL_NUMBER_DECIMAL_INT, newStartOffset
                                    + currentTokenStart);
                            currentTokenStart = i;
                            currentTokenType = Token.SEPARATOR;
                            break;
                        case '=':
                        case '+':
                        case '-':
                        case '/':
                        case '|':
                        case '*':
                        case '>':
                        case '<':
                        case '!':
                        case '&':
                        case '^':
                        case '~':
                            addToken(text, currentTokenStart, i - 1, Token.LITERAL_NUMBER_DECIMAL_INT, newStartOffset
                                    + currentTokenStart);
                            currentTokenStart = i;
                            currentTokenType = Token.OPERATOR;
                            break;
                        // Hex digits and the 'x' prefix stay in the number.
                        case 'A':
                        case 'a':
                        case 'B':
                        case 'b':
                        case 'C':
                        case 'c':
                        case 'D':
                        case 'd':
                        case 'E':
                        case 'e':
                        case 'F':
                        case 'f':
                        case 'x':
                            break;
                        // A ';' is not listed above, so it comes through this default: it ends the
                        // number and is read again as the start of a comment.
                        default:
                            if (RSyntaxUtilities.isDigit(c)) {
                                break; // Still a literal number.
                            }
                            // Otherwise, remember this was a number and start
                            // over.
                            addToken(text, currentTokenStart, i - 1, Token.LITERAL_NUMBER_DECIMAL_INT, newStartOffset
                                    + currentTokenStart);
                            // For example, in "12g" the 'g' ends the number "12", and stepping i
                            // back lets the NULL state start an identifier at 'g'.
                            i--;
                            currentTokenType = Token.NULL;
                            break;
                    } // end of switch (c).
                    break;

                // '.' and ',' are emitted as identifiers.
                case Token.SEPARATOR:
                    addToken(text, currentTokenStart, i - 1, Token.IDENTIFIER, newStartOffset + currentTokenStart);
                    i--;
                    currentTokenType = Token.NULL;
                    break;

                // OPERATOR, like SEPARATOR and MARKUP_CDATA_DELIMITER, holds exactly one
                // character. The next character emits it and is read again, so "==" gives two
                // operator tokens.
                case Token.OPERATOR:
                    addToken(text, currentTokenStart, i - 1, Token.OPERATOR, newStartOffset + currentTokenStart);
                    i--;
                    currentTokenType = Token.NULL;
                    break;

                case Token.MARKUP_CDATA_DELIMITER:
                    addToken(text, currentTokenStart, i - 1, Token.MARKUP_CDATA_DELIMITER, newStartOffset + currentTokenStart);
                    i--;
                    currentTokenType = Token.NULL;
                    break;

                case Token.PREPROCESSOR:
                    // Uses the first ';' on the line. If that ';' lies before i, the token runs to
                    // the end of the line. Otherwise the token stops just before the ';' and the
                    // next pass starts a comment there. For "#ifdef A ;x" at offset 0, i becomes
                    // 8, the token covers "#ifdef A ", and the comment starts at index 9.
                    if (text.toString().contains(";")) {
                        // indexOf counts within the line; i indexes the backing array.
                        if (text.offset + text.toString().indexOf(";") < i) {
                            i = end - 1;
                            addToken(text, currentTokenStart, i, currentTokenType, newStartOffset
                                    + currentTokenStart);
                            currentTokenType = Token.NULL;
                            break;
                        } else {
                            i = text.offset + text.toString().indexOf(";") - 1;
                        }
                    } else {
                        // With no ';' on the line, the directive or greyed line runs to the end of
                        // the line.
                        i = end - 1;
                    }
                    addToken(text, currentTokenStart, i, currentTokenType, newStartOffset
                            + currentTokenStart);
                    currentTokenType = Token.NULL;
                    break;

            } // end of switch (currentTokenType).

        } // end of for (int i=offset; i<end; i++).

        // Deal with the (possibly there) last token.
        switch (currentTokenType) {

            // Nothing pending; just end the line.
            case Token.NULL:
                addNullToken();
                break;

            // An unterminated string continues onto the next line.
            case Token.LITERAL_STRING_DOUBLE_QUOTE:
                // Ending the line with the string token instead of a null token makes its type the
                // start state of the next line, so the string resumes there.
                addToken(text, currentTokenStart, end - 1, currentTokenType,
                        newStartOffset + currentTokenStart);
                break;

            // All other token types don't continue to the next line...
            default:
                // A pending token, such as a trailing identifier or a ';' that was the last
                // character, is emitted up to end - 1 before the line's null token.
                addToken(text, currentTokenStart, end - 1, currentTokenType,
                        newStartOffset + currentTokenStart);
                addNullToken();
                break;
        }

        // Return the first token in our linked list.
        return firstToken;
    }
    
    /**
     * Expects a line whose first '#' begins "#ifdef": it skips six characters past the '#' and
     * cuts the rest at any ';' comment. Returns true when any trimmed name is reported defined by
     * PreoprcessorDefineList.
     */
    private boolean getIfdefValues(String text) {
        int st = text.indexOf("#");
        String vals = text.substring(st+6, text.length());
        if(vals.contains(";"))
            vals=vals.substring(0, vals.indexOf(";"));
        // The class [||] matches a single '|', so " A || B " splits into " A ", "" and " B ". The
        // empty name between the bars is checked like the others.
        String[] defs = vals.split("[||]");
        boolean isDef = false;
        for(String s : defs) {
            if(PreoprcessorDefineList.isValuedefined(s.trim())) {
                isDef = true;
            }
        }
        return isDef;
    }

}
