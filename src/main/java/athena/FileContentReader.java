/*
 * Reads the whole file at a fixed path as UTF-8 text.
 */
package athena;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;

public class FileContentReader {
    private final String path;

    public FileContentReader(String path) {
        this.path = path;
    }

    /** The file's text, or "" when it can't be read. */
    public String read() {
        // Any failure while opening, reading or decoding is logged and becomes the empty string
        // returned below. The stream is closed either way.
        try (InputStream in = new FileInputStream(path)) {
            return new String(FileUtils.readStream(in), "UTF-8");
        } catch (Exception e) {
            AthenaInfo.logger.e(Log.getStackTraceString(e));
        }
        return "";
    }
}
