/*
 * Writes timestamped, colour-coded messages into one shared text pane held in static state, and
 * draws an in-place progress bar on its last line. setLogTextPane must run before anything else,
 * because it stores the pane and creates the styles that setColours and every log call use. All
 * text goes through appendToDocumentText, which records what it appended in lastLine. The nested
 * ProgressPrinter redraws its bar by having replaceLineWithText delete exactly that text and
 * append the new version. logMessage dispatches on MessageType and routes the progress types to
 * the current ProgressPrinter.
 */
package ralretra;

import ralretra.editor.editorpreferences.PrefsBundle;
import ralretra.editor.texteditor.DscriptTextEditor;
import ralretra.themes.ThemeData;
import ralretra.themes.ThemeReader;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.json.simple.parser.ParseException;

/**
 * Logging class for the Dscript Java editor
 *
 **/
public final class DSLog {

    private static JTextPane log;
    private static Style errorStyle;
    private static Style messageStyle;
    private static Style okStyle;
    private static Style warningStyle;
    private static ProgressPrinter prog;

    /**
     * Text of the most recent append. replaceLineWithText removes this many characters from the
     * end, so it must still match what is at the end of the document.
     */
    private static String lastLine;

    public enum MessageType
    {
       INFO,
       ERROR,
       WARNING,
       OK,
       PROGRESS_NEW,
       PROGRESS_UPDATE,
       PROGRESS_END,
       PROGRESS_CANCEL
    }

    private DSLog() {

    }

    /**
     * Must be called before any log call: it stores the pane, adds the four named styles to it,
     * then colours them from the current theme.
     */
    public static void setLogTextPane(JTextPane l) {
        log = l;
        messageStyle = log.addStyle("message", null);
        errorStyle = log.addStyle("error", null);
        okStyle = log.addStyle("ok", null);
        warningStyle = log.addStyle("warn", null);
        setColours();
    }

    /**
     * Reads the theme named in the preferences. If that theme cannot be read or parsed, a default
     * ThemeData supplies the colours instead. The styles from setLogTextPane must already exist.
     */
    public static void setColours() {
        PrefsBundle prefs = new PrefsBundle();
        ThemeData td;
        try {
            td = ThemeReader.getTheme(prefs.themeName);
        } catch (IOException ex) {
            td = new ThemeData();
        } catch (ParseException ex) {
            td = new ThemeData();
        }
        StyleConstants.setForeground(messageStyle, td.getLog_message());
        StyleConstants.setForeground(errorStyle, td.getLog_error());
        StyleConstants.setForeground(okStyle, td.getLog_ok());
        StyleConstants.setForeground(warningStyle, td.getLog_warn());
    }

