package ralretra;

import ralretra.io.VersionChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * This class reads and store data used by the GUI
 *
 */
public class InternalData {

  /**
   * How many recent items to remember
   */
  private static final int RECENT_ITEMS_ARRAY_SIZE = 5;
  /**
   * The dSCript version number major.minor.build
   */
  public final String version;

  /**
   * Loads and stores the version data of dSCript
   */
  public InternalData() {
    // Fallback values, kept when the version resource cannot be read or parsed.
    String major = "4";
    String minor = "0";
    String build = "x";
    String changes = "";
    try {

      // A relative name, so the file is looked up in the same package as InternalData on the
      // classpath.
      InputStream is = InternalData.class.getResourceAsStream("dscript_version.json");
      if (is == null) {
        throw new IOException("dscript_version.json is missing");
      }

      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      JSONParser parser = new JSONParser();

      Object object = parser.parse(br);
      br.close();

      JSONObject vdata = (JSONObject) object;
      // Each of major, minor and build must be a JSON string in the file, because of the casts.
      major = (String) vdata.get("major");
      minor = (String) vdata.get("minor");
      build = (String) vdata.get("build");

      changes = (String) vdata.get("changes");

    } catch (IOException | ParseException ex) {
      // The error is only logged; the constructor still finishes and builds the version from
      // whatever values were set by then.
      Logger.getLogger(VersionChecker.class.getName()).log(Level.SEVERE, null, ex);
    }

    // For example major "4", minor "3" and build "1" give "4.3.1".
    version = major + "." + minor + "." + build;

  }

  /**
   * Gets the version number as a byte array[3] {major, minor, build}
   *
   * @return byte[3] {major, minor, build}
   */
  public byte[] getVersionAsBytes() {
    // The dot is escaped because split takes a regex. Each part must parse as a byte (-128 to
    // 127), so "4.3.1" gives {4, 3, 1} but a build of "200" throws NumberFormatException. Fewer
    // than three parts throws ArrayIndexOutOfBoundsException.
    String[] vals = version.split("\\."); //major, minor, build
    byte[] b = new byte[3];
    b[0] = Byte.parseByte(vals[0]);  //major
    b[1] = Byte.parseByte(vals[1]); //minor
    b[2] = Byte.parseByte(vals[2]); //build
    return b;
  }

