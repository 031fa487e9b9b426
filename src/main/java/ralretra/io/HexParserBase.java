/*
 * Subclasses append decoded bytes to the shared content list, and getCodes copies them out as a
 * primitive array.
 */
package ralretra.io;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Common store of the hex parsers: the image bytes in address order.
 */
public class HexParserBase {

    protected final List<Byte> content = new ArrayList<>();

    /**
     * @return the parsed bytes as an array, in order
     */
    public byte[] getCodes() {
        // Unboxes every Byte into a new array on each call, so changing the result never affects
        // content.
        return ArrayUtils.toPrimitive(content.toArray(new Byte[0]));
    }
}
