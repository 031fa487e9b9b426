/*
 * Static helpers that strip an extension, test whether a path exists, and convert a web directory
 * between a path taken relative to a project file's folder and a normalized path.
 */
package ralretra.io;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class DSFileUtils {

    public DSFileUtils() {
    }

    /**
     * Cuts at the last dot anywhere in the string, so "dir/p.dsj" gives "dir/p"; a string with no
     * dot makes substring throw.
     */
    public static String pathWithoutExtention(String pth) {
        return pth.substring(0, pth.lastIndexOf('.'));
    }

    public static boolean doesFileExist(String dir) {
        if (dir == null) {
            return false;
        }
        File f = new File(dir);
        return f.exists();
    }

    public static String getAbsoluteWebsitePathFtomPoject(String dsj, String web) {
        Path pp = FileSystems.getDefault().getPath(dsj);
        // The web path is resolved against the project file's folder: "/p/x.dsj" with "../web"
        // gives "/p/../web", which normalizes to "/web".
        Path rp = pp.getParent().resolve(web);
        Path ap = rp.normalize();
        return ap.toString();
    }

    public static String getRelativePathFromDSFileToWebDir(String dsj, String web) {
        if (web.equals("")) {
            return "";
        }

        Path pa = Paths.get(web).normalize();
        Path pb = Paths.get(dsj).getParent().normalize();
        // relativize needs both paths absolute or both relative, otherwise it throws; "/p/x.dsj"
        // with "/p/site" gives "site".
        Path pr = pb.relativize(pa);
        return pr.toString();
    }
}
