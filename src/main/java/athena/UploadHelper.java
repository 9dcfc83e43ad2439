/*
 * Sends one batch of event lines to the upload server and reduces the outcome to a single code.
 * The payload is AES-encrypted with the key from Constants and posted as raw bytes, with the app
 * id and line count in headers. The code field of the JSON reply is then read back.
 */
package athena;

import android.text.TextUtils;
import android.util.Log;

import com.transsion.athena.config.data.model.Constants;
import com.transsion.athena.config.data.model.EventConfig;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadHelper {

    /**
     * POSTs the events (JSON lines, AES-encrypted) to the config's url. The server answers
     * {"code":0} when it took them.
     */
    public static Result requestByPost(long appId, byte[] content, int lines, EventConfig config) {
        Result result = new Result();
        // Without a url, no request is made and the code stays -1.
        if (TextUtils.isEmpty(config.getUrl())) {
            AthenaInfo.logger.e("requestByPost no upload url, set -D" + Constants.HOST_PROPERTY);
            return result;
        }
        HttpURLConnection conn = null;
        try {
            byte[] body = new AesCipher(Constants.AES_KEY).encryptBytes(content);
            conn = (HttpURLConnection) new URL(config.getUrl()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("x-athena-appid", String.valueOf(appId));
            conn.setRequestProperty("x-athena-lines", String.valueOf(lines));
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            // A non-200 status becomes the code itself, e.g. 500, so it can be told apart from the
            // server's own answer codes.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                result.code = conn.getResponseCode();
                return result;
            }
            try (InputStream in = conn.getInputStream()) {
                JSONObject jo = new JSONObject(new String(FileUtils.readStream(in), "UTF-8"));
                // A 200 reply without a code field counts as -1, the same as a failure.
                result.code = jo.optInt("code", -1);
            }
        } catch (Exception e) {
            // Any exception in encryption, networking or JSON parsing leaves the code at -1.
            AthenaInfo.logger.e(Log.getStackTraceString(e));
        } finally {
            // disconnect runs on every path, including the early return on a non-200 status.
            if (conn != null) {
                conn.disconnect();
            }
        }
        AthenaInfo.logger.d("requestByPost appId " + appId + " lines " + lines + " code " + result.code);
        return result;
    }

    public static class Result {
        /**
         * -1 is the value for "nothing accepted" until a reply sets another.
         */
        public int code = -1;
    }
}
