package athena;

import java.util.List;

/** Drops the stored events and files of the tids that changed; CleanupListener reports what went. */
public class TidChangeHandler {
    private final AthenaDataStore store;

    public TidChangeHandler(AthenaDataStore store) {
        this.store = store;
    }

    public void handleTidChange(List<Long> tids) {
        store.cleanupEvents(tids, true, new CleanupListener(this));
    }
}
