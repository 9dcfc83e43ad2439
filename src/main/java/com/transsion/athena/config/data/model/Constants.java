package com.transsion.athena.config.data.model;

public class Constants {
    public static final byte[] AES_IV = "athena.aes.iv.16".getBytes();
    public static final byte[] AES_KEY = "athena.upload.k1".getBytes();
    public static final String BIG_FILE_DIR = "athena_big";
    public static final String TRASH_FILE_DIR = "athena_trash";
    /** System property holding the upload server's base address, e.g. http://127.0.0.1:8080 */
    public static final String HOST_PROPERTY = "athena.host";
    public static final String UPLOAD_PATH = "/athena/upload";
    /** Events per upload request; this many stored events are uploaded at once. */
    public static final int UPLOAD_LIMIT = 100;
    public static final long UPLOAD_DELAY = 60 * 1000L;
}
