/*
 * Holds the state of one connected module in static fields shared across the program: version,
 * numeric id, port and IP text. setPort resets version and id, so the version and id setters must
 * run after it. clearModule resets every field, including the IP. The id picks the module name
 * used by both getModuleName and getIDString.
 */
package ralretra.io;

public final class DSModule {

    private static int v_high;
    private static int v_low;
    private static int id;
    private static String port;
    private static String ip;

    /**
     * This package-private constructor resets the same static fields, so creating an instance
     * clears any module already recorded.
     */
    DSModule() {
        v_high = 0;
        v_low = 0;
        id = 0;
        port = "";
        ip = "";
    }

    public static int getV_high() {
        return v_high;
    }

    public static void setV_high(int high) {
        v_high = high;
    }

    public static int getV_low() {
        return v_low;
    }

    public static void setV_low(int low) {
        v_low = low;
    }

    public static int getId() {
        return id;
    }

    public static void setId(int i) {
        id = i;
    }

    public static String getPort() {
        return port;
    }

    /**
     * The IP is left as it was.
     */
    public static void setPort(String p) {
        port = p;
        v_high = 0;
        v_low = 0;
        id = 0;
    }

    public static String getIDString() {
        // The minor version is zero-padded to two digits, so high 1 and low 5 give "v1.05".
        String ver = String.format("v%d.%02d", v_high, v_low);
        switch (id) {
            case 30:
                return ("dS3484 " + ver);
            case 31:
                return ("dS1242 " + ver);
            case 32:
                return ("dS2242 " + ver);
            case 34:
                return ("dS2824 " + ver);
            case 35:
                return ("dS378 " + ver);
            case 36:
                return ("tcp184 " + ver);
            case 42:
                return ("dS2832 " + ver);
            case 47:
                return ("dS2408 " + ver);
            // Unknown ids give "None" here but an empty string from getModuleName.
            default:
                return ("None");
        }
    }

    public static String getModuleName() {
        switch (id) {
            case 30:
                return ("dS3484");
            case 31:
                return ("dS1242");
            case 32:
                return ("dS2242");
            case 34:
                return ("dS2824");
            case 35:
                return ("dS378");
            case 36:
                return ("tcp184");
            case 42:
                return ("dS2832");
            case 47:
                return ("dS2408");
            default:
                return ("");
        }
    }

    public static void setIP(byte[] add) {
        if (add.length == 4) {
            // Masking with 0xFF turns signed bytes into 0 to 255, so byte -64 prints as 192; an
            // array that is not four long leaves the IP unchanged.
            ip = String.format("ip: %d.%d.%d.%d", add[0] & 0xFF, add[1] & 0xFF, add[2] & 0xFF, add[3] & 0xFF);
        }
    }

    public static void setIP(String add) {
        // Adds the same "ip: " prefix as the byte form, without checking the text.
        ip = "ip: " + add;
    }

    public static String getIp() {
        return ip;
    }

    public static void clearModule() {
        port = "";
        v_high = 0;
        v_low = 0;
        id = 0;
        ip = "";
    }
}
