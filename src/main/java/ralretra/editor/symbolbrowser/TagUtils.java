package ralretra.editor.symbolbrowser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* Final class
 * A utility class to provide necessary functions to extract
 * tags from dscript code.
 */
public final class TagUtils {
    /* Strips comments and quoted text from a line. If the line
     * does not contain a function or thread with matching
     * brackets, for example because the tag is still being
     * typed, it is treated as [null].
     * 
     * Otherwise the line is returned up to its last closing
     * bracket.
     * 
     */
    
    public static String processLine(String ln) {
        if(ln == null) {
            return null;
        }
        
        // Cuts run in order: from the first ';', then the first double quote, then the first
        // single quote. "function f(a) ; note" becomes "function f(a)".
        if(ln.contains(";")) {
            // need to remove comments
            int startOfComment = ln.indexOf(";");
            ln = ln.substring(0, startOfComment);
            ln = ln.trim();
        }
        
        if(ln.contains("\"")) {
            // need to remove quotes
            int startOfComment = ln.indexOf("\"");
            ln = ln.substring(0, startOfComment);
            ln = ln.trim();
        }
        
        if(ln.contains("'")) {
            // need to remove quotes
            int startOfComment = ln.indexOf("'");
            ln = ln.substring(0, startOfComment);
            ln = ln.trim();
        }

        // These are substring tests, so "endfunction" or any identifier containing "thread" also
        // passes when its brackets balance.
        if (ln.contains("function")) {
            if(!TagUtils.hasMatchingBrackets(ln)) {
                return null;
            }
        }
        else if(ln.contains("thread")) {
            if(!TagUtils.hasMatchingBrackets(ln)) {
                return null;
            }
        }
        else {
            return null;
        }

        // cut the line after the last closing bracket
        int lastmatch = ln.lastIndexOf(')') + 1;
        return ln.substring(0, lastmatch);
    }
    
    /* This method is needed to extract tags from strings
     * that we don't know contain the tag. This method will
     * work just in case the begining of the string starts
     * with a tag, therefore operate like processLine, or
     * in case the string contains multiple lines of text
     * in which case it will process it properly
     */
    public static java.util.List<TagEditContext> getTagsFromText(String text) {
        java.util.List<TagEditContext> con_list = new java.util.ArrayList<TagEditContext>();

        // Splits on '\n' only. "function" is checked before "thread".
        for(String ln : text.split("\n")) {
            if(ln == null) {
                continue;
            }
            
            if (ln.contains("function")) {
                ln.trim();

                ln = TagUtils.processLine(ln);
                if (ln == null || ln.equals("endfunction")) {
                    continue;
                }
                ln = ln.replaceFirst("function", "").trim();
                
                TagEditContext context = new TagEditContext(null, ln);
                context.setEditType(TagEditContext.EditType.INSERT_TAG);
                con_list.add(context);
            } else if (ln.contains("thread")) {
                ln.trim();

                ln = TagUtils.processLine(ln);
                if (ln == null || ln.equals("endthread")) {
                    continue;
                }
                ln = ln.replaceFirst("thread", "").trim();
                
                TagEditContext context = new TagEditContext(null, ln);
                context.setEditType(TagEditContext.EditType.INSERT_TAG);
                con_list.add(context);
            }
        }
        
        return con_list;
    }
    
    /**
     * Finds the first line whose name, once the keyword is stripped, equals tag exactly. Returns
     * null if none matches. len counts earlier lines plus one per '\n', and lineNumber starts at
     * 0. Example: "f(a)" on the line after "x = 1" gives line 1 and offset 6 + 13 = 19.
     */
    public static TagSearchContext findLineOfTag(String text, String tag) {
        java.util.List<String> lines = new java.util.ArrayList<String>(Arrays.asList(text.split("\n")));
        
        int len = 0;
        int lineNumber = 0;
        for (String line : lines) {
            // if the tag is not in the line, continue
            String ln = line;
            
            if (!ln.contains(tag)) {

                len += line.length() + 1;
                lineNumber++;
                continue;
            }
            ln = ln.trim();
            ln = TagUtils.processLine(ln);

            if (ln == null) {
                len += line.length() + 1;
                lineNumber++;
                continue;
            }

            String sym;
            if (ln.contains("function")) {
                sym = ln.replaceFirst("function", "").trim();
            } else if (ln.contains("thread")) {

                sym = ln.replaceFirst("thread", "").trim();
            } else {

                sym = ln;
            }

            if (sym.equals(tag)) {

                // send position
                // The line's indent counts too, as ln was cut from its trimmed text.
                TagSearchContext context = new TagSearchContext(tag, lineNumber++, len + line.indexOf(ln) + ln.length());
                return context;
            } else {
                len += line.length() + 1;
                lineNumber++;
            }

        }

        // the tag was not found
        return null;
        
        
    }
    
    /**
     * Counts parentheses by removing them. Equal nonzero counts pass without checking nesting, so
     * ")(" is true and "f((a)" (2 against 1) is false.
     */
    public static boolean hasMatchingBrackets(String tag) {
        if(tag.contains("(") & tag.contains(")"))  {
                int openbrac = tag.length() - tag.replace("(", "").length();
                int closebrac = tag.length() - tag.replace(")", "").length();
                                
                if(openbrac == closebrac & openbrac != 0 & closebrac != 0)  {
                    return true;
                }
        }
        
        return false;
    }
}
