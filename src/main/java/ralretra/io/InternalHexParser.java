/*
 * Loads a built-in byte image for a named module from a class-path resource and appends its bytes
 * to the inherited content collection. The constructor runs the parse at once, so a finished
 * object already holds the bytes. A read failure is only logged, which leaves whatever bytes were
 * added before it.
 */
package ralretra.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class InternalHexParser extends HexParserBase {

    public InternalHexParser(String mod) {
        super();
        try {
            parseModule(mod);
        } catch (IOException ex) {
            Logger.getLogger(InternalHexParser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    private void parseModule(String mod) throws IOException {

        String contents = null;
        InputStream stream;
        
        // Matching is case-insensitive, so "ds1242" selects the same resource as "DS1242"; an
        // unknown name returns with nothing added.
        switch(mod.toUpperCase()) {
            case "DS1242":
                stream = InternalHexParser.class.getResourceAsStream("dS1242");
                break;
            case "DS378":
                stream = InternalHexParser.class.getResourceAsStream("dS378");
                break;
            case "DS3484":
                stream = InternalHexParser.class.getResourceAsStream("dS3484");
                break;
            case "DS2824":
                stream = InternalHexParser.class.getResourceAsStream("dS2824");
                break;
            case "DS2832":
                stream = InternalHexParser.class.getResourceAsStream("dS2832");
                break;
            case "DS2242":
                stream = InternalHexParser.class.getResourceAsStream("dS2242");
                break;
            case "DS2408":
                stream = InternalHexParser.class.getResourceAsStream("dS2408");
                break;
            case "TCP184":
                stream = InternalHexParser.class.getResourceAsStream("tcp184");
                break;    
            default:
                return;
        }
        
        // A missing resource leaves the content untouched instead of failing.
        if(stream == null) return;
        
        contents = IOUtils.toString(stream, "US-ASCII");

        stream.close();
        // The resource is a comma-separated list of hex numbers with no other separators; a token
        // holding spaces or a line break fails to parse.
        String[] bytes = contents.split(",");
        
        for(String hx: bytes) {
            
            try {
                int ival = Integer.parseInt(hx, 16);
                // Keeps only the low 8 bits, so "1FF" gives 0xFF, and so does "-1".
                ival = ival & 0xff;
                content.add((byte)ival);
            } catch (NumberFormatException e) {
                // Parsing stops at the first bad token, and the bytes added before it are kept.
                return;
            }
            
        }

    }
    
    
}
