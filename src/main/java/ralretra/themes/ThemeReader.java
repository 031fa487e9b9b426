/*
 * Turns a named theme resource into a ThemeData: it parses the JSON, decodes each colour string
 * with Color.decode and copies the xml path as is. getThemeNames supplies six names in a fixed
 * order, in a list built anew on each call.
 */
package ralretra.themes;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class ThemeReader {
    private ThemeReader() {}

    public static ThemeData getTheme(String theme_name) throws UnsupportedEncodingException, IOException, ParseException {
        ThemeData td = new ThemeData();
        // Loads "<theme_name>.json" next to this class, so "Nord" gives
        // ralretra/themes/Nord.json. An unknown name yields a null stream, and the reader
        // constructor then throws NullPointerException.
        InputStream str = ThemeReader.class.getResourceAsStream(theme_name + ".json");
        BufferedReader br = new BufferedReader(new InputStreamReader(str, "UTF-8"));
        JSONParser parser = new JSONParser();
        Object object;
        JSONObject theme_data;
        object = parser.parse(br);
        // Closing here is possible because parse has already read the whole document into memory.
        br.close();
        theme_data = (JSONObject) object;
        // Each colour must be a string that Integer.decode accepts, such as "#112233" or
        // "0x112233". A missing key gives null and Color.decode throws, and a non-string value
        // throws ClassCastException.
        td.setGui_background(Color.decode((String) theme_data.get("gui_bg")));
        td.setGui_highlight(Color.decode((String) theme_data.get("gui_hl")));
        td.setGui_text(Color.decode((String) theme_data.get("gui_text")));
        td.setEditor_background(Color.decode((String) theme_data.get("editor_bg")));
        // The xml entry is not checked here; ThemeData.getEditorTheme later resolves it as a
        // resource.
        td.setXml((String) theme_data.get("xml"));
        
        td.setLog_error(Color.decode((String) theme_data.get("log_error")));
        td.setLog_ok(Color.decode((String) theme_data.get("log_ok")));
        td.setLog_message(Color.decode((String) theme_data.get("log_message")));
        td.setLog_warn(Color.decode((String) theme_data.get("log_warn")));
        
        return td;
    }
    public static List<String> getThemeNames() {
        List<String> thms = new ArrayList<>();
        thms.add("Default");
        thms.add("Greenscreen");
        thms.add("Greyscale");
        thms.add("Orange");
        thms.add("Cherry");
        thms.add("Nord");
        return thms;
    }

}
