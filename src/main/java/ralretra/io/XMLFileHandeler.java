/*
 * Parses an XML project file with the JDK DOM parser and takes the text of its first web_address
 * element. It turns that text into a web folder path through two DSFileUtils helpers. Parser,
 * input and missing-element failures all surface as XMLFileException, with the file path in the
 * message.
 */
package ralretra.io;

import ralretra.exception.XMLFileException;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads an old-format (XML) project file, whose root element is dScript.
 */
public class XMLFileHandeler {

    private final String file;

    public XMLFileHandeler(String file) {
        this.file = file;
    }

    /**
     * Reads the web_address element, resolved against the project file's folder when it is
     * relative.
     *
     * @return the web folder relative to the project file's folder
     * @throws XMLFileException when the file cannot be read or has no web_address
     */
    public String getWebDirectoryFromXML() throws XMLFileException {
        Document doc;
        try {
            // The document is parsed again on every call; the object keeps only the path.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            throw new XMLFileException("Could not read project file " + file, ex);
        }
        NodeList nodes = doc.getElementsByTagName("web_address");
        if (nodes.getLength() == 0) {
            throw new XMLFileException("No web_address in project file " + file);
        }
        String web = nodes.item(0).getTextContent().trim();
        // Only the first web_address counts, and its whitespace is trimmed, so a blank element
        // yields the empty string without calling DSFileUtils.
        if (web.isEmpty()) {
            return "";
        }
        return DSFileUtils.getRelativePathFromDSFileToWebDir(file,
                DSFileUtils.getAbsoluteWebsitePathFtomPoject(file, web));
    }
}
