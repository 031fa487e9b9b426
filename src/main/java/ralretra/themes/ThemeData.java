package ralretra.themes;

import java.awt.Color;
import java.io.InputStream;

/**
 * Colours of one theme plus the path of its editor theme resource. ThemeReader fills it from a
 * JSON file.
 */
public class ThemeData {
    private Color gui_background;
    private Color gui_highlight;
    private Color gui_text;
    private Color editor_background;
    /**
     * This is a classpath resource path, not XML text. getEditorTheme resolves it.
     */
    private String xml;
    
    private Color log_message;
    private Color log_ok;
    private Color log_error;
    private Color log_warn;
    
    public Color getGui_text() {
        return gui_text;
    }

    public void setGui_text(Color gui_text) {
        this.gui_text = gui_text;
    }

    
    public Color getGui_background() {
        return gui_background;
    }

    public Color getGui_highlight() {
        return gui_highlight;
    }

    public Color getEditor_background() {
        return editor_background;
    }

    public String getXml() {
        return xml;
    }

    public void setGui_background(Color gui_background) {
        this.gui_background = gui_background;
    }

    public void setGui_highlight(Color gui_highlight) {
        this.gui_highlight = gui_highlight;
    }

    public void setEditor_background(Color editor_background) {
        this.editor_background = editor_background;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }
    /**
     * The path is resolved against the ralretra/themes package unless it starts with "/". The
     * result is null when no such resource exists. xml must be set first, because a null name
     * throws NullPointerException. The caller owns the stream and must close it.
     */
    public InputStream getEditorTheme() {
        return ThemeData.class.getResourceAsStream(this.xml);
    }

    public Color getLog_message() {
        return log_message;
    }

    public void setLog_message(Color log_message) {
        this.log_message = log_message;
    }

    public Color getLog_ok() {
        return log_ok;
    }

    public void setLog_ok(Color log_ok) {
        this.log_ok = log_ok;
    }

    public Color getLog_error() {
        return log_error;
    }

    public void setLog_error(Color log_error) {
        this.log_error = log_error;
    }

    public Color getLog_warn() {
        return log_warn;
    }

    public void setLog_warn(Color log_warn) {
        this.log_warn = log_warn;
    }
}
