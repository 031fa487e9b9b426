/*
 * Holds plain, bold and italic variants of one font family at one size for the text editor. The
 * name-and-size constructor picks the Monospaced family when the name is "Default" and the named
 * family otherwise. The no-argument constructor gives Monospaced at 12.
 */
package ralretra.texteditor;

import ralretra.editor.editorpreferences.PrefsBundle;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;

public class FontBundle {
    private Font plane;
    private Font bold;
    private Font italic;
    
    public FontBundle (Font plane, Font bold, Font italic) {
        this.plane = plane;
        this.bold = bold;
        this.italic = italic;
    }
    
    /**
     * The size is cast to int, so 12.7 becomes 12 on either path.
     */
    public FontBundle (String name, float size) {
        if (name.equals("Default")) {
            generateDefaultFontBundle((int) size);
        }
        else {
            fontBundleFromFontNameAndSize(name, size);
        }
    }
    
    public FontBundle() throws FontFormatException, IOException {
        generateDefaultFontBundle(12);
    }
    
    /**
     * Overwrites all three fonts at once, so it can also reload an existing bundle; an unknown
     * family name gives Java's Dialog font rather than an error.
     */
    public void fontBundleFromFontNameAndSize(String name, float size) {
        plane  = new Font(name, Font.PLAIN,  (int) size);
        bold   = new Font(name, Font.BOLD,   (int) size);
        italic = new Font(name, Font.ITALIC, (int) size);
    }
    
    public void generateDefaultFontBundle(int size) {
        new PrefsBundle();
        plane  = new Font("Monospaced", Font.PLAIN,  size);
        italic = new Font("Monospaced", Font.ITALIC, size);
        bold   = new Font("Monospaced", Font.BOLD,   size);
    }
    
    public Font getPlane() {
        return plane;
    }

    public void setPlane(Font plane) {
        this.plane = plane;
    }

    public Font getBold() {
        return bold;
    }

    public void setBold(Font bold) {
        this.bold = bold;
    }

    public Font getItalic() {
        return italic;
    }

    public void setItalic(Font italic) {
        this.italic = italic;
    }
    
}
