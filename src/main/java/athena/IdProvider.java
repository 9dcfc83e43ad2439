/*
 * The first getId call makes a random id and stores it under "athena_id". Every later call returns
 * the stored value, which survives restarts because it lives in the preferences file.
 */
package athena;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/** The device's Athena id: made once, then kept in AthenaPreferences. */
public class IdProvider {
    private static volatile IdProvider instance;
    private final AthenaPreferences preferences;

    private IdProvider(Context context) {
        preferences = AthenaPreferences.getInstance(context);
    }

    public static IdProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (IdProvider.class) {
                if (instance == null) {
                    instance = new IdProvider(context);
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so that two first calls cannot each make and store a different id.
     */
    public synchronized String getId() {
        String id = preferences.getString("athena_id");
        if (TextUtils.isEmpty(id)) {
            // Gives a 32-character hex string: the 36-character UUID with its four dashes removed.
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.putString("athena_id", id);
        }
        return id;
    }
}
