package athena;

import com.transsion.athena.config.data.model.TidConfigBean;

import java.util.ArrayList;
import java.util.List;

/** Turns off the tids the server no longer takes: keeps that, and drops their stored events and files. */
public class TidChangeHandler {
    private final AthenaDataStore store;

    public TidChangeHandler(AthenaDataStore store) {
        this.store = store;
    }

    public void handleTidChange(List<Long> tids) {
        List<Long> offTids = new ArrayList<>();
        for (Long tid : tids) {
            if (ConfigManager.getInstance().isTidOff(tid)) {
                continue;
            }
            offTids.add(tid);
            TidConfigBean bean = new TidConfigBean(tid, null, 0);
            store.saveTidConfig(bean);
            ConfigManager.getInstance().putTidConfig(bean);
        }
        if (offTids.isEmpty()) {
            return;
        }
        store.cleanupEvents(offTids, true, new CleanupListener(this));
    }
}
