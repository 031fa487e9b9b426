package ralretra.editor;

import ralretra.io.DSModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a list of valid defined values for the pre-processor
 *
 */
public final class PreoprcessorDefineList {

  /**
   * The list of currently defined values
   */
  private static final List<String> defines = new ArrayList<>();

  /**
   * Adds to the list note if it is already present it won't be added
   *
   * @param def
   */
  public static void addDefineToList(String def) {
    if(def.trim().isEmpty()){
      return;
    }
    if (!defines.contains(def.trim())) {
      defines.add(def.trim());
    }
  }

  /**
   * Replaces/adds this new entry and removes the old from the list
   * @param old old string to remove
   * @param def new string to add
   */
  public static void replaceDefineInList(String old, String def) {
    // Removed before adding, so replacing a name with itself still leaves one entry.
    removeDefineFromList(old.trim());
    addDefineToList(def.trim());

  }

  /**
   * Removes from the list
   * @param old 
   */
  public static void removeDefineFromList(String old) {
    if(old.trim().isEmpty()){
      return;
    }
    if (defines.contains(old.trim())) {
      defines.remove(old.trim());
    }

  }
  

  /**
   * Returns true if this value is in the list
   * @param def
   * @return 
   */
  public static boolean isValuedefined(String def) {
    String s = DSModule.getModuleName();

    if (!s.isEmpty()) {
      // The current module name also counts as defined, in its own case or all upper or all lower
      // case. Module "Abc" matches "Abc", "ABC" and "abc", but not "aBC".
      if (DSModule.getModuleName().trim().equals(def.trim())) {
        return true;
      }
      if (DSModule.getModuleName().toUpperCase().trim().equals(def.trim())) {
        return true;
      }
      if (DSModule.getModuleName().toLowerCase().trim().equals(def.trim())) {
        return true;
      }

    }
    
    return defines.contains(def.trim());
  }

  /**
   * Clears the entire list
   */
  public static void clearList() {
    defines.clear();
  }

  /**
   * returns the entire list as object array
   * @return 
   */
  public static Object[] getList() {
    // Returns a new array; changing it does not change the list.
    return defines.toArray();

  }
  /**
   * Returns the entire list as string seperated by comma's (as supplied by the arrayList.toString method)
   * @return 
   */
  public static String listToString() {
    // Formatted as "[a, b]".
    return defines.toString();
  }

}