  /**
   * Store the current project file
   *
   * @param pjct
   */
  public void setCurrentProject(String pjct) {
    // Every getter and setter here opens this same node, so they all share one set of keys.
    // Renaming the class moves to a new node, and values stored before the rename are no longer
    // seen.
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName()); //the node is named after the versioned Prefs_4_03_001 class
    prefs.put("cur_project", pjct);
  }

  /**
   * Get the current project file
   *
   * @return
   */
  public String getCurrentProject() {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    // The literal "default" comes back when the key was never stored, so callers have to treat it
    // as "unset".
    return prefs.get("cur_project", "default");
  }

  /**
   * Store the current source file
   *
   * @param src
   */
  public void setCurrentSource(String src) {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    prefs.put("cur_source", src);
  }

  /**
   * Get the current source file
   *
   * @return
   */
  public String getCurrentSource() {

    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    return prefs.get("cur_source", "default");

  }

  /**
   * Store the previous project file
   *
   * @param pjct
   */
  public void setPreviousProject(String pjct) {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    prefs.put("prev_project", pjct);
  }

  /**
   * Get the previous project file
   *
   * @return
   */
  public String getPreviousProject() {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    return prefs.get("prev_project", "default");
  }

  /**
   * Store the previous source file
   *
   * @param src
   */
  public void setPreviousSource(String src) {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    prefs.put("prev_source", src);
  }

  /**
   * Get the previous source file
   *
   * @return
   */
  public String getPreviousSource() {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    return prefs.get("prev_source", "default");
  }

  /**
   * Store the last/current directory of current project
   *
   * @param dir
   */
  public void setCurrentProjectDir(String dir) {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    prefs.put("project_dir", dir);

  }

  /**
   * Get the last/current directory of project
   *
   * @return
   */
  public String getCurrentProjectDir() {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    return prefs.get("project_dir", "default");
  }

  /**
   * Store the directory of the previous project
   *
   * @param dir
   */
  public void setPreviousProjectDir(String dir) {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    prefs.put("prev_project_dir", dir);
  }

  /**
   * Get the directory of the previous project
   *
   * @return
   */
  public String getPreviousProjectDir() {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    return prefs.get("prev_project_dir", "default");
  }

  /**
   * Store the last/current directory of the workspace
   *
   * @param dir
   */
  public void setWorkspaceDir(String dir) {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    prefs.put("workspace_dir", dir);
  }

  /**
   * Get the last/current directory of the workspace
   *
   * @return
   */
  public String getWorkspaceDir() {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    return prefs.get("workspace_dir", "default");
  }

  /**
   * Add this item to the recent projects list
   *
   * @param dir
   */
  public void setRecentProject(String dir) {
    // getRecentProjects returns a new resizable list, so nothing is stored until the put below.
    List<String> recents = getRecentProjects();
    // Moving an existing entry keeps the size unchanged, so only the new-item branch needs
    // trimming.
    if (recents.contains(dir)) { // if dir is already in the recent list
      //if dir is already in list, move it to the front
      recents.remove(dir);
      recents.add(0, dir);
    } else { //if new item add to front of list
      recents.add(0, dir);
      // Caps the list at RECENT_ITEMS_ARRAY_SIZE. Five stored items plus a new one makes six, and
      // the oldest (last) is dropped.
      if (recents.size() > RECENT_ITEMS_ARRAY_SIZE) {
        recents.remove(recents.size() - 1); //remove the last item
      }
    }

    // An empty path would otherwise be stored as a blank first line.
    if (recents.contains("")) {//if present
      recents.remove(""); //remove it
    }

    String items = "";

    // Each item ends in a newline, so ["a", "b"] is stored as "a\nb\n". split drops the trailing
    // empty string when it is read back, and an empty list is stored as "".
    items = recents.stream().map((st) -> st + "\n").reduce(items, String::concat); // newline separated list

    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    prefs.put("recent projects", items);
  }

  /**
   * Returns an array of the recent project files
   *
   * @return
   */
  public List<String> getRecentProjects() {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    // Wrapped in an ArrayList because Arrays.asList is fixed-size and callers add and remove
    // entries.
    List<String> recents = new ArrayList<>(Arrays.asList(prefs.get("recent projects", "").split("\n")));
    //an empty stored value splits into a single empty entry, remove it if it's there
    if (recents.contains("")) {//if present
      recents.remove(""); //remove it
    }

    return recents;
  }

  /**
   * Removes a file from the recent projects list
   *
   * @param remove
   */
  public void removeFromRecentItems(String remove) {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    List<String> recents = new ArrayList<>(Arrays.asList(prefs.get("recent projects", "").split("\n")));

    //an empty stored value splits into a single empty entry, remove it if it's there
    if (recents.contains("")) {//if present
      recents.remove(""); //remove it
    }

    // Removes only the first match, and does nothing if the path is not in the list.
    recents.remove(remove);

    String items = "";

    items = recents.stream().map((st) -> st + "\n").reduce(items, String::concat); // newline separated list

    prefs.put("recent projects", items);
  }

  /**
   * Clears recent filenames array
   */
  public void clearRecentItems() {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    // Stores an empty value rather than removing the key; readers drop the resulting blank entry.
    prefs.put("recent projects", "");

  }

  /**
   * Stores the last known port
   *
   * @param p
   */
  public void setLastKnownPort(String p) {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    prefs.put("last port", p);
  }

  /**
   * Gets the last known port
   *
   * @return DEFAULT: empty string
   */
  public String getLastKnownPort() {

    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    // Unlike the path getters, the default here is an empty string, not "default".
    return prefs.get("last port", "");
  }

  /**
   * Window width, in pixels
   *
   * @param width
   */
  public void setWindowWidth(int width) {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    prefs.putInt("WIDTH", width);
  }

  /**
   * Width of the window in pixels
   *
   * @return DEFAULT 900
   */
  public int getWindowWidth() {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    // getInt also returns the default when the stored text is not a valid int.
    return prefs.getInt("WIDTH", 900);
  }

  /**
   * Height of the window in pixels
   *
   * @param height
   */
  public void setWindowHeight(int height) {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    prefs.putInt("HEIGHT", height);
  }

  /**
   * * Height of the window in pixels
   *
   * @return DEFAULT: 500
   */
  public int getWindowHeight() {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    return prefs.getInt("HEIGHT", 500);
  }

  /**
   * X-Position of the window in pixels
   *
   * @param x
   */
  public void setWindowX(int x) {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    prefs.putInt("XPOS", x);
  }

  /**
   * X-Position of the window in pixels
   *
   * @return DEFAULT: 44
   */
  public int getWindowX() {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    return prefs.getInt("XPOS", 44);
  }

  /**
   * y position of the window in pixels
   *
   * @param x
   */
  public void setWindowY(int x) {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    prefs.putInt("YPOS", x);
  }

  /**
   * Y position of the window in pixels
   *
   * @return DEFAULT: 10
   */
  public int getWindowY() {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    return prefs.getInt("YPOS", 10);
  }

  /**
   * Width of the top left panel in pixels
   *
   * @param pc
   */
  public void setSplitPane1PC(int pc) {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    prefs.putInt("SP1PC", pc);
  }

  /**
   * Width of the top left panel in pixels
   *
   * @return DEFAULT: 150
   */
  public int getSplitPane1PC() {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    return prefs.getInt("SP1PC", 150);
  }

  /**
   * Width of the top right panel in pixels
   *
   * @param pc
   */
  public void setSplitPane2PC(int pc) {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    prefs.putInt("SP2PC", pc);
  }

  /**
   * Width of the top right panel in pixels
   *
   * @return DEFAULT: 350
   */
  public int getSplitPane2PC() {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    return prefs.getInt("SP2PC", 350);
  }

  /**
   * Width of the bottom right panel in pixels
   *
   * @param pc
   */
  public void setSplitPane3PC(int pc) {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    prefs.putInt("SP3PC", pc);
  }

  /**
   * Width of the bottom right panel in pixels
   *
   * @return DEFAULT: 550
   */
  public int getSplitPane3PC() {
    Preferences prefs = Preferences.userRoot().node(Prefs_4_03_001.class.getName());
    return prefs.getInt("SP3PC", 550);
  }

  /**
   * Its class name is used as the preferences node name
   */
  private class Prefs_4_03_001 {
  }

}
