/*
 * Uploads one app's event file by reading its text, counting newline-separated lines and posting
 * the bytes with the event config. The file is deleted only when the post returns code zero.
 * getKey combines app id and path, while equals compares files alone.
 */
package athena;

import android.text.TextUtils;

import com.transsion.athena.config.data.model.EventConfig;

import java.io.File;
import java.util.Objects;

public class PostEventFileTask extends Task {

    private long appId;
    private File file;
    private EventConfig config;

    public PostEventFileTask(long appId, File file, EventConfig config) {
        this.appId = appId;
        this.file = file;
        this.config = config;
    }

    @Override
    public Object upload() {
        String content = null;
        int lines = 0;
        // Only existing regular files whose name contains "upload" are read; otherwise content
        // stays null and nothing is posted.
        if (file != null && file.exists() && file.isFile()
                && file.getName().contains("upload")) {
            if (!file.exists()) {
                content = "";
            } else {
                content = new FileContentReader(file.getPath()).read();
            }
            // Trailing empty strings are dropped by split, so "a\nb\n" counts 2 lines.
            lines = content.split("\n").length;
        }

        if (!TextUtils.isEmpty(content) && lines > 0) {
            boolean deleteFile;
            // A nonzero code logs an error and leaves the file on disk.
            if (UploadHelper.requestByPost(appId, content.getBytes(), lines, config).code != 0) {
                AthenaInfo.logger.e("PostEventFileTask requestByPost error");

            } else if (file != null) {
                deleteFile = FileUtils.deleteFile(file);
                AthenaInfo.logger.i(appId + " PostEventFileTask lines:" + lines + ", deleteFile:" + deleteFile);
            }
        }

        return null;
    }

    @Override
    public String getKey() {
        // Throws NullPointerException for a task built with a null file.
        Objects.requireNonNull(file);
        return appId + "-" + file.getPath();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // appId is not compared, so tasks for different apps sharing one file are equal.
        if (obj instanceof PostEventFileTask) {
            if (file != null) {
                return file.equals(((PostEventFileTask) obj).file);
            }
        }
        return false;
    }
}