    public static void clearLog() {
        try {
            log.getDocument().remove(0, log.getDocument().getLength());
        } catch (BadLocationException ex) {
            Logger.getLogger(DscriptTextEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static void appendToDocumentText(String text, Style style) {
        try {
            // Inserting at the current length appends the text. Moving the caret to the new end
            // keeps the newest text scrolled into view.
            log.getDocument().insertString(log.getDocument().getLength(), text, style);
            log.setCaretPosition(log.getDocument().getLength());
            lastLine = text;
        } catch (BadLocationException ex) {
            Logger.getLogger(DscriptTextEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static void replaceLineWithText(String text, Style style) {
        try {
            int length = log.getDocument().getLength();
            // Deletes the last lastLine.length() characters. For example, after a 48-character bar
            // was appended, those 48 characters are removed, and the appended replacement then
            // becomes lastLine.
            log.getDocument().remove(length - lastLine.length(), lastLine.length());
            appendToDocumentText(text, style);
        } catch (BadLocationException ex) {
            Logger.getLogger(DSLog.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void logInfo(String text) {
        Date date = new Date();
        // %tT.%<tL formats hours:minutes:seconds and milliseconds from the same Date, e.g.
        // "[09:05:03.007] - ".
        String timestamp = String.format("[%tT.%<tL] - ", date);
        appendToDocumentText(timestamp + text + "\n", messageStyle);
    }

    public static void logError(String text) {
        Date date = new Date();
        String timestamp = String.format("[%tT.%<tL] - ", date);
        appendToDocumentText(timestamp + text + "\n", errorStyle);
    }

    public static void logOK(String text) {
        Date date = new Date();
        String timestamp = String.format("[%tT.%<tL] - ", date);
        appendToDocumentText(timestamp + text + "\n", okStyle);
    }

    /**
     * INFO, ERROR, OK and WARNING each append one timestamped line in their own style. The
     * progress types ignore text. PROGRESS_NEW and PROGRESS_UPDATE read a Long from extras under
     * "MAX" or "PROG", and do nothing when extras is null.
     */
    public static void logMessage(String text, MessageType type, HashMap extras) {
        Date date = new Date();
        String timestamp = String.format("[%tT.%<tL] - ", date);
        switch (type) {
            case INFO:
                DSLog.appendToDocumentText(timestamp + text + "\n", messageStyle);
                break;
            case ERROR:
                DSLog.appendToDocumentText(timestamp + text + "\n", errorStyle);
                break;
            case OK:
                DSLog.appendToDocumentText(timestamp + text + "\n", okStyle);
                break;
            case WARNING:
                DSLog.appendToDocumentText(timestamp + text + "\n", warningStyle);
                break;
            case PROGRESS_NEW:
                if (extras == null) {
                    return;
                }
                // The unboxing cast needs the map value to be a Long. A new printer replaces any
                // earlier one and starts an unterminated 0% line.
                prog = new ProgressPrinter(0, (long)extras.get("MAX"));
                prog.printEmptyProgress();
                return;
            case PROGRESS_UPDATE:
                if (extras == null) {
                    return;
                }
                prog.printProgress((long)extras.get("PROG"));
                return;
            case PROGRESS_END:
                // Replaces the bar with a full one that ends in a newline, so later messages start
                // on a fresh line.
                prog.printFullProgress();
                break;
            case PROGRESS_CANCEL:
                // A newline ends the partly drawn bar line, so the next message does not join it.
                DSLog.appendToDocumentText("\n", DSLog.messageStyle);
                break;
        }
    }

    /**
     * Separate class to display progress of something. Double percentage, e.g .53,
     * represents the percentage, as a double, 1.0 = 100%.
     */
    private static class ProgressPrinter {

        double min = 0;
        /**
         * max is a double, so progress / max divides in floating point instead of truncating to
         * zero.
         */
        double max = 0;
        String progress_string;
        String pc_string;
        /**
         * Number of stars last drawn. A redraw happens only when this count changes.
         */
        int _dots = 0;
        /**
         * Timestamp taken once at construction, so every redraw of the bar keeps the start time.
         */
        String time;

        public ProgressPrinter() {
            Date date = new Date();
            time = String.format("[%tT.%<tL] - ", date);
            progress_string = "[                                        ]";
            pc_string = "(0%%)";
            _dots = 0;
        }
        public ProgressPrinter(long minimum, long maximum) {
            Date date = new Date();
            time = String.format("[%tT.%<tL] - ", date);
            progress_string = "[                                        ]";
            pc_string = "(0%%)";
            min = minimum;
            max = maximum;
            _dots = 0;
        }

        public void printProgress(long progress) {
            // For example, progress 50 of max 200 gives pc 0.25 and 10 of the 40 stars. A call
            // that leaves the star count unchanged returns without redrawing.
            double pc = progress / max;
            int dots = (int) (40.0 * pc);
            if (dots == _dots) {
                return;
            }
            // Progress beyond max is clamped to the 40 slots inside the brackets.
            if (dots > 40) {
                dots = 40;
            }
            _dots = dots;
            pc_string = String.format(" %.0f%% ", pc * 100);

            // Stars are written from index 1, just after '['. The array is built from the previous
            // bar, so stars already drawn stay set.
            char[] chars = progress_string.toCharArray();
            for (int x = 0; x < dots; x++) {
                chars[x + 1] = '*';
            }

            progress_string = new String(chars);
            DSLog.replaceLineWithText(time + progress_string + pc_string, messageStyle);
        }

        public void printFullProgress() {
            DSLog.replaceLineWithText(time + "[****************************************] 100% \n", messageStyle);
        }

        public void printEmptyProgress() {
            // No newline is added, so later updates can replace this line in place.
            DSLog.appendToDocumentText(time + "[                                        ] 0% ", messageStyle);
        }
    }
}
