package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.transsion.athena.config.data.model.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server replacement's Athena upload endpoint (/athena/upload): decrypts the body (AES/CBC/PKCS5 with
 * Constants.AES_KEY and AES_IV, JSON lines), keeps each line it receives for tests ({@link #received()}) and
 * answers {"code":0}, or {"code":1} (not taken) while a test has set {@link #refuse}.
 */
public class AthenaUploadHandler implements HttpHandler {

    public static volatile boolean refuse;
    private static final List<String> lines = new ArrayList<>();

    /** The event lines received so far, oldest first. */
    public static List<String> received() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    public static void clear() {
        synchronized (lines) {
            lines.clear();
        }
        refuse = false;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String answer = "{\"code\":1}";
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Constants.AES_KEY, "AES"),
                    new IvParameterSpec(Constants.AES_IV));
            String text = new String(cipher.doFinal(body.toByteArray()), "UTF-8");
            synchronized (lines) {
                lines.addAll(Arrays.asList(text.split("\n")));
            }
            if (!refuse) {
                answer = "{\"code\":0}";
            }
        } catch (Exception e) {
            System.out.println("AthenaUploadHandler: " + e);
        }
        byte[] out = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
