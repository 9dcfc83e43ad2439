package com.transsion.gamead.proguard;

import java.io.File;

/** Result of a {@link FileDownloader} download. */
interface DownloadResultListener extends FileDownloader.DownloadCallback {
    void onSuccess(String url, File file);

    void onError(String url, String message);
}
