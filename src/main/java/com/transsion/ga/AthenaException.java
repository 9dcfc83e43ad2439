/*
 * Carries an error message together with either a cause or a Bundle of extras. The static report
 * helper builds one from a message and a cause and passes it to ErrorReporter, which can read the
 * stored message and extras through the package-private getters.
 */
package com.transsion.ga;

import android.os.Bundle;

public class AthenaException extends Exception {
    public static final int DEFAULT_CODE = 0;

    private final Bundle extras;
    private final String message;

    public AthenaException(String message, Throwable throwable) {
        super(message, throwable);
        this.message = message;
        // With a Throwable cause there are no extras, so getExtras returns null for this form.
        this.extras = null;
    }

    public static void report(String message, Throwable throwable) {
        ErrorReporter.getInstance().report(new AthenaException(message, throwable));
    }

    Bundle getExtras() {
        return extras;
    }

    String getErrorMessage() {
        return message;
    }

    public AthenaException(String message, Bundle extras) {
        // No cause is attached here, so getCause returns null and the data travels only in the
        // extras.
        super(message, null);

        this.message = message;
        this.extras = extras;
    }
}
