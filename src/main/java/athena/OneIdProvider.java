/*
 * Calls the provider's "getValue" method with the key as its argument and reads the answer from
 * the returned Bundle under that same key. One instance per process holds the context.
 */
package athena;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/** Asks the OneID service's content provider for a value; null when the service is absent. */
public class OneIdProvider {
    private static final Uri URI = Uri.parse("content://com.transsion.oneid.provider");
    private static volatile OneIdProvider instance;
    private final Context context;

    private OneIdProvider(Context context) {
        // The application context is kept so that the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static OneIdProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (OneIdProvider.class) {
                if (instance == null) {
                    instance = new OneIdProvider(context);
                }
            }
        }
        return instance;
    }

    public String getValue(String key) {
        Bundle result = context.getContentResolver().call(URI, "getValue", key, null);
        // A missing Bundle and a Bundle without the key both come back as null.
        return result == null ? null : result.getString(key);
    }
}
