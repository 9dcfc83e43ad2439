/*
 * Wraps the private "athena_prefs" SharedPreferences file in one process-wide instance. The
 * instance is built from the application context, so it holds no activity. Writes are applied
 * asynchronously.
 */
package athena;

import android.content.Context;
import android.content.SharedPreferences;

public class AthenaPreferences {
    private static volatile AthenaPreferences instance;
    private final SharedPreferences sp;

    private AthenaPreferences(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("athena_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field means only the first call builds the instance.
     * The contexts of later callers are ignored.
     */
    public static AthenaPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (AthenaPreferences.class) {
                if (instance == null) {
                    instance = new AthenaPreferences(context);
                }
            }
        }
        return instance;
    }

    public String getString(String key) {
        // A missing key reads as the empty string.
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
