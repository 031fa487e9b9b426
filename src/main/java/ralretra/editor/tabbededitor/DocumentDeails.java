package ralretra.editor.tabbededitor;

import javax.swing.text.BadLocationException;

import org.apache.commons.io.FilenameUtils;
import org.fife.ui.rsyntaxtextarea.RSyntaxDocument;

/**
 * this class allows all the details related to a document to be bundle together
 * so it can easily be added to the JTabbedPane. This class takes in a string
 * which is the contants of a file, as well as the file. It then creates a RSyntaxTextArea
 * document from the string and recognizes a style from the given file
 */
public class DocumentDeails {
    /**
     * the RSyntax TextArea document for this tab
     */
    private RSyntaxDocument doc = new RSyntaxDocument("text/plain");
    /**
     * the path to the file on disk for this tab
     */
    private String file_path;
    /**
     * the styling that the RSyntaxTextArea should use when checking this files
     * content
     */
    private String syntax;
    /**
     * constructor, requires the text content for this tab, as well as the full file path
     * to the file on disk that these contents came from
     * @param content the content for the tab
     * @param file the file that it came from
     * @throws BadLocationException 
     */
    public DocumentDeails(String content, String file) throws BadLocationException {
        // The content goes into a new, empty document at offset 0. The document's own "text/plain"
        // style is not changed here; the editor applies getStyle later.
        file_path = file;
        doc.insertString(0, content, null);
        // The extension is lowercased, so "INDEX.HTML" maps to "text/html". A name with no
        // extension gives an empty extension and falls through to "text/plain".
        String ext = FilenameUtils.getExtension(file).toLowerCase();
        
        if(ext.equals("dsi")) {
            syntax = "text/dScript";
        } else if (ext.equals("htm") || ext.equals("html")) {
            syntax = "text/html";
        } else if (ext.equals("css")) {
            syntax = "text/css";
        } else if (ext.equals("js")) {
            syntax = "text/javascript";
        } else if (ext.equals("php")) {
            syntax = "text/php";
        } else {
            syntax = "text/plain";
        }
    }
    /**
     * returns the RSyntaxDocument for this document
     * @return the document
     */
    public RSyntaxDocument getDocumentForTab() {
        return doc;
    }
    /**
     * returns the file name for this docuemnt for the title of the tab
     * @return the name of the file
     */
    public String getTitileOfTab() {
        // Only the last path element is kept, e.g. "/site/pages/index.html" gives "index.html".
        // Two files with the same name in different folders get the same title.
        return FilenameUtils.getName(file_path);
    }
    /**
     * returns the full path to the file on disk for this tabs content
     * @return the full path to the file on disk for this tabs content
     */
    public String getFullPathToFile() {
        return file_path;
    }
    /**
     * returns the style for this document
     * @return the style for this document, ie: "text/html"
     */
    public String getStyle() {
        return syntax;
    }
}
