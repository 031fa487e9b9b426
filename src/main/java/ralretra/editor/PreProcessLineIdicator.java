package ralretra.editor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * This class is used to determine if a block of text should be greyed out for
 * preprocessor display purposes within a given document
 *
 */
public final class PreProcessLineIdicator {

  /**
   * One document is shared by all callers; setting a new one replaces the previous one.
   */
  private static Document doc;

  /**
   * This changes the document that is being used for the preprocessor colours
   * for the GUI
   *
   * @param doc The document to use
   *
   */
  public static void setDoc(Document doc) {

    if (doc == null) {
      PreProcessLineIdicator.doc = null;

    }

    PreProcessLineIdicator.doc = doc;

  }

  /**
   * returns the status of if an element on the page should have a preprocessor
   * style applied/displayed
   *
   * @param offset
   * @return TRUE if it should.
   */
  public static boolean shouldLineBeGreyed(int offset) {

    if (doc == null) {
      return false;
    }

    //get the text of the document up to the offset
    String[] tex = getText(offset);
    if (tex == null) {
      return false;
    }

    boolean isInElse = false;

    int ind = tex.length;

    // Walks backwards from the line holding the offset, so the nearest directive above it decides
    // the result.
    for (int i = ind - 1; i >= 0; i--) {
      String ln = stripComment(tex[i]); //remove comments, leaving white space
      if (ln.isEmpty()) {
        continue; // ignore empty lines
      }
      // An #endif nearer than any #ifdef means the offset lies outside a block.
      if (ln.contains("#endif")) {
        return false;
      } else if (ln.contains("#else")) {
        isInElse = true;
      } else if (ln.contains("#ifdef")) {
        int st = ln.indexOf("#");
        // Takes the text after "#ifdef", so "#ifdef A|B" gives " A|B".
        String vals = ln.substring(st + 6, ln.length());

        // The bracket class matches a single '|', so each name between bars is tested.
        String[] defs = vals.split("[||]"); //split by |
        // Greyed only when none of the names is defined; one defined name clears it. Inside the
        // #else part the result is inverted.
        boolean isDef = true;
        for (String s : defs) {
          if (PreoprcessorDefineList.isValuedefined(s.trim())) {
            isDef = false;
          }
        }

        if (isInElse) {
          return !isDef;
        }
        return isDef;
      }
    }

    return false;
  }

  private static String stripComment(String s) {
    // Text after ';' is a comment and is ignored.
    if (s.contains(";")) {
      return s.substring(0, s.indexOf(";"));
    }
    return s;

  }

  private static String[] getText(int os) {
    if (doc == null) {
      return null;
    }

    // The offset must lie in 0..length of the document.
    if (os > doc.getLength() || os < 0) {
      return null;
    }
    try {
      String t = doc.getText(0, os);

      // With no #ifdef before the offset nothing can be greyed, so splitting is skipped.
      if (!t.contains("#ifdef")) {
        return null;
      }

      return t.split("\n");

    } catch (BadLocationException ex) {
      Logger.getLogger(PreProcessLineIdicator.class.getName()).log(Level.SEVERE, null, ex);
    }

    return null;
  }

}
