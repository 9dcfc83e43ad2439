/*
 * File helpers for Athena's event folders: listing a folder, picking one app's event files by
 * name, deleting files and whole trees, and draining a stream into bytes.
 */
package athena;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {

    /** The event files (f_/r_ + tid + "-" ...) in the folder that belong to the app. */
    public static List<File> listFiles(String dir, long appId) {
        List<File> result = new ArrayList<>();
        for (File file : listAllFiles(dir)) {
            String name = file.getName();
            // A name qualifies when it starts with f_ or r_ and has a dash after at least one
            // character past the prefix. The text in between is parsed as a number, e.g.
            // "f_1234-x" gives 1234, and its getLeadingDigits must equal appId.
            int dash = name.indexOf('-');
            if ((name.startsWith("f_") || name.startsWith("r_")) && dash > 2
                    && AthenaInfo.getLeadingDigits(Long.parseLong(name.substring(2, dash))) == appId) {
                result.add(file);
            }
        }
        return result;
    }

    public static List<File> listAllFiles(String dir) {
        File[] files = new File(dir).listFiles();
        // File.listFiles gives null when the path is not a readable folder, and an empty list is
        // returned then.
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * Works depth-first: subfolders are emptied before the folder itself is deleted, because
     * File.delete fails on a non-empty directory.
     */
    public static void deleteDir(String dir) {
        for (File file : listAllFiles(dir)) {
            if (file.isDirectory()) {
                deleteDir(file.getPath());
            } else {
                deleteFile(file);
            }
        }
        new File(dir).delete();
    }

    static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // read returns -1 only at end of stream, and each chunk of up to 4096 bytes is appended
        // until then.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
