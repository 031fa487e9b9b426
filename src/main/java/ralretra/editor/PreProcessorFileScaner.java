package ralretra.editor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Scans files and processes any preprocessor commands.
 * 
 */
public class PreProcessorFileScaner {

  private String file;
  private final String DEF = "#define";

  /**
   * *
   * Creates a new instance of the file scanner
   *
   * @param file_path
   */
  public PreProcessorFileScaner(String file_path) {
    file = file_path;
  }

  /**
   * Error checks then scans and adds to the list
   *
   * @throws IOException
   */
  public void scanFile() throws IOException {
    // Checked first so the caller gets a message that names the missing file.
    doesFileExist();

    checkContent(readFile());

  }

  /**
   * Checks the file exists if not throws a exception
   *
   * @throws IOException
   */
  private void doesFileExist() throws IOException {

    if (Files.exists(Paths.get(file))) {
      return;
    }

    throw new IOException("The file " + file + " does not exist!");

  }

  /**
   * returns the file as a List of string.
   *
   * @return
   * @throws IOException
   */
  private List<String> readFile() throws IOException {

    // Read as UTF-8; bytes that are not valid UTF-8 throw MalformedInputException.
    return Files.readAllLines(Paths.get(file));

  }

  /**
   * checks the content for pre-processor commands and processes them if found
   *
   * @param content
   */
  private void checkContent(List<String> content) {
    for (String line : content) {
      // Both tests are evaluated because of the non-short-circuit '|'; only lines containing
      // "#define" go on.
      if (!line.contains(DEF) | line.trim().isEmpty()) {
        continue;//skip to next line
      }
      // The comment is stripped after the check, so "; #define X" reduces to "" and is skipped
      // below.
      line = stripComment(line.trim());

      if (line.trim().isEmpty()) {
        continue;//skip empty lines
      }

      process(line); //adds defined value to the list of defined
    }
  }

  /**
   * Removes any comments that are in a valid(e.g. > #define) line
   *
   * @param s The string to remove the comment frm
   * @return
   */
  private String stripComment(String s) {

    if (s.contains(";")) {
      s = s.substring(0, s.indexOf(";"));
    }
    return s;
  }

  /**
   * Adds the particular define to the main list so it can be used by the app
   *
   * @param line
   *
   */
  private void process(String line) {
    if (!line.contains(DEF)) {
      return;
    }

    boolean next = false;

    // The first non-empty token after an exact "#define" token is taken as the name, so a double
    // space still finds it. "#defineX" matches no token and adds nothing.
    for (String s : line.split(" ")) {
      if (s.isEmpty()) {
        continue;
      }
      if (next) {
        PreoprcessorDefineList.addDefineToList(s);
        return;
      }
      if (s.equals(DEF)) {
        next = true;
      }
    }
  }

}
