/*
 * Receives a cleanup list string, reports it to `AnalyticsTracker` as a "cleanupEvents_off"
 * `AthenaException` with the list under bundle key "v", then logs it.
 */
package athena;

import android.os.Bundle;

import com.transsion.athena.data.DataCallback;
import com.transsion.ga.AnalyticsTracker;
import com.transsion.ga.AthenaException;

class CleanupListener implements DataCallback<String> {

    CleanupListener(TidChangeHandler handler) {

    }

    @Override
    public void onResult(String cleanupList) {
        Bundle bundle = new Bundle();
        // The list is passed through unchanged, so a null result is stored as null.
        bundle.putString("v", cleanupList);
        AthenaException exception = new AthenaException("cleanupEvents_off", bundle);
        AnalyticsTracker.getInstance().track(exception);
        AthenaInfo.logger.i("handleTidChange cleanupList = " + cleanupList);
    }
}
