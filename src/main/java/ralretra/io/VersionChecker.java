package ralretra.io;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Run the version checker.
 */
public class VersionChecker {
    
    private final String FIXED_URL_STRING = "http://updates.example/files/dscript_version.json";
    private final String URL;
    
    private String version;
    private String changes;
    
    /**
     * Default constructor, reads the url for checking for updates from the system property
     * dscript.update.url, by default the fixed url.
     */
    public VersionChecker() {
        URL = System.getProperty("dscript.update.url", this.FIXED_URL_STRING);
    }
    
    /**
     * Takes a user defined string that contains a url pointing to a version number to check against
     * @param url 
     */
    public VersionChecker(String url) {
        URL = url;
    }
    
    /**
     * Get the version read from the server
     */
    public String getVersion() {
        return version;
    }
    
    /**
     * Get change log from server version
     */
    public String getChanges() {
        return changes;
    }
    
    /**
     * Checks if the local version is out of date
     * @param v
     * @return true if the local version differs from the server version
     * @throws IOException 
     */
    public boolean checkIfIsOutOfDate(String v) throws IOException {
        try {
            
            //convert the current version to an byte array
            String[] vals = v.split("\\.");
            // The local version must be three dot-separated parts, each within -128..127. "1.2" or
            // "1.2.300" throws, and neither error is caught here.
            byte[] b = new byte[3];
            b[0] = Byte.parseByte(vals[0]);
            b[1] = Byte.parseByte(vals[1]);
            b[2] = Byte.parseByte(vals[2]);
            
            JSONObject data = readVersionFileFromServer();
            
            // The server values must be JSON strings, because json-simple parses numbers as Long
            // and this cast would then fail.
            String major = (String)data.get("major");
            String minor = (String)data.get("minor");
            String build = (String)data.get("build");
            String changes = (String)data.get("changes");
            
            
            this.version = major + "." + minor + "." + build;
            this.changes = changes;
            
            byte[] ver = new byte[3];
            ver[0] = Byte.parseByte(major);
            ver[1] = Byte.parseByte(minor);
            ver[2] = Byte.parseByte(build);
            
            //return true if any part of the current version differs
            //from the one online
            for(int x = 0; x < 3; x++) {
                if(ver[x] != b[x]) {
                    return true;
                }
            }
            
        } catch (FileNotFoundException | ParseException ex) {
            Logger.getLogger(VersionChecker.class.getName()).log(Level.SEVERE, null, ex);
            // An unread version file is a failed check, not an update.
            throw new IOException(ex);
        }
        
        return false;
    }
    
    
    /**
     * Build the connect to the server for the version file
     * @throws FileNotFoundException
     * @throws IOException
     * @throws ParseException 
     */
    public JSONObject readVersionFileFromServer() throws FileNotFoundException, IOException, ParseException {
        URL u = new URL(URL);
        // Decodes the response with the platform default charset.
        BufferedReader in = new BufferedReader(new InputStreamReader(u.openStream()));
        
        //parse the stream from the url
        JSONParser parser = new JSONParser();

        Object object = parser.parse( in );
        in.close();

        // The top-level JSON value must be an object, or this cast throws ClassCastException.
        JSONObject vdata = (JSONObject)object;
        return vdata;
    }
    
}
