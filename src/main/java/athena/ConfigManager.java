package athena;

import android.text.TextUtils;
import android.util.SparseArray;

import com.transsion.athena.config.data.model.Constants;
import com.transsion.athena.config.data.model.EventConfig;
import com.transsion.athena.config.data.model.TidConfigBean;
import com.transsion.athena.config.data.model.TidConfigGroup;
import com.transsion.athena.data.DataCallback;

/** The configs of the apps by app id, loaded from the store. */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private volatile SparseArray<TidConfigGroup> groups = new SparseArray<>();

    public static ConfigManager getInstance() {
        return instance;
    }

    public void load(AthenaDataStore store) {
        store.loadAppIdConfigs(new DataCallback<SparseArray<TidConfigGroup>>() {
            @Override
            public void onResult(SparseArray<TidConfigGroup> result) {
                groups = result;
            }
        });
    }

    /** The app's own upload url, else the one under the host given by the system property. */
    public EventConfig getConfig(long appId) {
        TidConfigGroup group = groups.get((int) appId);
        String url = group == null ? null : group.getUrl();
        if (TextUtils.isEmpty(url)) {
            String host = System.getProperty(Constants.HOST_PROPERTY);
            url = TextUtils.isEmpty(host) ? null : host + Constants.UPLOAD_PATH;
        }
        return new EventConfig(url);
    }

    public boolean isTidOff(long tid) {
        TidConfigGroup group = groups.get(AthenaInfo.getLeadingDigits(tid));
        TidConfigBean bean = group == null ? null : group.findTidConfigById(tid);
        return bean != null && bean.getState() == 0;
    }

    synchronized void putTidConfig(TidConfigBean bean) {
        int appId = AthenaInfo.getLeadingDigits(bean.getTid());
        TidConfigGroup group = groups.get(appId);
        if (group == null) {
            group = new TidConfigGroup();
            groups.put(appId, group);
        }
        TidConfigBean old = group.findTidConfigById(bean.getTid());
        if (old != null) {
            group.getTidConfigs().remove(old);
        }
        group.addTidConfig(bean);
    }
}
