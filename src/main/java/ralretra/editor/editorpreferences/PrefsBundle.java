/*
 * Holds the editor's user preferences as public fields that are loaded from and saved to the Java
 * Preferences store. The constructor fills every field from the store and uses a built-in default
 * for any key never written. Callers then change fields directly and call updatePrefs to write
 * them all back. Both methods open the same node, named after this class, and use the same keys,
 * so values saved by one instance are read by the next one constructed.
 */
package ralretra.editor.editorpreferences;

import java.util.prefs.Preferences;

public class PrefsBundle {

    /**
     * The value Default matches the first entry PrefsForm puts in its font list, not an installed
     * family.
     */
    public String font_name;
    /**
     * Stored as a float, but PrefsForm shows and previews it truncated to an int, so 12.0 appears
     * as 12.
     */
    public float font_size;
    public boolean updates;
    public boolean lineNumbers;
    public boolean highlighLine;
    public boolean marginLine;
    public String caratStyle;
    public String themeName;
    public boolean blink;
    public boolean folding;
    public boolean saveOnCompile;
    public boolean showTools;
    public boolean showLineEnds;

    public PrefsBundle() {
        setDefaults();
    }

    private void setDefaults() {
        // The whole dotted class name becomes a single child name under the user root, because
        // only slashes separate Preferences node names.
        Preferences prefs = Preferences.userRoot().node(this.getClass().getName());

        font_name = prefs.get("FONT", "Default");
        font_size = prefs.getFloat("FONT_SIZE", 12);

        updates = prefs.getBoolean("UPDATES", true);
        highlighLine = prefs.getBoolean("HIGHLIGHT_LINE", true);
        lineNumbers = prefs.getBoolean("LINE_NUMBERS", true);
        marginLine = prefs.getBoolean("MARGIN_LINE", false);
        caratStyle = prefs.get("CARAT_STYLE", "Thick vertical line");

        themeName = prefs.get("THEME_NAME", "Default");

        blink = prefs.getBoolean("BLINK", true);
        folding = prefs.getBoolean("CODE_FOLD", true);
        saveOnCompile = prefs.getBoolean("SAVE_ON_COMPILE", true);
        showTools = prefs.getBoolean("SHOW_TOOLS", true);
        showLineEnds = prefs.getBoolean("LINE_ENDS", false);
    }

    public void updatePrefs() {
        // Writes each field under the key setDefaults reads it from; a key renamed in only one of
        // the two methods would make the next load fall back to its default.
        Preferences prefs = Preferences.userRoot().node(this.getClass().getName());

        prefs.put("FONT", font_name);
        prefs.putFloat("FONT_SIZE", font_size);

        prefs.putBoolean("UPDATES", updates);
        prefs.putBoolean("HIGHLIGHT_LINE", highlighLine);
        prefs.putBoolean("LINE_NUMBERS", lineNumbers);
        prefs.putBoolean("MARGIN_LINE", marginLine);
        prefs.put("CARAT_STYLE", caratStyle);

        prefs.put("THEME_NAME", themeName);

        prefs.putBoolean("BLINK", blink);
        prefs.putBoolean("CODE_FOLD", folding);
        prefs.putBoolean("SAVE_ON_COMPILE", saveOnCompile);
        prefs.putBoolean("SHOW_TOOLS", showTools);
        prefs.putBoolean("LINE_ENDS", showLineEnds);
    }
}
