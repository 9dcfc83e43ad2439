/*
 * Downloads a URL asynchronously with one shared OkHttpClient and writes the body to a file under
 * the app's internal files directory. download enqueues the request; on the OkHttp callback thread
 * the body is streamed in 2 KB chunks into dirName under the URL's last path segment. The outcome
 * goes to the callback, which must be a DownloadResultListener since it is cast to one. Transport
 * errors, non-2xx codes and write errors all end in onError with the request URL.
 */
package com.transsion.gamead.proguard;

import com.transsion.core.CoreUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Download file from the network. This class cannot be instantiated using the new operator.
 * Use the getInstance() method to get an instance of this class.
 *
 */
public class FileDownloader {
    private static FileDownloader instance;
    private final OkHttpClient client;

    private FileDownloader() {
        client = new OkHttpClient();
    }

    /** Get single instance.
     *
     * @return FileDownloader single instance.
     */
    public static FileDownloader getInstance() {
        // Created on first call; later calls return the same instance and client.
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    /**
     * Download file from the network.
     *
     * @param url Download url.
     * @param dirName Save the directory name.
     * @param callback Download result callback.
     */
    public void download(final String url, final String dirName, final DownloadCallback callback) {

        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                ((DownloadResultListener) callback).onError(call.request().url().toString(),
                        e.getMessage());
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;

                String filePath = getSavePath(dirName);

                try {
                    is = response.body().byteStream();
                    // Non-2xx statuses become an IOException so they reach onError through the
                    // same catch block.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    response.body().contentLength();

                    // The name is the text after the URL's last slash, e.g. a URL ending in
                    // /img/a.png is saved as a.png.
                    File file = new File(filePath, getFileName(url));
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    ((DownloadResultListener) callback).onSuccess(call.request().url().toString(), file);
                } catch (Exception e) {
                    ((DownloadResultListener) callback).onError(call.request().url().toString(),
                            e.getMessage());
                } finally {
                    // Each stream is closed in its own try so a failure closing one still closes
                    // the other; close errors are ignored.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    private String getFileName(String path) {
        int separatorIndex = path.lastIndexOf("/");

        // With no slash the whole string is used as the file name.
        return (separatorIndex < 0) ? path : path.substring(separatorIndex + 1);
    }

    private String getSavePath(String dirName) throws IOException {
        File dirPath = CoreUtil.getContext().getFilesDir();
        File realPath = new File(dirPath, dirName);
        if (!realPath.mkdirs()) {
            realPath.createNewFile();
        }
        return realPath.getAbsolutePath();
    }

    public interface DownloadCallback {
    }
}
